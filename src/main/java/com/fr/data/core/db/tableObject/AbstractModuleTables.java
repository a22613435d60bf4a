package com.fr.data.core.db.tableObject;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 一个模块自己的所有表: 按次序建出缺少的表, 删除时按droptableList(没有时按相反次序).
 */
public abstract class AbstractModuleTables {
	protected List tableObjectList = new ArrayList();
	protected List droptableList = new ArrayList();

	public AbstractModuleTables() {
	}

	/**
	 * 把模块的表按建表次序加到tableObjectList
	 */
	protected abstract void initTableObjectList();

	/**
	 * 建出数据库里还没有的表
	 */
	public void generatorModuleTables(Connection connection) {
		tableObjectList.clear();
		initTableObjectList();
		for (int i = 0; i < tableObjectList.size(); i++) {
			AbstractTableObject tableObject = (AbstractTableObject) tableObjectList.get(i);
			if (tableObject.checkExist(connection)) {
				continue;
			}
			try {
				tableObject.createTable(connection);
			} catch (SQLException e) {
				FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * 删除数据库里已有的表
	 */
	public void removeModuleTables(Connection connection) {
		List list = droptableList;
		if (list.isEmpty()) {
			tableObjectList.clear();
			initTableObjectList();
			list = new ArrayList();
			for (int i = tableObjectList.size() - 1; i >= 0; i--) {
				list.add(tableObjectList.get(i));
			}
		}
		for (int i = 0; i < list.size(); i++) {
			AbstractTableObject tableObject = (AbstractTableObject) list.get(i);
			if (!tableObject.checkExist(connection)) {
				continue;
			}
			try {
				tableObject.dropTable(connection);
			} catch (SQLException e) {
				FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
}
