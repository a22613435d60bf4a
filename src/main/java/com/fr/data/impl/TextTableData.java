/*
 * Presents one delimited text file, found by joining a directory connection's location with a
 * relative path, as a table of string cells. Data rows are read once, on the first row count or
 * value query, and kept as lists of trimmed tokens. Column names are read again from the file's
 * first non-blank line on every column query: they are taken from that line when a header is
 * wanted, or generated by position as "#1", "#2" and so on. A directory connection and a file path
 * must be set before any query, since each read uses both. Read errors are printed and leave the
 * lists empty or partly filled.
 */
package com.fr.data.impl;

import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个文本表格抽象足以标准封装了文本文档数据
 */
public class TextTableData extends AbstractTableData implements XMLable {
    /**
     * Its location is the base directory; when it does not name a directory, queries return early
     * and leave names and rows as they were.
     */
    private DirectoryConnection directoryConnection;
    private String delimiter = null; //分割符
    private boolean isIgnoreOneMoreDelimiter = true; //是否忽略多余分割符
    private String filePath = null; //文件名称
    private List columnNameList = new ArrayList();  //列名集合
    /**
     * Set from the name list when rows are loaded; getColumnCount returns the size of
     * columnNameList, not this field.
     */
    private int columnCount = 0;   //列数
    /**
     * One entry per line read, each a List of trimmed String tokens; rows may differ in length.
     */
    private List rowValueList = new ArrayList();    //行值

    /**
     * Once true, the rows are kept for the life of the instance; none of the setters clears it, so
     * rows are read at most once after a successful load.
     */
    private boolean isInitialed = false; // 是否已初始化
    /**
     * When true, the first line supplies the column names and is not returned as a data row.
     */
    private boolean needColumnName = false; //是否需要列名字

    public TextTableData() {
    }

    /**
     * @return directoryConnection文档连接
     */
    public DirectoryConnection getDirectoryConnection() {
        return directoryConnection;
    }

    /**
     * 设置Directory连接
     *
     * @param dc directoryConnection
     */
    public void setDirectoryConnection(DirectoryConnection dc) {
        directoryConnection = dc;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String _filePath) {
        filePath = _filePath;
    }

    public boolean needColumnName() {
        return needColumnName;
    }

    public void setNeedColumnName(boolean b) {
        needColumnName = b;
    }

    /**
     * 获取分割符
     *
     * @return 分割符
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * 设置分割符
     *
     * @param delimiter 参数
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * 是否忽略多余分割符
     *
     * @return 是否忽略多余分割符
     */
    public boolean isIgnoreOneMoreDelimiter() {
        return isIgnoreOneMoreDelimiter;
    }

    /**
     * 是否忽略多余分割符
     *
     * @param value 参数
     */
    public void setIgnoreOneMoreDelimiter(boolean value) {
        isIgnoreOneMoreDelimiter = value;
    }

    /**
     * 得到文件的列数
     *
     * @return 文件列数
     */
    public int getColumnCount() {
        // The header line is read from the file again on each call, so the count follows the
        // file's current first non-blank line.
        loadColumnName();
        return columnNameList.size();
    }

    /**
     * 得到某列的列名
     *
     * @param index 位置
     * @return 列名
     */
    public String getColumnName(int index) {
        loadColumnName();
        // An index past the last name yields null rather than an exception.
        return index < columnNameList.size() ? columnNameList.get(index).toString() : null;
    }


    /**
     * 取得背景文件的行数
     *
     * @return 行数
     */
    public int getRowCount() {
        // Triggers the one-time load; with a header, the header line is not counted.
        initial();
        return rowValueList.size();
    }

