/*
 * Runs a SQL query and exposes its rows plus generated tree columns named defaultFieldName
 * followed by 0, 1, 2 and so on. initData reads every row into databaseList and builds a parallel
 * TreeAccessData in treedataList from the row's mark fields, parent mark fields and first tree
 * field value. executeRelation then links each row to a parent whose mark matches its parent mark.
 * Column metadata has two layers: realColumnInformations from the query itself, and
 * columnInformations, which appends the generated columns. Their count is limitGeneration when
 * positive, otherwise the largest extendLength over all rows, which needs the full load first.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.report.script.Primitive;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class SpecialTreeDataAdapter extends TableDataAdapter {

    private static final long serialVersionUID = -1391294406394533677L;
    //标识域
    private String[] markFields;
    //父标识域
    private String[] parentmarkFields;
    //参与运算的域
    private String[] treeField;
    //字段实际情况
    private transient ColumnInformation[] columnInformations = null;
    private transient ColumnInformation[] realColumnInformations = null;
    private List databaseList;
    private List treedataList;
    /**
     * Largest extendLength over all rows, set by fireAddedFieldLength after linking; it stays 0
     * until data is loaded.
     */
    private int addedFieldLength;
    //额外增加的列名称
    private String defaultFieldName = "FR_GEN_";

    /**
     * A positive value fixes the number of generated columns without loading data; zero or less
     * means the count is derived from the rows.
     */
    private int limitGeneration = -1;

    public SpecialTreeDataAdapter(DatabaseConnection database, String sql,
                                  String[] markFields, String[] parentmarkFields, String[] treeField,
                                  int limitGeneration) {
        super(database, sql, 0);
        this.setMarkFields(markFields);
        this.setParentmarkFields(parentmarkFields);
        this.setTreeField(treeField);
        this.limitGeneration = limitGeneration;
    }

    public String[] getMarkFields() {
        return markFields;
    }

    public void setMarkFields(String[] markFields) {
        this.markFields = markFields;
    }

    public String[] getParentmarkFields() {
        return parentmarkFields;
    }

    public void setParentmarkFields(String[] parentmarkFields) {
        this.parentmarkFields = parentmarkFields;
    }

    public String[] getTreeField() {
        return treeField;
    }

    public void setTreeField(String[] treeField) {
        this.treeField = treeField;
    }


    public String getDefaultFieldName() {
        return defaultFieldName;
    }


    public void setDefaultFieldName(String defaultFieldName) {
        this.defaultFieldName = defaultFieldName;
    }

    public int getRealColumnCount() throws TableDataException {
        checkRealColumn();
        return realColumnInformations.length;
    }

    public String getRealColumnName(int columnIndex) throws TableDataException {
        checkRealColumn();
        return realColumnInformations[columnIndex].getColumnName();
    }


    public int getAddedFieldLength() {

        return this.addedFieldLength;
    }

    /**
     * 返回拓展后最多的列数
     *
     * @exception TableDataException 异常
     */
    public int getColumnCount() throws TableDataException {
        // Uses this class's own columnInformations, separate from the base class field of the same
        // name; only checkInColumn here fills it, so the base result-set scan does not.
        checkInColumn();
        return this.columnInformations.length;
    }


    public String getColumnName(int columnIndex) throws TableDataException {
        checkInColumn();
        return columnInformations[columnIndex].getColumnName();
    }

    /**
     * 初始化数据
     *
     * @throws TableDataException
     */
    private synchronized void initData() throws TableDataException {
        // isCheckRowOver is set after a load or a failed load, so later calls return at once until
        // release resets it.
        if (this.isCheckRowOver) {
            return;
        }
        // The base call opens the connection and result set and, when it opens a new one, resets
        // both lists through initRowValueStatus.
        this.initConnectionAndResultAndCheckInColumns();
        if (this.databaseList.size() > 0 && this.treedataList.size() > 0) {
            return;
        }
        if (this.connection == null) {
            return;
        }

        Dialect dialect = DialectFactory.generateDialect(connection);
        int[] markIndex = fields2Index(this.markFields);
        int[] parentMarkIndex = fields2Index(this.parentmarkFields);
        int[] treeIndex = fields2Index(this.treeField);
        int columnCount = getRealColumnCount();
        String sourceCharset = database.getOriginalCharsetName();
        String targetCharset = database.getNewCharsetName();

        try {
            while (resultSet.next()) {
                Object[] row = new Object[columnCount];

                for (int i = 0; i < columnCount; i++) {
                    try {
                        int type = this.realColumnInformations[i].getColumnType();

                        row[i] = DataUtils.getResultSetObject(resultSet, type, i + 1, sourceCharset,
                                targetCharset, dialect);

                    } catch (SQLException e) {
                        row[i] = null;
                    }
                }
                //开始计算树的结构
                TreeAccessData tad = new TreeAccessData(getSelectedFields(row, markIndex),
                        getSelectedFields(row, parentMarkIndex),
                        row[treeIndex[0]]);
                //把每一行的数据读出来。
                this.databaseList.add(row);
                // Row i of databaseList and TreeAccessData i of treedataList are appended
                // together; only the first tree field's value feeds TreeAccessData, and
                // getSelectedFields turns the mark values into strings.
                this.treedataList.add(tad);
            }

            //初始化父子关系
            this.executeRelation(this.treedataList);
            this.isCheckRowOver = true;
            releaseConnection();

        } catch (Exception e) {
            try {
                releaseConnection();
            } catch (Exception ex) {
                FRContext.getLogger().log(Level.WARNING, "Error happens while releaseConnection");
            }
            // The flag is set on failure too, so the rows read so far stay and no reload is tried
            // until release.
            this.isCheckRowOver = true;

            throw new TableDataException(e.getMessage() + "initial treeTable Error!");
        }

    }

    /**
     * Runs only after every row is read, since a parent may come after its child in the result
     * set. Rows whose parent mark is empty or holds a null are roots. Every other row takes the
     * first different row in list order whose mark matches, giving n² comparisons at worst.
     */
    private void executeRelation(List list) {
        for (int i = 0, len = list.size(); i < len; i++) {
            TreeAccessData td = (TreeAccessData) list.get(i);
            if (checkNullArray(td.getParentmark())) continue;
            for (Iterator treeit = list.iterator(); treeit.hasNext(); ) {
                TreeAccessData treedata = (TreeAccessData) treeit.next();
                //进行equal的比较
                if (td != treedata) { //自己和自己不进行比较
                    if (checkMark(treedata.getMark(), td.getParentmark())) {
                        td.setParentData(treedata);
                        break;
                    }
                }
            }
        }
        this.fireAddedFieldLength(list);
    }

    public boolean checkNullArray(String[] ss) {
        if (ArrayUtils.isEmpty(ss)) {
            return true;
        }
        for (String s : ss) {
            if (s == null) {
                return true;
            }
        }
        return false;
    }

    public void fireAddedFieldLength(List list) {
        int length = 0;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            TreeAccessData td = (TreeAccessData) it.next();
            if (length < td.extendLength()) {
                length = td.extendLength();
            }
        }
        this.addedFieldLength = length;
    }

    /**
     * Marks of equal length must match element by element with no null in mark; marks of unequal
     * length compare their concatenations, so mark {"a","bc"} matches parent mark {"abc"}.
     */
    public boolean checkMark(String[] mark, String[] parentmark) {
        if (mark.length == parentmark.length) {
            boolean b = true;
            for (int i = 0, length = mark.length; i < length; i++) {
                if (mark[i] == null || !mark[i].equals(parentmark[i])) {
                    b = false;
                    break;
                }
            }
            if (b) {
                return b;
            }
            return false;
        }
        //长度不等时，把各自连起来比较
        StringBuffer m = new StringBuffer(), p = new StringBuffer();
        for (String s : mark) {
            m = m.append(s);
        }
        for (String var : parentmark) {
            p = p.append(var);
        }
        if (m.toString().equals(p.toString())) {
            return true;
        }
        return false;
    }

    public String[] getSelectedFields(Object[] row, int[] index) {
        String[] selectedFields = new String[index.length];
        for (int i = 0, length = index.length; i < length; i++) {
            // SQL nulls and the script value Primitive.NULL both become null, which checkNullArray
            // later treats as no parent.
            if (row[index[i]] == null || row[index[i]].equals(Primitive.NULL)) {
                selectedFields[i] = null;
            } else {
                selectedFields[i] = row[index[i]].toString();
            }
        }
        return selectedFields;
    }


    /**
     * Maps each field name to the position of the first real column with exactly that name,
     * loading the real column metadata first if needed.
     */
    public int[] fields2Index(String[] field) throws TableDataException {
        if (this.realColumnInformations == null) {
            this.checkRealColumn();
        }
        int[] index = new int[field.length];
        for (int i = 0, len = field.length; i < len; i++) {
            String var = field[i];
            for (int j = 0, l = this.realColumnInformations.length; j < l; j++) {
                if (var.equals(this.realColumnInformations[j].getColumnName())) {
                    index[i] = j;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 获取行数
     *
     * @exception TableDataException 异常
     */
    public int getRowCount() throws TableDataException {
        // Asking for Integer.MAX_VALUE forces initData to load every row before the size is read.
        hasRow(Integer.MAX_VALUE);
        return this.databaseList.size();
    }

    /**
     * 获取指定位置的值
     *
     * @param  i 行索引
     *
     * @param  j 列索引
     *
     * @exception  TableDataException 异常
     */
    public Object getValueAt(int i, int j) throws TableDataException {
        if (hasRow(i)) {
            // Columns past the real ones are generated: with 5 real columns, j = 7 asks
            // TreeAccessData for generated index 2, the column named FR_GEN_2 under the default
            // prefix.
            if (j < getRealColumnCount()) {
                return ((Object[]) this.databaseList.get(i))[j];
            } else {
                return ((TreeAccessData) this.treedataList.get(i)).getData(j - getRealColumnCount());
            }
        } else {
            return null;
        }
    }

    /**
     * 初始化数据并判断是否存在该行
     *
     * @param  row 行索引
     *
     * @exception  TableDataException 异常
     */
    protected boolean hasRow(int row) throws TableDataException {
        this.initData();

        return row < this.databaseList.size();
    }

    /**
     * 初始化行数据容器
     */
    protected void initRowValueStatus() {
        this.databaseList = new ArrayList();
        this.treedataList = new ArrayList();
    }


    //初始化原始字段的情况
    private synchronized void checkRealColumn() throws TableDataException {
        // Reads metadata on its own short-lived connection with result index 0; on failure it
        // stores an empty array before throwing, so later calls see a non-null value and do not
        // retry.
        if (this.realColumnInformations != null) {
            return;
        }
        Object[] var = new Object[]{new String[0], new int[0], new String[0]};
        java.sql.Connection conn = null;
        try {
            conn = this.database.createConnection();
            this.realColumnInformations = DBUtils.checkInColumnInformation(conn, this.sql, 0);
        } catch (Exception e) {
            this.realColumnInformations = new ColumnInformation[0];
            throw new TableDataException(new StringBuffer().append("Query: \"").append(this.sql).append("\"\n").append(e.getMessage()).toString(), e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
                }
            }
        }

    }

    //覆写方法，在原始字段后追加生成的列
    protected synchronized void checkInColumn() throws TableDataException {
        if (this.columnInformations != null) {
            return;
        }
        if (this.realColumnInformations == null) {
            checkRealColumn();
        }
        // Real columns come first so their indexes match the raw row arrays, and the generated
        // columns follow in order.
        int[] index = this.fields2Index(this.treeField);
        //因为fr_column表示的相同的，所以应该只有一个值
        this.columnInformations = (ColumnInformation[]) ArrayUtils.addAll(this.realColumnInformations, createAddedField(index[0]));
    }

    private ColumnInformation[] createAddedField(int index) throws TableDataException {
        // With no positive limit, the count is known only after all rows are linked, so data is
        // loaded here while addedFieldLength is still 0.
        if (this.limitGeneration <= 0) {
            if (this.addedFieldLength == 0) {
                this.initData();
            }
        }
        int genLen = this.limitGeneration > 0 ? this.limitGeneration : this.getAddedFieldLength();
        ColumnInformation[] cifs = new ColumnInformation[genLen];
        for (int i = 0; i < genLen; i++) {
            // Each generated column is named by prefix and position, and each passes the first
            // tree field's column index to ColumnInformation.
            cifs[i] = new ColumnInformation(defaultFieldName + i, index, defaultFieldName + i);
        }
        return cifs;
    }

    /**
     * 停止一个数据库连接。
     *
     * @exception SQLException 创建或关闭链接异常。
     */
    protected synchronized void release() throws SQLException {
        // Clearing the lists and the flag makes the next access reload the rows through a new
        // connection; the column metadata stays cached.
        if (this.databaseList != null) {
            this.databaseList.clear();
        }
        if (this.treedataList != null) {
            this.treedataList.clear();
        }
        this.isCheckRowOver = false;
        super.release();
    }


}
