/*
 * Exposes an .xls workbook as table data: column names come from the first row of sheet 0, and
 * data rows come from every sheet. The workbook is read with Apache POI HSSF classes from filePath
 * joined onto the directory connection's location. getColumnCount and getColumnName call
 * loadColumnName, which re-reads that first row on each call. getRowCount and getValueAt call
 * initial, which loads all rows once and caches them. needColumnName decides whether the first row
 * gives real names and is dropped from the data, or whether columns get generated "#n" names;
 * readXML and writeXML persist path, flag and connection.
 */
package com.fr.data.impl;

import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.io.core.ExcelUtils;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Excel的数据列
 */
public class ExcelTableData extends AbstractTableData implements XMLable {

    // 现在excel只有路径，没有连接信息，这里物理连接设置成一个目录
    private DirectoryConnection directoryConnection;
    // 指定excel文件的路径
    private String filePath = null;
    // 用作显示的列名信息
    private List columnNameList = new ArrayList();
    // 控制表中列名是否需要
    private boolean needColumnName;
    // excel表中的所有数据
    private List rowDataList = new ArrayList();
    // 是否已经导入过数据
    private boolean isInitialed = false;

    /**
     * 获取Excel的物理连接
     *
     * @return 物理连接
     */
    public DirectoryConnection getDirectoryConnection() {
        return directoryConnection;
    }

    /**
     * 设置Excel的物理连接
     *
     * @param TC 物理连接
     */
    public void setDirectoryConnection(DirectoryConnection TC) {
        this.directoryConnection = TC;
    }

    /**
     * 获取Excel的文件路径
     *
     * @return 文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 设置Excel的文件路径
     *
     * @param FN 文件路径
     */
    public void setFilePath(String FN) {
        this.filePath = FN;
    }

    /**
     * 判断是否需要对应列名
     *
     * @return 如果需要列名返回true,否则返回false
     */
    public boolean needColumnName() {
        return this.needColumnName;
    }

    /**
     * 设置是否需要对应列名
     *
     * @param nFN 是否需要列名
     */
    public void setNeedColumnName(boolean nFN) {
        this.needColumnName = nFN;
    }

    /**
     * 获取Excel数据的总列数
     *
     * @return 列数
     * @throws TableDataException 异常
     */
    public int getColumnCount() throws TableDataException {
        // Names are reloaded from the file on every call, so the count follows the first row's
        // current cell count; if the location is not a directory, the names from the last load are
        // kept.
        loadColumnName();
        return columnNameList.size();
    }

    /**
     * 根据某个索引号来获取该列的列名
     *
     * @param ci 列索引号
     * @return 列名
     * @throws TableDataException 异常
     */
    public String getColumnName(int ci) throws TableDataException {
        loadColumnName();
        // An index at or past the number of first-row cells gives null instead of throwing.
        return ci < columnNameList.size() ? columnNameList.get(ci).toString() : null;
    }

    /**
     * 获取excel数据表的行数
     *
     * @return 行数
     * @throws TableDataException 异常
     */
    public int getRowCount() throws TableDataException {
        // The first call reads the whole workbook; later calls reuse the cached rows, so later
        // changes to the file are not seen.
        initial();
        return rowDataList.size() - 0;
    }

    /**
     * 根据指定的行数和列数获取对应的值
     *
     * @param row 指定的行数
     * @param col 指定的列数
     * @return 某个单元格存储的数据
     * @throws TableDataException 异常
     */
    public Object getValueAt(int row, int col) throws TableDataException {
        initial();

        // Row indexes run over the rows of all sheets in sheet order, minus the header when
        // needColumnName is set; an index outside that range makes List.get throw
        // IndexOutOfBoundsException.
        List rowData = (List) rowDataList.get(row);

        // Each row list holds only the cells its row's cell iterator returned, so a column past
        // the last stored cell yields null.
        return col < rowData.size() ? rowData.get(col) : null;
    }

