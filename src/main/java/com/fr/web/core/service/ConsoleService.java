/*
 * Handles console ops, every op whose name starts with console_. Four of them are dispatched:
 * three render embedded form templates through ReportletDealWith, and console_connection either
 * renders the connection form or applies a submitted JSON form to the datasource manager's
 * connections. A single shared instance is used, and it keeps no state of its own.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsoleService extends NoSessionIDService {
	
	private static final String CONSOLE_CONNECTION = "console_connection";
	
	private static final String CONSOLE_REGISTER = "console_reg";
	
	private static final String CONSOLE_GLIC = "console_glic";
	
	private static final String CONSOLE_SVN = "console_svn";//查看svn的log信息
	

    private static ConsoleService CONSOLE_SERVICE = new ConsoleService();
    

    private ConsoleService() {
    }


    public static ConsoleService getInstance() {
        return CONSOLE_SERVICE;
    }

    /**
     * 检测op是否需要由此servlet来处理
     *
     * @param op 操作类型
     * @return true：接受
     *
     */
    public boolean accept(String op) {
        // Any console_ prefix is accepted, but process only acts on the four constants above;
        // other console_ ops produce no output.
        return op.startsWith("console_");
    }

    /**
     * 处理op请求
     *
     * @param op 操作类型
     * @param req request
     * @param response response
     * @throws Exception when fail to process the op
     */
    public void process(HttpServletRequest req, HttpServletResponse response, String op) throws Exception {
        if(CONSOLE_CONNECTION.equals(op)){
        	dealWithConnection(req, response);
        } else if(CONSOLE_REGISTER.equals(op)){
        	dealWithRegister(req, response);
        } else if(CONSOLE_GLIC.equals(op)){
        	dealWidthGLic(req, response);
        } else if(CONSOLE_SVN.equals(op)){
        	dealWidthSVN(req, response);
        }
    }
    
    /**
     * Without an action the connection form template is shown; with one, form_value must be a JSON
     * object whose Name key selects the connection.
     */
    private static void dealWithConnection(HttpServletRequest req, HttpServletResponse response) throws Exception{
    	String action = WebUtils.getHTTPRequestParameter(req, "action");
    	if(StringUtils.isBlank(action)){
            ReportletDealWith.dealWithReportlet(req, 
                    response,  
                    WebletFactory.createEmbeddedReportlet(
                            "/com/fr/web/console/JDBCDatabaseConnection.cpt", 
                            new ShowWorkBookPolicy.Policy4Form()));
            return ;
    	}
    	String form_value = WebUtils.getHTTPRequestParameter(req, "form_value");
    	JSONObject json = new JSONObject(form_value);
    	DatasourceManager manager = FRContext.getDatasourceManager();
    	if("column_modify".equals(action)){
    		Connection connection = manager.getConnection((String)json.get("Name"));
    		// Only JDBC connections are edited, in place on the object the manager holds; other
    		// connection types are left unchanged with no error.
    		if(connection instanceof JDBCDatabaseConnection){//取出connection并更改值
    			JDBCDatabaseConnection conn = (JDBCDatabaseConnection)connection;
    			conn.setDriver(json.getString("Driver"));
    			conn.setURL(json.getString("URL"));
    			conn.setUser(json.getString("User"));
    			conn.setPassword(json.getString("Password"));
    			conn.setNewCharsetName((String)json.get("newCharsetName"));
    			conn.setOriginalCharsetName((String)json.get("originalCharsetName"));
    		}
    	}else if("column_delete".equals(action)){
    		// Removes the connection registered under the JSON Name value from the datasource
    		// manager.
    		manager.removeConnection((String)json.get("Name"));
    	}else if("add".equals(action)){
    		
    	}
    }
    
    /**
     * Renders the embedded register.cpt template with the form policy; the next two handlers do
     * the same for their own templates.
     */
    private static void dealWithRegister(HttpServletRequest req, HttpServletResponse response) throws Exception{
        ReportletDealWith.dealWithReportlet(req, 
                response,  
                WebletFactory.createEmbeddedReportlet(
                        "/com/fr/web/console/register.cpt", 
                        new ShowWorkBookPolicy.Policy4Form()));
        return ;
    }
    
    private static void dealWidthGLic(HttpServletRequest req, HttpServletResponse response) throws Exception{
        ReportletDealWith.dealWithReportlet(req, 
                response,  
                WebletFactory.createEmbeddedReportlet(
                        "/com/fr/web/console/generateLicense.cpt", 
                        new ShowWorkBookPolicy.Policy4Form()));
        return ;
    }
    
    private static void dealWidthSVN(HttpServletRequest req, HttpServletResponse response) throws Exception{
        ReportletDealWith.dealWithReportlet(req, 
                response,  
                WebletFactory.createEmbeddedReportlet(
                        "/com/fr/web/console/logInfo.cpt", 
                        new ShowWorkBookPolicy.Policy4Form()));
        return ;
    }

}
