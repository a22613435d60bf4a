/*
 * Reads a SQL result set row by row and keeps in memory only the rows of the current group. A
 * group is a run of consecutive rows sharing the value of the column named key_column_name. hasRow
 * advances the result set until a requested row is cached, dropping earlier groups as a new one
 * begins; getValueAt and getRowCount both rely on it. Asking for a row before the current group
 * re-runs the query from the start. initRowValueStatus and release reset and clear the cache.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.FRCacheList;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

/**
 * 继承TableDataAdapter，在内存中按分组缓存行数据，只保留当前分组的行。
 */
public final class GroupCachedAdapter extends TableDataAdapter {

	private static final long serialVersionUID = 1L;
	
	private transient List row_list; // 这里缓存的是行数据
    /**
     * Absolute row index of row_list's first element; getValueAt subtracts it to locate a row in
     * the cache.
     */
    private transient int current_group_start_index = 0; // 当前缓存分组内容行的起始序号
    /**
     * Absolute index of the newest group; once it moves past current_group_start_index, the next
     * key read trims the cache.
     */
    private transient int next_group_start_index = 0; // 下个分组的起始序号
    /**
     * -2 means not yet looked up; after the first row it is the matching column index, or -1 if
     * none matches, in which case every row stays cached.
     */
    private int key_column_index = -2; // 分组列的序号。在初次采集数据时，设置它
    private String key_column_name; // 分组列的名称
    private transient Object last_key_value; // 上次的分组列值

    /**
     * 构造函数
     * @param connection 数据库连接
     * @param sql 查询语句
     * @param key_column_name 主列名
     */
    public GroupCachedAdapter(DatabaseConnection connection, String sql, String key_column_name) {
        super(connection, sql, 0);
        this.key_column_name = key_column_name;
    }

    /**
     * 返回行数。无法快速获取时会读完所有数据，返回当前分组起始序号加上缓存的行数。
     * @return 行数
     */
    public int getRowCount() throws TableDataException {
        // A negative shortcut value means the count is unknown and must be found by reading.
        int size = shortcutGetRowCount();
        if (size < 0) {
            // Reads to the end; the cache then holds the last group, so a group starting at row 4
            // with one cached row gives 5.
            hasRow(Integer.MAX_VALUE);
            // 这里填充不满当前缓存，rs也会没值
            size = current_group_start_index + row_list.size();
        }
        return size;
    }

    /**
     * 指定行列获取对应的Object
     * @param rowIndex
     * @param columnIndex
     * @return 值
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex)) {
            return null;
        }
        // Only reached after hasRow returned true, which places the row inside the cache range.
        return ((Object[]) row_list.get(rowIndex - current_group_start_index))[columnIndex];
    }

    protected boolean hasRow(int rowIndex) throws TableDataException {
        if (rowIndex < 0) {
            return false;
        }
        // Rows before the current group were dropped, so the connection is released, the state is
        // reset and reading starts again from row 0.
        if (rowIndex < current_group_start_index) {
            try {
                this.releaseConnection();
            } catch (Exception e) {
                throw new TableDataException(e.getMessage(), e);
            }
            row_list.clear();
            last_key_value = new TableDataException("我是个异常，你敢和我一样？");
            current_group_start_index = 0;
            next_group_start_index = 0;
            hasRow(rowIndex);
        } else {
            // 当前缓存数量比rowIndex-current_group_start_index大时, 肯定有rowIndex行
            if (this.row_list != null && this.row_list.size() > (rowIndex - current_group_start_index)) {
                return true;
            }
        }
        // Once the result set has been read to its end, a row missing from the cache does not
        // exist.
        if (isCheckRowOver) {
            return false;
        } else {
            // 当现有缓存里没有rowIndex行时, 可以初始化连接
            initConnectionAndResultAndCheckInColumns();
            // 生成数据库连接失败
            if (connection == null) {
                return false;
            }

            Dialect dialect = DialectFactory.generateDialect(connection);
            int col_count = getColumnCount();

            String original_charset_name = database.getOriginalCharsetName();
            String new_charset_name = database.getNewCharsetName();

            try {
                while (resultSet.next()) {
                    Object[] row_data = new Object[col_count];
                    for (int i = 0; i < col_count; i++) {
                        try {
                            row_data[i] = DataUtils.getResultSetObject(resultSet, columnInformations[i].getColumnType(), i + 1, original_charset_name, new_charset_name, dialect);
                            // The key column is resolved once, while reading the first column of
                            // the first row.
                            if (key_column_index == -2) {
                                key_column_index = -1;
                                if (StringUtils.isNotBlank(key_column_name)) {
                                    // The loop does not stop at a match, so if several names match
                                    // case-insensitively, the last one is used.
                                    for (int j = 0; j < this.getColumnCount(); j++) {
                                        // 获取到的列名可能为null，先判空再忽略大小写比较
                                        if (getColumnName(j) != null && key_column_name.equalsIgnoreCase(getColumnName(j))) {
                                            key_column_index = j;
                                        }
                                    }
                                }
                            }

                            if (i == key_column_index) {
                                // With keys A, A, B, B, reading the second B finds next (2) ahead
                                // of current (0), so the cache is cut to the first B and current
                                // becomes 2; after the add it holds rows 2 and 3.
                                if (current_group_start_index < next_group_start_index) {
                                    Object temp = row_list.get(row_list.size() - 1);
                                    row_list.clear();
                                    row_list.add(temp);
                                    current_group_start_index = next_group_start_index;
                                }

                                // Here next equals current, so a key change records the new
                                // group's start as current plus the cached count, the index of the
                                // row being read, which is only added after its columns.
                                if (!ComparatorUtils.equals(row_data[i], last_key_value)) {
                                    next_group_start_index = next_group_start_index + row_list.size();
                                    last_key_value = row_data[i];
                                }
                            }
                        } catch (SQLException ex0) {
                            // A column that fails to read becomes null, and the row is still kept.
                            row_data[i] = null;
                        }
                    }

                    // The cache now covers rows current_group_start_index up to
                    // current_group_start_index plus size minus one, so the request is met once
                    // that reaches rowIndex.
                    row_list.add(row_data);

                    // 已缓存到rowIndex行
                    if (row_list.size() + current_group_start_index > rowIndex) {
                        return true;
                    }
                }
                // Marks the end, so later requests past the cache return false without touching
                // the database.
                isCheckRowOver = true;
                this.releaseConnection();
                return row_list.size() + current_group_start_index > rowIndex;
            } catch (Exception ex) {
                try {
                    this.releaseConnection();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, "Error happens while releaseConnection");
                }
                isCheckRowOver = true;
                // The rethrown message includes the query and the requested row index.
                throw new TableDataException(ex.getMessage() + "\n" + "Query is:" + sql + "\nrowIndex to get is:" + rowIndex, ex);
            }
        }
    }

    protected void initRowValueStatus() {
        // The sentinel key is a new object that no row value equals, so the first row read always
        // starts a group.
        row_list = new FRCacheList(5000, "GCA");
        last_key_value = new TableDataException("我是个异常，你敢和我一样？");
        current_group_start_index = 0;
        next_group_start_index = 0;
    }

    protected void release() throws SQLException {
        if (row_list != null) {
            row_list.clear();
        }
        super.release();
    }
}
