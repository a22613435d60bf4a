/*
 * Holds the named data definitions stored in datasource.xml: database connections, table data,
 * ADHOC table data, relation conditions, legacy dictionaries and the name of the connection used
 * for scheduled tasks. Connections, table data and ADHOC entries live in indexed ListMaps keyed by
 * name. Callers and the XML reader both fill them through the same put, remove, rename and clear
 * methods. readXML rebuilds this state from the file and accepts current tag names alongside
 * several older aliases and layouts, while writeXML emits only the current layout. Table data
 * getters hand out clones, but writeXML reads the stored objects directly.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.condition.FalseCondition;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.dialog.NameObject;
import com.fr.report.io.xml.ReportDeprecatedXMLUtils;
import com.fr.report.io.xml.SynchronizedVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * The three ListMaps support indexOf and put at an index. writeXML emits entries in their key
 * iteration order, so the order of entries in the file follows these maps.
 */
public class DatasourceManager extends XMLFileManager { // 数据管理类

    private ListMap nameConnectionMap = new ListMap(); // 数据连接集合

    private ListMap nameTableDataMap = new ListMap();  // TableData集合

    /**
     * Kept apart from nameTableDataMap although it holds the same TableData type. It is read from
     * and written to its own ADHOCMap element.
     */
    private ListMap nameADHOCMap = new ListMap();  // ADHOC集合

    /**
     * Relation conditions taken from the Relations element. The list stays null until the first
     * setNameCondition call, and readXML sets it back to null, so callers of getNameCondition must
     * handle null.
     */
    private List nameCondition = null;

    /**
     * Filled only from the legacy DictMap or MapMap elements in readXML and cleared when a read
     * starts. writeXML never writes dictionaries back.
     */
    private DeprecatedDictionaryManager deprecatedDicManager = new DeprecatedDictionaryManager();
    //存储要执行定时调度任务的数据库链接名字
    private String scheduleDatasource = null;

    //管理文件
    public String fileName() {
        return "datasource.xml";
    }

    /**
     * Returns the live list rather than a copy. It is null when no relation has been added since
     * the manager was created or last read.
     */
    public List getNameCondition(){
        return nameCondition;
    }

    /**
     * Appends rather than replaces: each call adds one condition and creates the list on first
     * use. Duplicate conditions are kept.
     */
    public void setNameCondition(FalseCondition fc) {
        if (nameCondition == null) {
            nameCondition = new ArrayList();
        }
        nameCondition.add(fc);
    }

    // Connection
    public Iterator getConnectionNameIterator() {
        return nameConnectionMap.keySet().iterator();
    }

    public Object[] getConnectionNameArray() {
        return nameConnectionMap.keySet().toArray();
    }

    /**
     * Returns the stored instance itself, unlike getTableData and getADHOC, which return clones.
     */
    public Connection getConnection(String name) {
        return (Connection)nameConnectionMap.get(name);
    }

    /**
     * With a null connection, the name is removed first and put is still called with null.
     * writeXML skips any name whose connection is null.
     */
    public void putConnection(String name, Connection connection) {
        if (connection == null) {
            nameConnectionMap.remove(name);
        }

        nameConnectionMap.put(name, connection);
    }

    public void removeConnection(String name) {
        nameConnectionMap.remove(name);
    }

    public void clearAllConnection() {
        nameConnectionMap.clear();
    }


    // TableData
    public Iterator getTableDataNameIterator() {
        return nameTableDataMap.keySet().iterator();
    }

    private TableData getStoredTableData(String name) {
        return (TableData) nameTableDataMap.get(name);
    }

    /**
     * Clones the stored entry so a caller's edits do not reach the map. On
     * CloneNotSupportedException it logs a warning and returns null, so null can mean either an
     * unknown name or an entry that cannot be cloned.
     */
    public TableData getTableData(String name) {
        TableData tableData = getStoredTableData(name);
        try {
            return tableData == null ? null : (TableData) tableData.clone();
        } catch (CloneNotSupportedException ce) {
            FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
            return null;
        }
    }

    public void putTableData(String name, TableData tableData) {
        if (tableData == null) {
            nameTableDataMap.remove(name);
        }

        nameTableDataMap.put(name, tableData);
    }