    private void loadColumnName() {
        File excelPath = new File(directoryConnection.getLocation());

        if (!excelPath.isDirectory()) {
            // Without a directory, columnNameList is left as it was rather than cleared.
            return;
        }

        List temporaryColumnNameList = new ArrayList();
        int column = 1;
        // Cleared so a reload replaces the previous names instead of appending to them.
        columnNameList.clear();

        if (this.needColumnName) {
            try {
                // Names always come from the first row of sheet 0, even though initial reads rows
                // from every sheet.
                POIFSFileSystem fs = new POIFSFileSystem((new FileInputStream(BaseCoreUtils.pathJoin(new String[]{excelPath.getPath(), filePath}))));
                HSSFWorkbook wb = new HSSFWorkbook(fs);
                HSSFSheet sheet = wb.getSheetAt(0);

                Iterator rows = sheet.rowIterator();

                if (rows.hasNext()) {
                    HSSFRow row = (HSSFRow) rows.next();

                    Iterator cells = row.cellIterator();

                    while (cells.hasNext()) {
                        HSSFCell cell = (HSSFCell) cells.next();

                        columnNameList.add(ExcelUtils.getHSSFCellValue(cell));
                    }
                }
            } catch (FileNotFoundException e0) {
                // Read failures are only printed; the list then keeps whatever cells were added
                // before the failure, possibly none.
                e0.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                // The first row is still read so that the generated names match its cell count.
                POIFSFileSystem fs = new POIFSFileSystem((new FileInputStream(BaseCoreUtils.pathJoin(new String[]{excelPath.getPath(), filePath}))));
                HSSFWorkbook wb = new HSSFWorkbook(fs);
                HSSFSheet sheet = wb.getSheetAt(0);

                Iterator rows = sheet.rowIterator();

                if (rows.hasNext()) {
                    HSSFRow row = (HSSFRow) rows.next();

                    Iterator cells = row.cellIterator();

                    while (cells.hasNext()) {
                        HSSFCell cell = (HSSFCell) cells.next();

                        columnNameList.add(ExcelUtils.getHSSFCellValue(cell));
                    }
                }
            } catch (FileNotFoundException e0) {
                e0.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // Only the count of first-row cells is used; a first row with three cells gives "#1",
            // "#2", "#3".
            for (int i = 0; i < columnNameList.size(); i++) {
                temporaryColumnNameList.add(new StringBuffer().append("#")
                        .append(column++)
                        .toString());
            }

            columnNameList = temporaryColumnNameList;
        }
    }

    /**
     * 同数据库一样，没有预览，调用的时候才读取数据
     */
    private void initial() {
        // isInitialed makes the load run once per instance; nothing in this class clears it.
        if (isInitialed) {
            return;
        }

        File excelPath = new File(directoryConnection.getLocation());

        if (!excelPath.isDirectory()) {
            // Returns before isInitialed is set, so a later call tries again.
            return;
        }

        rowDataList.clear();

        try {
            /** Excle解析 **/
            POIFSFileSystem fs = new POIFSFileSystem((new FileInputStream(BaseCoreUtils.pathJoin(new String[]{excelPath.getPath(), filePath}))));
            HSSFWorkbook wb = new HSSFWorkbook(fs);

            int numOfSheets = wb.getNumberOfSheets();

            // Rows from all sheets go into one list in sheet order, with no marker where a sheet
            // ends.
            for (int i = 0; i < numOfSheets; i++) {
                HSSFSheet sheet = wb.getSheetAt(i);

                Iterator rows = sheet.rowIterator();

                while (rows.hasNext()) {
                    HSSFRow row = (HSSFRow) rows.next();

                    List rowData = new ArrayList();

                    Iterator cells = row.cellIterator();

                    while (cells.hasNext()) {
                        HSSFCell cell = (HSSFCell) cells.next();

                        rowData.add(ExcelUtils.getHSSFCellValue(cell));
                    }

                    rowDataList.add(rowData);
                }
            }
        } catch (FileNotFoundException e0) {
            // A failed read leaves the rows gathered so far, and isInitialed is still set below,
            // so the read is not retried.
            e0.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Only the very first collected row, sheet 0's first row, is removed; first rows of later
        // sheets stay as data. The size check keeps an empty workbook from throwing.
        if (needColumnName && rowDataList.size() > 0) {
            // 如果需要列名的话，去除第0行
            rowDataList.remove(0);
        }

        isInitialed = true;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String t = null;
            // Attributes missing from the tag leave the current values unchanged.
            if ("ExcelTableDataAttr".equals(tagName)) {
                if ((t = reader.getAttr("filePath")) != null) {
                    filePath = t;
                }
                if ((t = reader.getAttr("needColumnName")) != null) {
                    // Only the exact string "true" turns the flag on; any other value, such as
                    // "TRUE", turns it off.
                    if (t.equals("true")) {
                        setNeedColumnName(true);
                    } else {
                        setNeedColumnName(false);
                    }
                }
            } else if ("Connection".equals(tagName)) {
                Connection c = DataXMLUtils.readXMLConnection(reader);
                // A connection of any other type is ignored, and the current directoryConnection
                // is kept.
                if (c instanceof DirectoryConnection) {
                    this.directoryConnection = (DirectoryConnection) c;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ExcelTableDataAttr").attr("needColumnName", needColumnName()).attr("filePath", getFilePath()).end();
        if (directoryConnection != null) {
            // When no connection is set, no connection element is written, so reading back leaves
            // directoryConnection as it was.
            DataXMLUtils.writeXMLConnection(writer, directoryConnection);
        }
    }

    public boolean equals(Object obj) {
        // The superclass check must pass, and the flag, path and connection must all match.
        return obj instanceof ExcelTableData &&
                super.equals(obj) &&
                this.needColumnName == ((ExcelTableData) obj).needColumnName &&
                ComparatorUtils.equals(this.filePath, ((ExcelTableData) obj).filePath) &&
                ComparatorUtils.equals(this.directoryConnection, ((ExcelTableData) obj).directoryConnection);
    }
}
