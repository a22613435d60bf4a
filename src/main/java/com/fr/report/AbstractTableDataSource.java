package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table data kept by name in the order the names were added, read and written as a
 * TableDataMap.
 */
public abstract class AbstractTableDataSource implements TableDataSource, XMLable, Cloneable, Serializable {

    /**
     * These two lists run in parallel: the name at index i belongs to the TableData at index i.
     * Every add, remove or clear must change both lists together.
     */
    // Not serialized: a serialized book (e.g. the report pages sent to the applet print) needs no data sets,
    // and they are not serializable. A deserialized book has none.
    private transient List tableDataNameList = new ArrayList(); // Table name List
    private transient List tableDataList = new ArrayList(); //TableData List

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.tableDataNameList = new ArrayList();
        this.tableDataList = new ArrayList();
    }

    /**
     * @return Iterator over every table data name, in the order they were added
     */
    public Iterator getTableDataNameIterator() {
        return tableDataNameList.iterator();
    }

    /**
     * 获取对应的TableData
     * @param key 对应TableData的key
     * @return TableData An one object of TableData
     */
    public TableData getTableData(String key) {
        int index = this.tableDataNameList.indexOf(key);
        if (index == -1) {
            return null;
        } else {
            return (TableData) tableDataList.get(index);
        }
    }

    /**
     * 添加TableData
     * @param key TableData的key
     * @param tableData An one object TableData
     */
    public void putTableData(String key, TableData tableData) {
        // A null key is ignored, so data read without a "name" attribute is dropped.
        if (key == null) {
            return;
        }
        int idx = this.tableDataNameList.indexOf(key);
        // Passing null data works as a remove. Non-null data replaces the entry at its old position or
        // is appended at the end.
        if (tableData == null) {
            if (idx != -1) {
                this.tableDataNameList.remove(idx);
                this.tableDataList.remove(idx);
            }
        } else {
            if (idx != -1) {
                this.tableDataList.set(idx, tableData);
            } else {
                this.tableDataNameList.add(key);
                this.tableDataList.add(tableData);
            }
        }
    }

    /**
     * 重命名tabledata的key
     * @param oldkey 原有key值
     * @param newkey 新的key值
     * @return boolean  是否更名成功
     */
    public boolean renameTableData(String oldkey, String newkey) {
        if (newkey == null || oldkey == null) {
            return false;
        }

        // Renaming to the same key reports false even though the key exists.
        if (ComparatorUtils.equals(oldkey, newkey)) {
            return false;
        }

        int idx = this.tableDataNameList.indexOf(oldkey);
        if (idx != -1 && !this.tableDataNameList.contains(newkey)) {
            // Only the name changes; the TableData and its position stay the same.
            this.tableDataNameList.set(idx, newkey);
            return true;
        }

        return false;
    }

    /**
     * 删除 一个TableData
     * @param key TableData的key
     */
    public void removeTableData(String key) {
        if (key == null) {
            return;
        }

        int idx = this.tableDataNameList.indexOf(key);
        if (idx != -1) {
            this.tableDataNameList.remove(idx);
            this.tableDataList.remove(idx);
        }
    }

    /**
     * 删除 所有TableData
     */
    public void clearAllTableData() {
        this.tableDataNameList.clear();
        this.tableDataList.clear();
    }

    /**
     * Reads a TableDataMap child: its entries replace the current ones. Entries are
     * &lt;TableData name class&gt; or the older &lt;NameTableData name&gt;&lt;TableData/&gt;&lt;/NameTableData&gt;.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "TableDataMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isAttr()) {
                        // The attributes of TableDataMap arrive before its children, so the old
                        // entries are cleared before the new ones are read.
                        clearAllTableData();
                    }
                    if (reader.isChildNode()) {
                        String tagName = reader.getTagName();
                        String key = reader.getAttr("name");
                        if ("NameTableData".equals(tagName)) {
                            XMLObject tableData = new XMLObject(null) {
                                public void readXML(XMLableReader reader) {
                                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                                        // obj stays null unless a TableData child is present.
                                        // putTableData then treats the entry as a removal.
                                        obj = DataXMLUtils.readXMLTableData(reader);
                                    }
                                }
                            };
                            reader.readXMLObject(tableData);
                            putTableData(key, (TableData) tableData.getObject());
                        } else if ("TableData".equals(tagName)) {
                            putTableData(key, DataXMLUtils.readXMLTableData(reader));
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes the entries as a TableDataMap, in list order; nothing when there are none.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (tableDataNameList.size() > 0) {
            writer.startTAG("TableDataMap");
            for (int i = 0; i < tableDataNameList.size(); i++) {
                TableData tableData = (TableData) tableDataList.get(i);
                if (tableData != null) {
                    DataXMLUtils.writeXMLTableData(writer, tableData, (String) tableDataNameList.get(i));
                }
            }
            writer.end();
        }
    }

    /**
     * The copy has lists of its own, holding the same TableData objects.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractTableDataSource cloned = (AbstractTableDataSource) super.clone();
        cloned.tableDataNameList = new ArrayList(tableDataNameList);
        cloned.tableDataList = new ArrayList(tableDataList);
        return cloned;
    }
}