    /**
     * Returns false and changes nothing when oldName is absent or newName is already taken. For
     * example, renaming "a" to "b" while "b" exists fails.
     */
    public boolean renameTableData(String oldName, String newName) {
        if (!nameTableDataMap.containsKey(oldName) || nameTableDataMap.containsKey(newName)) {
            return false;
        }

        // The value is stored under newName at oldName's index, so the entry keeps its place in
        // the written order.
        int index = nameTableDataMap.indexOf(oldName);
        nameTableDataMap.put(index, newName, nameTableDataMap.get(oldName));

        return true;
    }

    public void removeTableData(String name) {
        nameTableDataMap.remove(name);
    }

    public void clearAllTableData() {
        nameTableDataMap.clear();
    }

    /**
     * AD_HOC NameIterator
     */
    public Iterator getADHOCNameIterator() {
        return nameADHOCMap.keySet().iterator();
    }

    /**
     * 存储化的tableData
     */
    private TableData getStoredADHOC(String name) {
        return (TableData) nameADHOCMap.get(name);
    }

    /**
     * 返回 tableData
     */
    public TableData getADHOC(String name) {
        // Same clone rule as getTableData: null covers both an absent name and a failed clone.
        TableData tableData = getStoredADHOC(name);
        try {
            return tableData == null ? null : (TableData) tableData.clone();
        } catch (CloneNotSupportedException ce) {
            FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
            return null;
        }
    }

    /**
     * 保存tableData
     */
    public void putADHOC(String name, TableData tableData) {
        if (tableData == null) {
            nameADHOCMap.remove(name);
        }

        nameADHOCMap.put(name, tableData);
    }

    /**
     * Same rules as renameTableData, applied to the ADHOC map.
     */
    public boolean renameADHOC(String oldName, String newName) {
        if (!nameADHOCMap.containsKey(oldName) || nameADHOCMap.containsKey(newName)) {
            return false;
        }

        int index = nameADHOCMap.indexOf(oldName);
        nameADHOCMap.put(index, newName, nameADHOCMap.get(oldName));

        return true;
    }

    public void removeADHOC(String name) {
        nameADHOCMap.remove(name);
    }

    public void clearAllADHOC() {
        nameADHOCMap.clear();
    }

    /**
     * Returns the shared instance held by this manager, so dictionaries added through it are the
     * ones readXML clears.
     */
    public DeprecatedDictionaryManager getDeprecatedDictionaryManager() {
        return deprecatedDicManager;
    }

