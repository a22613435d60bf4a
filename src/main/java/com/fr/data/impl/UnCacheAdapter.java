/*
 * Serves a database query's rows without caching them, keeping only the row last read and the one
 * before it. hasRow moves the result set forward with next() until it reaches a requested index,
 * converting only the last two rows it passes. getValueAt answers from those two rows; for
 * anything earlier it releases the connection and scans again from the first row. Reaching the end
 * of the results records the row count, resets the position to -1 and releases the connection.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * 给Table提供不缓存的数据模型接口定义
 */
public final class UnCacheAdapter extends TableDataAdapter {
    /**
     * 为了加快速度, 要记录当前数据到哪一行.
     */
    private transient int currentRowIndex = -1;
    /**
     * 返回的总行数
     */
    private transient int _rowCount = 0;
    /**
     * 存储当前的行值
     */
    private transient Object[] currentRowValue = null;
    /**
     * 存放上个行值
     */
    private transient Object[] lastRowValue = null;

    /**
     * 构造函数
     * @param database 传入的数据库
     * @param src 语句
     */
    public UnCacheAdapter(DatabaseConnection database, String src) {
        super(database, src, 0);
    }

    /**
     * Resets the read position to before the first row; currentRowValue starts as an empty array,
     * so after the first row is read, lastRowValue holds that empty array rather than null.
     */
    protected void initRowValueStatus() {
        currentRowIndex = -1;
        currentRowValue = new Object[0];
        _rowCount = 0;
        lastRowValue = null;
    }

    /**
     * 是否有第index行.
     * @param index 索引
     * @return 是否存在
     */
    protected boolean hasRow(int index) throws TableDataException {
        //已经加载了, 直接返回true, 没加载
        if (this.currentRowIndex >= index) {
            // Rows at or before the current position are reported present without touching the
            // result set.
            return true;
        }

        //初始化
        this.initConnectionAndResultAndCheckInColumns();

        // Without a connection after initialization, no row exists.
        if (this.connection == null) {
            return false;
        }

        // The dialect and the two charset names below are used to convert each column value.
        Dialect dialect = DialectFactory.generateDialect(this.connection);

        //获取列值
        Object value;

        //获取列数
        int columnCount = this.getColumnCount();

        try{

            String charset4Reading = this.database.getOriginalCharsetName();
            String charset4DB = this.database.getNewCharsetName();

	        //当前列, 开始循环, 直到到达rowIndex && 到头 && 抛出异常
	        while (this.resultSet.next()) {
	            //rowIndex记录数据到哪一行了.
	            this.currentRowIndex++;

	            //到达目标行, 保留当前行和前一行的数据.
	            if (this.currentRowIndex >= index - 1) {
	                //前1行
	                this.lastRowValue = this.currentRowValue;
	                //当前行值
	                this.currentRowValue = new Object[columnCount];

	                // Only the target row and the one before it are converted; rows passed over
	                // earlier are skipped without reading their values.
	                for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                        try{
	                        value = DataUtils.getResultSetObject(this.resultSet,
	                                this.columnInformations[columnIndex].getColumnType(),
	                                columnIndex + 1, charset4Reading, charset4DB, dialect);
                        } catch(SQLException sqe){
                            // columnCount大于数据库表的实际列总数时，有的jdbc会返回异常
                            value = null;
                        }
	                    this.currentRowValue[columnIndex] = value;
	                }

	                // Example from position -1 with index 3: rows 0 and 1 are passed unread, row 2
	                // is converted into currentRowValue, then row 3 moves it to lastRowValue, is
	                // converted, and returns true.
	                if (this.currentRowIndex >= index) {
	                    return true;
	                }
	            }
	        }

	        //到头了, 本行不存在.
	        this._rowCount = this.currentRowIndex + 1;
	        // At the end of the results, _rowCount holds the number of rows seen and the position
	        // returns to -1, so a later request scans again from the start.
	        this.currentRowIndex = -1;
	        //到头了
	        this.isCheckRowOver = true;
	        //到头了, 就把链接干掉
	        this.releaseConnection();

	        return false;
        } catch(Exception e){
            //出错了, 就把链接干掉
            try{
                this.releaseConnection();
            } catch(Exception e2){
            }
            //数据完毕.
            this.isCheckRowOver = true;
            // Errors from releasing are ignored so that the original error is the one thrown,
            // carrying the query text and the requested index.
            throw new TableDataException(e.getMessage() + "\nQuery is:" + this.sql +
                    "\nrowIndex to get is:" + index, e);
        }
    }

    /**
     * 获取某行某列的值
     * @param rowIndex 行
     * @param columnIndex 列
     * @return 值
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        //currentRowIndex本列的index
        if (this.currentRowIndex < rowIndex) {
            //下移动
            hasRow(rowIndex);
        } else if (this.currentRowIndex - 1 > rowIndex) {
            //上移了, 重新开启数据库
            try {
                // Only the current row and the one before it are held, so any earlier row needs a
                // new scan. Example: positioned at row 5, row 4 is served from lastRowValue while
                // row 3 triggers the restart.
                this.releaseConnection();
            } catch (Exception e) {
                throw new TableDataException(e.getMessage(), e);
            }
            this.currentRowIndex = -1;
            this.hasRow(rowIndex);
        }

        // If the scan stopped short of rowIndex, neither check below matches and null is returned.
        if (this.currentRowIndex - 1 == rowIndex && this.lastRowValue != null) {
            // The bound is checked against the previous row length.
            if (this.lastRowValue.length > columnIndex
                    && columnIndex >= 0) {
                return this.lastRowValue[columnIndex];
            }
            return null;
        }

        if (this.currentRowIndex == rowIndex) {
            if (this.currentRowValue.length > columnIndex
                    && columnIndex >= 0) {
                return this.currentRowValue[columnIndex];
            }
            return null;
        }
        return null;
    }

    /**
     * 获取行数
     * @return 行数
     */
    public int getRowCount()
            throws TableDataException {
        // A negative result from shortcutGetRowCount is logged as a warning and reported as 0
        // rows.
        int rowcount = this.shortcutGetRowCount();
        //可以先判断rowcount
        if (rowcount < 0) {
            FRContext.getLogger().log(Level.WARNING, "Can not get the row count!");
            return 0;
        } else {
            return rowcount;
        }
    }
}
