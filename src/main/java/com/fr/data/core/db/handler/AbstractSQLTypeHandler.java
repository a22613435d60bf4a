package com.fr.data.core.db.handler;

import com.fr.base.FRContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * 类型处理的基类: 不是本类型的值按文本解析后绑定.
 */
public abstract class AbstractSQLTypeHandler implements SQLTypeHandler {

	/**
	 * null和空文本绑定为SQL NULL; 其它值的文本交给parseString, 解析失败时交给驱动(setObject).
	 */
	protected void checkIsString(PreparedStatement pst, int columnIndex, Object value, int columnType) throws SQLException {
		if (value == null || (value instanceof String && ((String) value).trim().length() == 0)) {
			pst.setNull(columnIndex, columnType);
			return;
		}
		try {
			parseString(pst, columnIndex, value.toString());
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			FRContext.getLogger().log(Level.INFO, "Cannot parse \"" + value + "\": " + e.getMessage());
			pst.setObject(columnIndex, value);
		}
	}

	/**
	 * 把文本解析成本类型的值并绑定
	 */
	protected abstract void parseString(PreparedStatement pst, int columnIndex, String value) throws Exception;

	/**
	 * 取值, SQL NULL返回null
	 */
	protected Object dealNull4BasicType(ResultSet rs, int columnIndex) throws SQLException {
		Object value = rs.getObject(columnIndex);
		return rs.wasNull() ? null : value;
	}

	/**
	 * 取整数值, SQL NULL返回null
	 */
	protected Object getIntegerValue(ResultSet rs, int columnIndex) throws SQLException {
		int value = rs.getInt(columnIndex);
		return rs.wasNull() ? null : new Integer(value);
	}
}