    /**
     * Attributes arrive once, before any child node, so reading a file starts by emptying
     * connections, table data, dictionaries and relations. ADHOC entries and the schedule
     * datasource are not cleared here, so reading twice into one manager keeps or appends to them.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            clearAllConnection();
            clearAllTableData();
            deprecatedDicManager.clearAllDictionary();
            // Dropping the list lets a Relations element rebuild it from scratch through
            // setNameCondition.
            nameCondition = null;
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The current ConnectionMap tag and the older DatasourceMap tag go to the same reader.
            // Inside it, each entry may be tagged Connection or Datasource.
            if ("ConnectionMap".equals(tagName) || "DatasourceMap".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {

                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    if ("Connection".equals(tagName) || "Datasource".equals(tagName)) {
                                        String name = null;
                                        String attrName = reader.getAttr("name");
                                        if (attrName != null) {
                                            name = attrName;
                                        }
                                        // An entry without a name attribute is skipped before its
                                        // body is parsed, so it never reaches the map.
                                        if (name == null) {
                                            return;
                                        }

                                        Connection connection = DataXMLUtils
                                                .readXMLConnection(reader);
                                        // A null result from readXMLConnection leaves the map
                                        // unchanged.
                                        if (connection != null) {
                                            DatasourceManager.this.putConnection(
                                                    name,
                                                    connection
                                            );
                                        }
                                    }
                                }
                            }
                        });
            } else if ("TableDataMap".equals(tagName)) {
                // Each TableData child with a name becomes one entry. Children with other tags are
                // ignored.
                reader.readXMLObject(new XMLReadable() {

                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()
                                        && reader.getTagName().equals("TableData")) {
                                    String name = null;
                                    String attrName = reader.getAttr("name");
                                    if (attrName != null) {
                                        name = attrName;
                                    }
                                    if (name == null) {
                                        return;
                                    }

                                    TableData tableData = DataXMLUtils.readXMLTableData(reader);
                                    if (tableData != null) {
                                        DatasourceManager.this.putTableData(name, tableData);
                                    }
                                }
                            }
                        });
            } else if ("ADHOCMap".equals(tagName)) {

                // Same structure as TableDataMap, but entries go into the ADHOC map through
                // putADHOC.
                reader.readXMLObject(new XMLReadable() {

                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()
                                        && reader.getTagName().equals("TableData")) {
                                    String name = null;
                                    String attrName = reader.getAttr("name");
                                    if (attrName != null) {
                                        name = attrName;
                                    }
                                    if (name == null) {
                                        return;
                                    }

                                    TableData ad_hoc = DataXMLUtils.readXMLTableData(reader);
                                    if (ad_hoc != null) {
                                        DatasourceManager.this.putADHOC(name, ad_hoc);
                                    }
                                }
                            }
                        });
            } else if ("DictMap".equals(tagName) || "MapMap".equals(tagName)) {
                // Legacy dictionary layouts: the wrapper is DictMap or MapMap, and the entries are
                // Dictionary, Dict or Map. All of them land in deprecatedDicManager.
                reader.readXMLObject(new XMLReadable() {

                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    if (tagName.equals("Dictionary") || tagName.equals("Dict") ||
                                            tagName.equals("Map")) {
                                        String name = null;
                                        String attrName = reader.getAttr("name");
                                        if (attrName != null) {
                                            name = attrName;
                                        }
                                        if (name == null) {
                                            return;
                                        }
                                        Dictionary dictionary = DataXMLUtils
                                                .readXMLDictionary(reader);
                                        if (dictionary != null) {
                                            DatasourceManager.this.deprecatedDicManager.putDictionary(
                                                    name,
                                                    dictionary
                                            );
                                        }
                                    }
                                }
                            }
                        });
            } else if ("Relations".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if(reader.isChildNode() && "Relation".equals(reader.getTagName())){
                            // Missing attributes default to empty strings, so FalseCondition never
                            // receives null. For example, a Relation with only selfData="t1"
                            // yields ("t1", "", "", "").
                            String selfData = "", selfField = "", fatherData = "", fatherField = "";
                            String sd = reader.getAttr("selfData");
                            if (sd != null)
                                selfData = sd;

                            String sf = reader.getAttr("selfField");
                            if (sf != null)
                                selfField = sf;

                            String fd = reader.getAttr("fatherData");
                            if (fd != null)
                                fatherData = fd;

                            String ff = reader.getAttr("fatherField");
                            if (ff != null)
                                fatherField = ff;

                            FalseCondition fc = new FalseCondition(selfData, selfField,
                                                                  fatherData, fatherField);
                            DatasourceManager.this.setNameCondition(fc);
                        }
                    }
                });
            } else if ("ScheduleDatasource".equals(tagName)){
                // Stores the element text as given and replaces any value already held.
                setScheduleDatasource(reader.getElementValue());
            } else if ("Databases".equals(tagName)) {
                // Older layout: each Database element carries its name in a DatabaseAttr child
                // instead of a name attribute.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("Database")) {
                            String dbName = null;
                            // The anonymous XMLObject starts with a null value and captures the
                            // DatabaseAttr name into obj.
                            XMLObject xmlObject = new XMLObject(null) {
                                public void readXML(XMLableReader r) {
                                    if (r.isChildNode() && r.getTagName().equals("DatabaseAttr")) {
                                        String name = r.getAttr("name");
                                        if (name != null) {
                                            obj = name;
                                        }
                                    }
                                }
                            };
                            reader.readXMLObject(xmlObject);
                            // When no DatabaseAttr with a name was found, getObject stays null and
                            // the Database element adds no connection.
                            if ((dbName = ((String) xmlObject.getObject())) != null) {
                                Connection connection = DataXMLUtils.readXMLConnection(reader);
                                DatasourceManager.this.putConnection(dbName, connection);
                            }
                        }
                    }
                });
            } else if (tagName.equals("NamedDatasource")) {
                // Legacy single named table data. The result goes straight into nameTableDataMap
                // without passing through putTableData.
                NameObject nameObject = ReportDeprecatedXMLUtils.readNamedDatasource_2006_02(reader);
                if (nameObject != null) {
                    nameTableDataMap.put(nameObject.getName(), nameObject.getObject());
                }
            } else if (tagName.equals("XMLVersion")) {
                String xmlVersionString = reader.getElementValue();
                if (xmlVersionString != null) {
                    // Records the file's version against the current thread through
                    // SynchronizedVersion rather than on this manager.
                    SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setXmlVersionByString(xmlVersionString);
                }
            }
        }
    }


    /**
     * Writes everything inside one DatasourceManager element, using only current tag names. Legacy
     * aliases and dictionaries are never produced, so a file read in an older layout is saved in
     * the new one.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");

        Iterator connectionNameIterator = getConnectionNameIterator();
        // The hasNext check means an empty map produces no wrapper element at all.
        if (connectionNameIterator.hasNext()) {
            writer.startTAG("ConnectionMap");
            while (connectionNameIterator.hasNext()) {
                String name = (String) connectionNameIterator.next();
                Connection connection = getConnection(name);
                // Null values are skipped, so when every value is null the ConnectionMap element
                // is still written but has no children.
                if (connection == null) {
                    continue;
                }
                DataXMLUtils.writeXMLConnection(writer, connection, name);
            }
            writer.end();
        }

        Iterator tableDataNameIterator = getTableDataNameIterator();
        if (tableDataNameIterator.hasNext()) {
            writer.startTAG("TableDataMap");
            while (tableDataNameIterator.hasNext()) {
                String name = (String) tableDataNameIterator.next();
                // Uses the stored object rather than getTableData, which avoids a clone per entry
                // and the null that getTableData returns when cloning fails.
                TableData tableData = getStoredTableData(name);
                if (tableData == null) {
                    continue;
                }
                DataXMLUtils.writeXMLTableData(writer, tableData, name);
            }
            writer.end();
        }

        Iterator nameADHOC = getADHOCNameIterator();
        if (nameADHOC.hasNext()) {
            writer.startTAG("ADHOCMap");
            while (nameADHOC.hasNext()) {
                String name = (String) nameADHOC.next();
                TableData tableData = getStoredADHOC(name);
                if (tableData == null) {
                    continue;
                }
                DataXMLUtils.writeXMLTableData(writer, tableData, name);
            }
            writer.end();
        }

        if (nameCondition != null && nameCondition.size() > 0) {
            writer.startTAG("Relations");
            for (int i = 0; i < nameCondition.size(); i++) {
                FalseCondition fc = (FalseCondition)nameCondition.get(i);
                // Each condition becomes one Relation element whose four attributes match what
                // readXML reads back, so relations survive a write and read round trip.
                writer.startTAG("Relation").attr("selfData", fc.getSelfData()).
                    attr("selfField", fc.getSelfField()).attr("fatherData", fc.
                    getFatherData()).attr("fatherField", fc.getFatherField()).
                    end();
            }
            writer.end();
        }

        // The element is written only when StringUtils.isNotEmpty holds for the name.
        if(StringUtils.isNotEmpty(scheduleDatasource)){
            writer.startTAG("ScheduleDatasource").
                textNode(scheduleDatasource).
                end();
        }

        // Closes the DatasourceManager element opened at the start. Each startTAG above is paired
        // with its own end.
        writer.end();
    }

    /**
     * 获取执行数据库调度的数据库链接名字
     * @return 返回数据库链接名字
     */
    public String getScheduleDatasource() {
        return scheduleDatasource;
    }

    /**
     * 设置执行数据库调度的数据库链接名字
     * @param scheduleDatasource 数据库链接名字
     */
    public void setScheduleDatasource(String scheduleDatasource) {
        // readXML also calls this with the text of the ScheduleDatasource element.
        this.scheduleDatasource = scheduleDatasource;
    }
}
