/*
 * Serves the ad hoc reporting pages and their data requests. One shared instance takes requests
 * whose op starts with adhoc while the ADHOC feature is supported, and process picks a handler by
 * exact op name. Two handlers fill HTML templates. The rest read the datasource manager's
 * connections, table data and named ADHOC data sets, and reply through dealPrinter with JSON text
 * or a status string. Handlers that add, rename or remove an ADHOC data set change the manager
 * first and then write it back with writeResource, so the change outlives the request.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.file.DatasourceManager;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ADHOC报表服务
 * 
 */
public class ADHOCReportService extends NoSessionIDService {

    /**
     * accept requires this prefix; the ADHOCDATA and ADHOCDESIGN names select the two template
     * pages in process.
     */
    public static String KEY = "adhoc";
    public static String ADHOCDATA = "adhoc_dataset";
    public static String ADHOCDESIGN = "adhoc_design";
    public static String GETCONNECTIONSNAME = "adhoc_getconnectionsname";
    public static String GETDBDATASNAME = "adhoc_getdbdatasname";
    public static String GETDBDATATABLES = "adhoc_getdbdatatables";
    public static String GETTABLEFIELDS = "adhoc_gettablefields";
    public static String ADDVIEW = "adhoc_addview";
    public static String GETVIEW = "adhoc_getview";
    public static String GETVIEWSNAME = "adhoc_getviewsname";
    public static String EDITVIEW = "adhoc_editview";
    public static String GETVIEWPARTDATA = "adhoc_getviewpartdata";
    public static String GETVIEWDESCRIPTION = "adhoc_getviewdescription";
    public static String GETVIEWFIELDS = "adhoc_getviewfields";
    public static String GENERATEREPORT = "adhoc_generatereport";
    /**
     * Created when the class loads; the private constructor leaves getInstance as the way to reach
     * it.
     */
    private static ADHOCReportService ADHOCSERVICE = new ADHOCReportService();

    private ADHOCReportService() {
        super();
    }

    public static ADHOCReportService getInstance() {
        return ADHOCSERVICE;
    }

