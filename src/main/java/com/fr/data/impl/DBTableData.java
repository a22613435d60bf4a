/*
 * Exposes the rows of a SQL query against a database connection as table data, passing every read
 * to a TableDataAdapter that is built on first use and then cached. On the first read, the query
 * template is turned into concrete SQL using the current parameters. The SheetExecuter bound to
 * the calling thread then builds the adapter, or a default factory does when no executer is bound,
 * and release drops it. A static initializer computes one class-wide flag that gates whether each
 * instance's share setting takes effect. readXML and writeXML persist the connection, query,
 * paging query and the attributes, and clone copies the settings into a fresh instance without the
 * adapter.
 */
package com.fr.data.impl;

import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.cal.SheetExecuter;
import com.fr.report.core.cal.SynchronizedSEList;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Consts;
import com.fr.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class DBTableData extends AbstractTableData implements XMLable {
    private DatabaseConnection database;
    private String query;

    /**
     * Per-instance request to share this data; it only counts while the class-wide shareAvailable
     * flag is also true, as combined in isShareTableData.
     */
    private boolean share = false;

    public int getResultIndexOfOut() {
        return resultIndexOfOut;
    }

    public void setResultIndexOfOut(int resultIndexOfOut) {
        this.resultIndexOfOut = resultIndexOfOut;
    }

    /**
     * Handed to adapters as the result index; writeXML persists it as "indexOfO" only when it is
     * above zero, and readXML restores it from that attribute.
     */
    private int resultIndexOfOut;

    /**
     * Not serialized; built lazily by createAdapter from the query as resolved at that moment, and
     * set back to null by release.
     */
    private transient TableDataAdapter adapter;
    /**
     * Shared by every instance and assigned by the static initializer below.
     */
    private static boolean shareAvailable = true;

    /**
     * A negative value means no limit: createCacheableAdapter then always chooses the in-memory
     * adapter.
     */
    private int maxMemRowCount = -1;

    /**
     * Null means no paging query, in which case writeXML leaves out the PageQuery element.
     */
    private String pageQuerySql = null;

    static {
        // Decodes the bytes from FRCoreContext with RSADecode and parses the result as a UTF-8
        // JSON object; an exception in either step is caught and ignored.
        byte[] bcomment = FRCoreContext.getBytes();
        ByteArrayOutputStream deOut = new ByteArrayOutputStream();
        try {
            RSADecode.decode(bcomment, deOut);
        } catch (Exception ex) {
        }
        try {
            JSONObject config = new JSONObject(new String(deOut.toByteArray(), "UTF-8"));
            // True only when all of these hold: deadline is later than now; a version key exists
            // and equals Consts.VERSION; either the time left before the deadline is under
            // 3153600000L milliseconds or a macaddress entry matches one of this machine's
            // addresses; and PERFORMCE_OPTIMISE is supported.
            shareAvailable = config.getLong("deadline") > Calendar.getInstance().getTimeInMillis()
                    && config.has("version")
                    && ComparatorUtils.equals(Consts.VERSION, config.getString("version"))
                    && (config.getLong("deadline") - Calendar.getInstance().getTimeInMillis() < 3153600000L || (config.has("macaddress") && BaseCoreUtils.getMacAddresses().contains(config.getString("macaddress"))))
                    && VT4FR.PERFORMCE_OPTIMISE.support();
        } catch (Exception ex) {
        }
    }

    /**
     * Delegates with the ODBC bridge driver class and empty URL, user, password and query.
     */
    public DBTableData() {
        this("sun.jdbc.odbc.JdbcOdbcDriver", "", "", "", "");
    }

    /**
     * Wraps the four connection strings in a new JDBCDatabaseConnection before delegating.
     */
    public DBTableData(String driver, String URL, String user, String password, String query) {
        this(new JDBCDatabaseConnection(driver, URL, user, password), query);
    }

    public DBTableData(DatabaseConnection database, String query) {
        setDatabase(database);
        setQuery(query);
    }

    public DatabaseConnection getDatabase() {
        return this.database;
    }

    public void setDatabase(DatabaseConnection database) {
        this.database = database;
    }

    public String getQuery() {
        return this.query;
    }

    public String getPageQuerySql() {
        return pageQuerySql;
    }

    public void setPageQuerySql(String pageQuerySql) {
        this.pageQuerySql = pageQuerySql;
    }

    public int getMaxMemRowCount() {
        return this.maxMemRowCount;
    }

    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * Effective sharing, which needs both the class-wide flag and this instance's own share
     * setting.
     */
    public boolean isShareTableData() {
        return shareAvailable && share;
    }


    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Creates the adapter once and reuses it, so parameter or query changes made afterwards have
     * no effect until release clears it. The query is resolved before the adapter is built because
     * the adapter receives the finished SQL.
     */
    private TableDataAdapter createAdapter() {
        if (this.adapter == null) {
            String newQuery = this.getNewQuery();
            SheetExecuter sheetExecuter = SynchronizedSEList.getSheetExecuter(Thread.currentThread());
            if (sheetExecuter != null) {
                this.adapter = sheetExecuter.createDBTableDataAdapter(this, newQuery);
            } else {
                this.adapter = SheetExecuter.createDefaultDBTableDataAdapter(this, newQuery);
            }
        }
        return this.adapter;
    }

    /**
     * Builds a DiskCacheAdapter first so that shortcutGetRowCount can be asked for the row count,
     * then swaps in a MemCachedAdapter when the limit is negative or the count is below it. For
     * example, a limit of 1000 with 400 rows gives memory, 5000 rows stay on disk, and -1 gives
     * memory without the count ever being asked.
     */
    public static TableDataAdapter createCacheableAdapter(DatabaseConnection dbConnection, String query, int resultIndexOfOut, long maxMemRowCount) {
        TableDataAdapter da = new DiskCacheAdapter(dbConnection, query, resultIndexOfOut);
        if (maxMemRowCount < 0 || da.shortcutGetRowCount() < maxMemRowCount) {
            da = new MemCachedAdapter(dbConnection, query, resultIndexOfOut);
        }
        return da;
    }

    /**
     * Substitutes this object's parameters into the query template through ParameterHelper; being
     * protected, subclasses can change how the final SQL is produced.
     */
    protected String getNewQuery() {
        return ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), this.parameters);
    }

    /**
     * Each data accessor below goes through createAdapter, so whichever is called first triggers
     * query resolution and adapter construction.
     */
    public int getColumnCount() throws TableDataException {
        return this.createAdapter().getColumnCount();
    }

    public String getColumnName(int index) throws TableDataException {
        return this.createAdapter().getColumnName(index);
    }

    public boolean hasRow(int index) throws TableDataException {
        return this.createAdapter().hasRow(index);
    }

    public int getRowCount() throws TableDataException {
        return this.createAdapter().getRowCount();
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        return this.createAdapter().getValueAt(row, column);
    }

    /**
     * Replaces the parameter array only; an adapter that already exists keeps the SQL it was built
     * with.
     */
    public void setParameters(Parameter[] params) {
        this.parameters = params;
    }

    /**
     * Called once per child element; super.readXML handles the inherited elements first, and tags
     * not matched below are ignored.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                String shareValue;
                if ((shareValue = reader.getAttr("share")) != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text gives false.
                    this.setShare(Boolean.valueOf(shareValue).booleanValue());
                }
                String maxMemValue;
                if ((maxMemValue = reader.getAttr("maxMemRowCount")) != null) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric value, which
                    // stops the read.
                    this.setMaxMemRowCount(Integer.parseInt(maxMemValue));
                }
                String indexValue;
                if ((indexValue = reader.getAttr("indexOfO")) != null) {
                    this.setResultIndexOfOut(Integer.parseInt(indexValue));
                }
            } else if ("Connection".equals(tagName) || "Database".equals(tagName)) {
                // With a class attribute the connection is read generically and kept only if it is
                // a DatabaseConnection. Otherwise the inline attribute form is read into a new
                // JDBC connection, with absent attributes left at the connection's defaults.
                if (reader.getAttr("class") != null) {
                    Connection conn = DataXMLUtils.readXMLConnection(reader);
                    if (conn instanceof DatabaseConnection) {
                        this.setDatabase((DatabaseConnection) conn);
                    }
                } else {
                    JDBCDatabaseConnection jconn = new JDBCDatabaseConnection();
                    // The connection is stored before its fields are filled; since the same object
                    // is referenced, the setters below still take effect on it.
                    this.setDatabase(jconn);
                    String driverValue;
                    if ((driverValue = reader.getAttr("driver")) != null) {
                        jconn.setDriver(driverValue);
                    }
                    String urlValue;
                    if ((urlValue = reader.getAttr("url")) != null) {
                        jconn.setURL(urlValue);
                    }
                    String userValue;
                    if ((userValue = reader.getAttr("user")) != null) {
                        jconn.setUser(userValue);
                    }
                    String pwdValue;
                    if ((pwdValue = reader.getAttr("password")) != null) {
                        // The password attribute is stored encoded and is decoded by
                        // ReportXMLUtils.unPasswordString before use.
                        jconn.setPassword(ReportXMLUtils.unPasswordString(pwdValue));
                    }
                }
            } else if ("Query".equals(tagName)) {
                String queryValue;
                if ((queryValue = reader.getElementValue()) != null) {
                    this.setQuery(queryValue);
                }

                // Rewrites each "[?name?]" placeholder to "[?name|value?]" using the parameters
                // already set at this point; for example, name "area" with value "east" turns
                // "[?area?]" into "[?area|east?]".
                Parameter[] parameterArray = this.getParameters();

                if (parameterArray != null && parameterArray.length > 0) {
                    for (int i = 0; i < parameterArray.length; i++) {
                        Parameter para = parameterArray[i];
                        // Assigns the field directly rather than calling setQuery, applying one
                        // replacement per parameter in array order.
                        query = Utils.replaceAllString(
                                query,
                                "[?" + para.getName() + "?]",
                                "[?" + para.getName() + "|" + para.getValue() + "?]");
                    }
                }

            } else if ("PageQuery".equals(tagName)) {
                String queryValue;
                if ((queryValue = reader.getElementValue()) != null) {
                    this.setPageQuerySql(queryValue);
                }
            } else if ("JDBCDatabase".equals(tagName)) {
                // In this form the nested element is read by the connection object itself through
                // readXMLObject.
                JDBCDatabaseConnection conn = new JDBCDatabaseConnection();
                reader.readXMLObject(conn);
                this.setDatabase(conn);
            }
        }
    }

    /**
     * Writes share only when true and indexOfO only when above zero, while maxMemRowCount is
     * always written; the Attributes element is closed before the connection and query elements
     * follow.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Attributes");
        if (share) {
            writer.attr("share", share);
        }
        if (resultIndexOfOut > 0) {
            writer.attr("indexOfO", resultIndexOfOut);
        }
        writer.attr("maxMemRowCount", this.getMaxMemRowCount()).end();
        if (database != null) {
            DataXMLUtils.writeXMLConnection(writer, database);
        }
        writer.startTAG("Query").textNode(this.getQuery()).end();
        if (pageQuerySql != null) {
            writer.startTAG("PageQuery").textNode(this.pageQuerySql).end();
        }
    }


    /**
     * Unregisters this table data from the adapter before asking the adapter to destroy itself,
     * then clears the field so the next access builds a new adapter with freshly resolved SQL.
     */
    public void release() throws Exception {
        if (this.adapter != null) {
            this.adapter.unRegister(this);
            this.adapter.tryDestroy();
            this.adapter = null;
        }
    }

    /**
     * Renders the connection followed by the raw, unresolved query.
     */
    public String toString() {
        return new StringBuffer().append(database).append("[Query:").append(this.getQuery()).append("]").toString();
    }

    /**
     * Builds a new instance that points at the same connection object, gets its parameters copied
     * through ParameterHelper.cloneParameters, and has no adapter, so the copy builds its own on
     * first read.
     */
    public Object clone() throws CloneNotSupportedException {
        DBTableData data = new DBTableData();
        data.setDatabase(this.getDatabase());
        data.setParameters(ParameterHelper.cloneParameters(this.getParameters()));
        data.setQuery(this.getQuery());
        data.setMaxMemRowCount(this.getMaxMemRowCount());
        data.setPageQuerySql(this.getPageQuerySql());
        data.setResultIndexOfOut(this.getResultIndexOfOut());
        data.setShare(this.isShare());
        return data;
    }

    /**
     * Releases any cached adapter when the object is garbage-collected.
     */
    public void finalize() throws Throwable {
        super.finalize();
        this.release();
    }

    /**
     * Compares the query, connection, row limit and paging query on top of the superclass check;
     * share and resultIndexOfOut are not part of equality.
     */
    public boolean equals(Object obj) {
        return obj instanceof DBTableData && super.equals(obj)
                && ComparatorUtils.equals(query, ((DBTableData) obj).query)
                && ComparatorUtils.equals(database, ((DBTableData) obj).database)
                && maxMemRowCount == ((DBTableData) obj).maxMemRowCount
                && ComparatorUtils.equals(pageQuerySql, ((DBTableData) obj).pageQuerySql);
    }
}