    /**
     * 得到数据中某个单元格的值
     *
     * @param rowIndex    需要访问单元格的行位置 第一行是0
     * @param columnIndex 需要访问单元格的列位置 第一列是0
     * @return rowIndex行列columnIndex单元格的值
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        initial();
        // A rowIndex outside the loaded rows makes List.get throw; a columnIndex past a short row
        // gives null, so a row ["a", "b"] read at column 2 returns null.
        List rowV = (List) rowValueList.get(rowIndex);
        return columnIndex < rowV.size() ? rowV.get(columnIndex) : null;
    }

    /**
     * 加载列名
     */
    private void loadColumnName() {
        // When the location is not a directory, the method returns before clearing and keeps the
        // names from an earlier call.
        File file = new File(directoryConnection.getLocation());
        if (!file.isDirectory()) {
            return;
        }
        columnNameList.clear();
        if (needColumnName) {
            //第一个非空行作为列名
            BufferedReader in = null;
            try {
        in = new BufferedReader(
            new InputStreamReader(
                new FileInputStream(BaseCoreUtils.pathJoin(new String[]{file.getPath(), this.filePath}))
            ));
        String line = null;
        // Reading stops at the first line that has content after trimming; blank lines before it
        // are skipped.
        while ((line = in.readLine()) != null) {
          // The header is split as the data rows are: the line is trimmed, and with the ignore
          // flag on, "a,,b" and delimiter "," give the names "a", "b".
          String[] arr = Utils.splitString(line.trim(), this.delimiter);
          String str = line.trim();
          if ((str != null) && (str.length() > 0)) {
            for (int x = 0; x < arr.length; x++)
            {
                if (!isIgnoreOneMoreDelimiter() || !arr[x].equals("")) {
                    columnNameList.add(arr[x].trim());
                }
            }
            // The reader is closed in the finally block on this return path.
            return;
          }
                }
            } catch (Exception e) {
                // A missing file or a read error is printed here, and the name list stays empty.
                e.printStackTrace();
            } finally {
                closeReader(in);
            }
        } else {
            BufferedReader in = null;
            try {
        in = new BufferedReader(
            new InputStreamReader(
            new FileInputStream(BaseCoreUtils.pathJoin(new String[]{file.getPath(), this.filePath}))
        ));
        String line = null;
        while ((line = in.readLine()) != null) {
          List oneLineValue = new ArrayList();
          // Only the number of tokens is used here; their text and the ignore flag play no part,
          // and names are numbered from 1, so three tokens give "#1", "#2", "#3".
          String[] arr = Utils.splitString(line, this.delimiter);
          String str = line.trim();
          if ((str != null) && (str.length() > 0)) {
            for (int x = 0; x < arr.length; x++)
                {
                    columnNameList.add("#" + (x + 1));
                }
            return;
          }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeReader(in);
            }
        }
    }

    /**
     * Errors on close are printed and not rethrown, so the finally blocks that call it never
     * replace the outcome of the read.
     */
    private static void closeReader(BufferedReader in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化
     * 即将文本内容放入列表
     */
    private void initial() {
        // Rows are loaded only once; later calls return at once.
        if (isInitialed) {
            return;
        }
        File file = new File(directoryConnection.getLocation());
        // Returning here leaves isInitialed false, so the next row query tries the load again.
        if (!file.isDirectory()) {
            return;
        }
        rowValueList.clear();
        try {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(
            new FileInputStream(BaseCoreUtils.pathJoin(new String[]{file.getPath(), this.filePath}))
        ));
            String line = null;
            // Every physical line, blank ones included, becomes one row, so blank lines count
            // toward getRowCount.
            while ((line = in.readLine()) != null) {
                List oneLineValue = new ArrayList();

                String[] arr = Utils.splitString(line.trim(), delimiter);
                    // With the flag off, empty tokens stay as blank cells, so "a,,b" with
                    // delimiter "," gives "a", "", "b" and each value keeps its column position.
                    if (isIgnoreOneMoreDelimiter()) {
                    for (int c = 0; c < arr.length; c++) {
                        String token = arr[c];
                            if (!token.equals("")) {
                                oneLineValue.add(token.trim());
                            }
                        }
                    } else {
                    for (int c = 0; c < arr.length; c++) {
                        String token = arr[c];
                            oneLineValue.add(token.trim());
                        }
                    }
                rowValueList.add(oneLineValue);
            }
            in.close();
        }
        catch (Exception ex) {
            // Rows read before the error remain, and the flag below is still set, so the load is
            // not retried.
            ex.printStackTrace();
        }
        // Copies the size of whatever names are loaded at this moment, which is zero if no column
        // query has run yet.
        columnCount = columnNameList.size();
        if (!needColumnName) {
            columnNameList.clear();
            for (int c2 = 0; c2 < 4; c2++) {
                columnNameList.add("#" + (c2 + 1));
            }
        } else {
            // With a header, the first line read is dropped as the header row; this is the first
            // physical line, even when it is blank; an empty file leaves no rows.
            if (!rowValueList.isEmpty()) {
                rowValueList.remove(0);
            }
        }
        isInitialed = true;
    }

    public void readXML(XMLableReader reader) {
        // Called for each child node; attributes that are absent leave the current value in place.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("TextTableDataAttr".equals(tagName)) {
                //分割符
                String delim = reader.getAttr("delimiter");
                if (delim != null) {
                    // "TTT" stands for a tab, matching what writeXML writes, so a tab delimiter
                    // survives a write and read through XML.
                    if (delim.equals("TTT")) {
                        setDelimiter("\t");
                    } else {
                        setDelimiter(delim);
                    }
                }
                //文件名称
                String filePath2 = reader.getAttr("filePath");
                if (filePath2 != null) {
                    filePath = filePath2;
                }
                //是否需要列名
                String needColumnName = reader.getAttr("needColumnName");
                if (needColumnName != null) {
                    // Any value other than exactly "true", including "True", turns the header off.
                    if (needColumnName.equals("true")) {
                        setNeedColumnName(true);
                    } else {
                        setNeedColumnName(false);
                    }
                }
                //是否忽略多个分割符
                String ignore = reader.getAttr("isIgnoreOneMoreDelimiter");
                if (ignore != null) {
                    if (ignore.equals("true")) {
                        setIgnoreOneMoreDelimiter(true);
                    } else {
                        setIgnoreOneMoreDelimiter(false);
                    }
                }
            } else if ("Connection".equals(tagName)) {
                Connection connection = DataXMLUtils.readXMLConnection(reader);
                // Connections of any other type are ignored, keeping the previous directory
                // connection.
                if (connection instanceof DirectoryConnection) {
                    directoryConnection = (DirectoryConnection) connection;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        String delim = this.delimiter;
        // A tab is written as "TTT"; an unset delimiter is passed through as is.
        if ("\t".equals(delim)) {
            delim = "TTT";
        }
        writer.startTAG("TextTableDataAttr")
            .attr("delimiter", delim)
            .attr("needColumnName", needColumnName())
            .attr("isIgnoreOneMoreDelimiter", isIgnoreOneMoreDelimiter())
            .attr("filePath", getFilePath())
            .end();
        // With no connection set, only the attribute element is written, and reading it back
        // leaves the connection unset.
        if (directoryConnection != null) {
            DataXMLUtils.writeXMLConnection(writer, directoryConnection);
        }
    }

    /**
     * Compares configuration only: the two flags, the delimiter, the file path and the connection;
     * loaded rows and names are not compared.
     */
    public boolean equals(Object obj) {
        return obj instanceof TextTableData &&
               this.isIgnoreOneMoreDelimiter ==
               ( (TextTableData) obj).isIgnoreOneMoreDelimiter &&
               this.needColumnName ==
               ( (TextTableData) obj).needColumnName &&
               ComparatorUtils.equals(this.delimiter,
                                      ( (TextTableData) obj).delimiter)
               && ComparatorUtils.equals(this.filePath,
                                         ( (TextTableData) obj).filePath)
               && ComparatorUtils.equals(this.directoryConnection,
                                         ( (TextTableData) obj).directoryConnection);
    }
}