    /**
     * Ops are compared exactly, so an op that passes accept but matches no branch, such as
     * adhoc_getview, produces no response body.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if (ADHOCDATA.equals(op)) {
            generateADHOCData(req, res);
        } else if (ADHOCDESIGN.equals(op)) {
            generateADHOCDesign(req, res);
        } else if ("adhoc_getdatanames".equals(op)) {
            dealADHOCDataNames(req, res);
        } else if ("adhoc_adddata".equals(op)) {
            addADHOCData(req, res);
        } else if ("adhoc_getdata".equals(op)) {
            dealGetADHOCData(req, res);
        } else if ("adhoc_editdata".equals(op)) {
            dealEditADHOCData(req, res);
        } else if ("adhoc_removedata".equals(op)) {
            dealRemoveADHOCData(req);
        } else if ("adhoc_getdatasourcenames".equals(op)) {
            dealGetDataNames(req, res);
        } else if ("adhoc_getdetail".equals(op)) {
            dealGetDataDetail(req, res);
        } else if ("adhoc_getdatafields".equals(op)) {
            dealGetDataFields(req, res);
        } else if ("adhoc_design_viewlist".equals(op)) {
            dealGetViewList(req, res);
        } else if ("adhoc_gettabledatanames".equals(op)) {
            dealGetTableDataNames(req, res);
        } else if ("adhoc_gettablenames".equals(op)) {
            dealGetTableNames(req, res);
        }
    }

    /**
     * 修改ADHOC数据集
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealEditADHOCData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The data set is read under the old name before it is removed, then stored under the new
        // name, and the manager is persisted. The reply is the data set's JSON with text set to
        // the new name.
        String oldName = WebUtils.getHTTPRequestParameter(request, "oldname");
        String newName = WebUtils.getHTTPRequestParameter(request, "newname");
        ADHOCTableData tableData = (ADHOCTableData) FRContext.getDatasourceManager().getADHOC(oldName);
        FRContext.getDatasourceManager().removeADHOC(oldName);
        FRContext.getDatasourceManager().putADHOC(newName, tableData);
        FRContext.getCurrentEnv().writeResource(FRContext.getDatasourceManager());
        dealPrinter(response, nameADHOCDataString(tableData, newName));
    }

    /**
     * 获取数据连接中的表名
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealGetTableNames(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String dataLinkName = WebUtils.getHTTPRequestParameter(request, "datalink");
        JSONArray array = new JSONArray();
        // With no datalink the reply is an empty JSON array. Otherwise each entry whose type is
        // not PROCEDURE becomes a pair with the table name as both text and value.
        if (StringUtils.isNotEmpty(dataLinkName)) {
            DatabaseConnection c = (DatabaseConnection) FRContext.getDatasourceManager().getConnection(dataLinkName);
            TableProcedure[] tps = FRContext.getCurrentEnv().getSQLTablesProcedure(c, null);
            for (int i = 0, len = tps.length; i < len; i++) {
                if (!"PROCEDURE".equals(tps[i].getType())) {
                    array.put(new JSONObject().put("text", tps[i].getName()).put("value", tps[i].getName()));
                }
            }
        }
        dealPrinter(response, CodeUtils.jsonEncode(array));
    }

    /**
     * 获取所有数据集名称
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealGetTableDataNames(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Each table data name becomes an entry whose value and text are both the name.
        JSONArray array = new JSONArray();
        Iterator iterator = FRContext.getDatasourceManager().getTableDataNameIterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            array.put(new JSONObject().put("value", name).put("text", name));
        }
        dealPrinter(response, CodeUtils.jsonEncode(array));
    }

    /**
     * 处理ADHOC报表的生成
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealADHOCReport(HttpServletRequest request, HttpServletResponse response) throws Exception {

    }

    /**
     * 处理ADHOC设计时列表点击
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealGetViewList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Replies with a plain array of the data set's column names in column order, unlike
        // dealGetDataFields, which wraps each name in a value/text pair.
        String viewName = WebUtils.getHTTPRequestParameter(request, "viewname");
        ADHOCTableData tableData = (ADHOCTableData) FRContext.getDatasourceManager().getADHOC(viewName);
        int colCnt = tableData.getColumnCount();
        JSONArray array = new JSONArray();
        for (int i = 0; i < colCnt; i++) {
            array.put(tableData.getColumnName(i));
        }
        dealPrinter(response, CodeUtils.jsonEncode(array));
    }

    /**
     * 处理得到ADHOC数据字段的请求
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealGetDataFields(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Gives the same column names as dealGetViewList, each as an object with the name as value
        // and text.
        String viewName = WebUtils.getHTTPRequestParameter(request, "viewname");
        ADHOCTableData tableData = (ADHOCTableData) FRContext.getDatasourceManager().getADHOC(viewName);
        JSONArray array = new JSONArray();
        int colCnt = tableData.getColumnCount();
        for (int i = 0; i < colCnt; i++) {
            array.put(new JSONObject().put("value", tableData.getColumnName(i)).put("text", tableData.getColumnName(i)));
        }
        dealPrinter(response, CodeUtils.jsonEncode(array));
    }

    /**
     * 处理得到ADHOC数据集描述以及表的请求
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealGetDataDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String dataName = WebUtils.getHTTPRequestParameter(request, "dataname");
        ADHOCTableData tableData = (ADHOCTableData) FRContext.getDatasourceManager().getADHOC(dataName);
        JSONObject object = new JSONObject();
        JSONArray columnArray = new JSONArray();
        int rowCnt = tableData.getRowCount();
        // The preview is capped at five rows.
        if (rowCnt > 5) {
            rowCnt = 5;
        }
        int colCnt = tableData.getColumnCount();
        // Output is column-major: each inner array holds the column name followed by that column's
        // first rows. Example: 8 rows and columns A and B give [[A,a0..a4],[B,b0..b4]] under
        // tabledata.
        for (int i = 0; i < colCnt; i++) { // 列
            JSONArray array = new JSONArray();
            array.put(tableData.getColumnName(i));
            for (int j = 0; j < rowCnt; j++) { // 行
                array.put(tableData.getValueAt(j, i));
            }
            columnArray.put(array);
        }
        object.put("description", tableData.getDescription());
        object.put("tabledata", columnArray);
        // The data set is released after its values and description are read and before the reply
        // is written.
        tableData.release();
        dealPrinter(response, CodeUtils.jsonEncode(object));
    }

    /**
     * 获取所有数据连接名称
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealGetDataNames(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONArray array = new JSONArray();
        // Connection names are listed as value/text pairs, both equal to the name.
        Iterator iterator = FRContext.getDatasourceManager().getConnectionNameIterator();
        while (iterator.hasNext()) {
            String connName = (String) iterator.next();
            array.put(new JSONObject().put("value", connName).put("text", connName));
        }
        dealPrinter(response, CodeUtils.jsonEncode(array));
    }

    /**
     * 处理ADHOCDataNames的请求
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealADHOCDataNames(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Iterator iterator = FRContext.getDatasourceManager().getADHOCNameIterator();
        JSONArray array = new JSONArray();
        while (iterator.hasNext()) {
            array.put(iterator.next());
        }
        // The names go out as the array's toString text rather than through CodeUtils.jsonEncode,
        // as the other list replies do.
        dealPrinter(response, array.toString());
    }

    /**
     * ADHOC数据集的新建请求
     * 
     * @param request
     * @param response
     * 
     */
    private static void addADHOCData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String nameDataString = WebUtils.getHTTPRequestParameter(request, "namedata");
        // namedata must be a JSON object string; it is parsed before any check.
        JSONObject nameData = new JSONObject(nameDataString);
        String tbname = null;
        if (nameData.get("text") != null) {
            tbname = nameData.getString("text");
        }
        // A missing or empty text field ends the request with the failure reply and stores
        // nothing.
        if (StringUtils.isEmpty(tbname)) {
            dealFailedStatePrinter(response);
            return;
        }
        ADHOCTableData tableData = null;
        // type picks ADHOCSQLTableData or ADHOCNamedTableData, which then reads its own settings
        // from the same JSON object. The result is stored under the text name and the manager is
        // persisted.
        if (nameData.get("type") != null) {
            if (nameData.getInt("type") == ADHOCSQLTableData.TYPE) {
                tableData = new ADHOCSQLTableData();
            } else if (nameData.getInt("type") == ADHOCNamedTableData.TYPE) {
                tableData = new ADHOCNamedTableData();
            }
            tableData.parseJSON(nameData);
            DatasourceManager dm = FRContext.getDatasourceManager();
            dm.putADHOC(tbname, tableData);
            FRContext.getCurrentEnv().writeResource(dm);
        }
        // success is sent even when type is absent and nothing was stored.
        dealPrinter(response, "success");
    }

    /**
     * 处理ADHOC数据集点击事件
     * 
     * @param request
     * @param response
     * 
     */
    private static void dealGetADHOCData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        DatasourceManager m = FRContext.getDatasourceManager();
        String tableName = WebUtils.getHTTPRequestParameter(request, "dataname");
        ADHOCTableData tableData = (ADHOCTableData) m.getADHOC(tableName);
        // An unknown name yields the failure reply instead of JSON.
        if (tableData == null) {
            dealFailedStatePrinter(response);
            return;
        }
        dealPrinter(response, nameADHOCDataString(tableData, tableName));
    }

    /**
     * 获取ADHOC数据的相关信息
     * 
     * @param tableData
     * @param tbname
     * @return
     * @throws Exception
     * 
     */
    private static String nameADHOCDataString(ADHOCTableData tableData, String tbname) throws Exception {
        // Adds text holding the name to the data set's own JSON; the get and rename replies share
        // this shape.
        JSONObject re = tableData.createJSON();
        re.put("text", tbname);
        return re.toString();
    }

    /**
     * 处理ADHOC数据集删除事件
     * 
     * @param request
     * 
     */
    private static void dealRemoveADHOCData(HttpServletRequest request) throws Exception {
        String tbName = WebUtils.getHTTPRequestParameter(request, "dataname");
        // Removes, then persists; this op writes no reply body.
        FRContext.getDatasourceManager().removeADHOC(tbName);
        FRContext.getCurrentEnv().writeResource(FRContext.getDatasourceManager());
    }

    /**
     * 输出失败状态
     * 
     * @param response
     * @throws Exception
     * 
     */
    private static void dealFailedStatePrinter(HttpServletResponse response) throws Exception {
        // The literal false is the failure marker the client receives instead of JSON.
        dealPrinter(response, "false");
    }

    private static void dealPrinter(HttpServletResponse response, String message) throws Exception {
        // The writer is flushed and closed after the one message, so each handler sends its whole
        // reply in a single call.
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(message);
        writer.flush();
        writer.close();
    }

    /**
     * 生成ADHOC数据集页面
     * 
     * @param request
     * @param response
     * 
     */
    private static void generateADHOCData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The page is rendered from this template location, with values taken from the request.
        String location = "/com/fr/web/adhoc/html/adhocdata.html";
        Map tempmap = WebUtils.createTemplateMap(request);
        TemplateUtils.dealWithTemplate(location, response, tempmap);
    }

    /**
     * 生成ADHOC报表设计页面
     * 
     * @param request
     * @param response
     * 
     */
    private static void generateADHOCDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Follows the same flow as generateADHOCData, with the design page template.
        String location = "/com/fr/web/adhoc/html/adhocdesign.html";
        Map tempmap = WebUtils.createTemplateMap(request);
        TemplateUtils.dealWithTemplate(location, response, tempmap);
    }

    public boolean accept(String operator) {
        // Both the feature check and the adhoc prefix must pass. The prefix test alone lets any op
        // starting with adhoc through to process.
        return VT4FR.ADHOC.support() && operator.startsWith(KEY);
    }
}
