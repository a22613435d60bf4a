/*
 * Static helpers for the report servlet layer: reading request values, building response writers
 * and assembling the maps that page templates are rendered with. getHTTPRequestParameter is the
 * central lookup, and most other readers go through it. createTemplateMap builds the base map.
 * context4CommonPaneTpl adds session details to it, and context4PolicyPaneTpl and context4EditTpl
 * build on that, with policyMap4Tpl supplying the values for the script template. Other helpers
 * turn a path into a Reportlet, merge template parameter defaults with supplied values, and fetch
 * a URL over HTTP.
 */
package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.JSONUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.core.FArray;
import com.fr.report.web.ToolBarManager;
import com.fr.util.Consts;
import com.fr.web.ParameterConsts;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.Repository;
import com.fr.web.ScheduleReportlet;
import com.fr.web.TemplateReportlet;
import com.fr.web.core.service.EmbResourceService;
import com.fr.web.core.service.RTypeService;
import com.fr.web.platform.PlatformConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * 解析Servlet请求的heper类.
 *  
 */
public class WebUtils {


	public static final String FILE = "text";// 纯文本，可以修改后重新打开
	public static final String IMAGE = "image";// 图形，或者以图片显示
	public static final String OTHER = "other";// // 其他，如Excel等需要下载
	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";
	/**
	 * Cached result of getRights. It is computed on the first call and, once set, is never null
	 * again.
	 */
	private static String rights;

	private WebUtils(){
		
	}

	/**
	 * 获得报表名称
	 * 
	 */
	public static String getReportTitleFromRequest(HttpServletRequest request) {
		// Tries reportletTitle, then reportlet, reportlets and resultlet, and returns the first
		// value found or null. Each try runs the full search in getHTTPRequestParameter.
		String path;
	    path = getHTTPRequestParameter(request, "reportletTitle");
		if (path == null) {
		    path = getHTTPRequestParameter(request, "reportlet");
		}
		if (path == null) {
		    path = getHTTPRequestParameter(request, "reportlets");
		}
		if (path == null) {
		    path = getHTTPRequestParameter(request, "resultlet");
		}
		return path;
	}

	
	/**
	 * 获得servlet路径
	 * 
	 * @param req
	 * @return servlet路径
	 */
	public static String createServletURL(HttpServletRequest req) {
        StringBuffer sb = new StringBuffer();

		sb.append(req.getContextPath());
	
		// For context path /app and servlet mapping ReportServer this gives /app/ReportServer. An
		// empty context path gives /ReportServer.
		sb.append("/").append(FRContext.getConfigManager().getServletMapping());

		return sb.toString();
	}

	
	public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
		return createPrintWriter(res, FRContext.getConfigManager().getServerCharset());
	}
	
	/**
	 * 获得PrintWriter
	 * @param res 欲输出的PrintWriter
	 * @param charset 编码
	 * @return PrintWriter
	 * @throws IOException 读取打印流异常
	 */
	public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException{
		PrintWriter out = null;
		try {
			// Any error from setting the encoding is ignored; the charset is also written into the
			// content type below.
			try{
				res.setCharacterEncoding(charset);
			}catch(Throwable e){
				
			}
			
		    String contentType = null;
	        try {
	            contentType = res.getContentType();
			} catch (Throwable t) {
			    contentType = null;
	        }
	        
			// With no content type, text/html is used. An existing type without a charset gets one
			// appended, e.g. text/xml becomes text/xml;charset=UTF-8. A type that already names a
			// charset is kept unchanged.
			if (StringUtils.isBlank(contentType)) {
	            res.setContentType("text/html" + ";charset=" + charset);
			} else if(contentType.indexOf("charset=") == -1){
	            res.setContentType(contentType + ";charset=" + charset);
			}
			out = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), charset));
		} catch (UnsupportedEncodingException e) {
			FRContext.getLogger().log(Level.INFO, e.getMessage());
			// An unsupported charset is logged, and the writer falls back to the platform default
			// encoding.
			out = new PrintWriter(res.getOutputStream());
		}
		return out;
	}
	
	
	/**
	 * 组织模版信息
	 * @param req
	 * @return 模版信息
	 */
	public static Map createTemplateMap(HttpServletRequest req) {
		Map templateMap = new HashMap();
		StringBuffer serverURL = new StringBuffer();
		serverURL.append(req.getScheme());
		serverURL.append("://");
		serverURL.append(req.getServerName());
		serverURL.append(":");
		serverURL.append(req.getServerPort());
		templateMap.put("servletURL", createServletURL(req)); 
		// Stored as the StringBuffer itself rather than a String.
		templateMap.put("serverURL", serverURL);
		templateMap.put("scheme",req.getScheme());
		templateMap.put("serverName", req.getServerName());
		templateMap.put("serverPort", Integer.toString(req.getServerPort()));
		templateMap.put("contextPath", req.getContextPath());
		// fr_right and company_project both derive from the cached text that getRights produces.
		templateMap.put("fr_right", getRights());		
		templateMap.put("company_project", getStatus());
		templateMap.put("emb_js", EmbResourceService.DEFAULT_JS_NAME);
		templateMap.put("emb_css", EmbResourceService.DEFAULT_CSS_NAME);
		return templateMap;
	}
	
    public static Map context4PageTpl(HttpServletRequest req,  SessionIDInfor sessionIDInfor){
        // Uses the session's own policy.
        return context4PolicyPaneTpl(req, sessionIDInfor, null);
    }

    public static Map context4EditTpl(HttpServletRequest req, SessionIDInfor sessionIDInfor){
        // The common map gets three additions: a sheets array of {title} objects (one per report
        // in the session), the parameter panel config and the browser background. If building
        // sheets or param fails, the error is logged and that key is left out.
        Map mp = context4CommonPaneTpl(req, sessionIDInfor);
        Repository repos = new Repository(req, sessionIDInfor);

        try {
			int len = sessionIDInfor.getReportCount();
			JSONArray ja = new JSONArray();
			for(int i = 0; i < len; i ++){
	            ja.put(new JSONObject().put("title", sessionIDInfor.getReportName(i)));
			}
            mp.put("sheets", ja);
        } catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        try {
			mp.put("param", RTypeService.config4ParameterPanel(repos, repos.isShowParameterPanel()));
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        mp.put("browserbg", HTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(sessionIDInfor.getContextBook()), repos));
        return mp;
    }
	
	public static Map context4CommonPaneTpl(HttpServletRequest req, SessionIDInfor sessionIDInfor){
        Map mp = WebUtils.createTemplateMap(req);

		// Without a session, only the base map from createTemplateMap is returned.
		if(sessionIDInfor == null){
			return mp;
        }

        mp.put("charset", FRContext.getConfigManager().getServerCharset());// 记在templatemap中
        mp.put("sessionID", sessionIDInfor.getSessionID());
        mp.put("reportlet_title", sessionIDInfor.getReportletTitle());
        // The link builders receive the map as it has been filled so far.
        mp.put("csslink", sessionIDInfor.getCssLinks(mp));
        mp.put("jslink", sessionIDInfor.getJsLinks(mp));

        return mp;
	}

    /**
     * mp里面可以根据不同的模版加入key,value.
     * 根据不同的结果集模式，返回不同的Map.
     */
    public static Map context4PolicyPaneTpl(HttpServletRequest req, SessionIDInfor sessionIDInfor, ShowWorkBookPolicy policy){

        Map mp = context4CommonPaneTpl(req, sessionIDInfor);

		// When policy is null, the session's policy is used, so sessionIDInfor must then be
		// non-null.
		ShowWorkBookPolicy workBookPolicy = policy == null ? sessionIDInfor.getPolicy() : policy;

		try {
			Repository repos = new Repository(req, sessionIDInfor);
			// The script template differs depending on whether a toolbar is needed; both are fed
			// by policyMap4Tpl. A template read failure is logged and leaves script unset.
			if(repos.isNeedToolbar()){
				mp.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/js/tpl_script.js", policyMap4Tpl(repos, workBookPolicy)));
			}else{
				mp.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/js/tpl_script_without_toolbar.js", policyMap4Tpl(repos, workBookPolicy)));
			}
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return mp;
	}
    
    /**
     * 根据策略构造模板map
     */
    public static Map policyMap4Tpl(Repository repos, ShowWorkBookPolicy policy){
        Map mp = repos.checkoutTplContext();
        SessionIDInfor sessionIDInfor = repos.getSessionIDInfor();
    	// Any value for __isdebug__ switches panel_config and toolbar_conf to JSON indented by 4
    	// spaces.
    	boolean is_debug = sessionIDInfor.getParameterValue("__isdebug__") == null ? false : true;
        mp.put("sessionID", sessionIDInfor.getSessionID());
        // Without a policy, only sessionID is added.
        if(policy == null){
        	return mp;
        }
        mp.put("panel_type", policy.panelType());
        JSONObject jo = null;
		try {
			jo = policy.panelConfig(repos);
		} catch (JSONException e) {
			FRContext.getLogger().warning(e.getMessage());
		}
        String s = null;
        try {
            s = is_debug ? jo.toString(4) : jo.toString();
        } catch (JSONException e2) {
            s = jo.toString();
        }
		mp.put("panel_config", s);
		// __pi__ holds the text true or false.
		mp.put("__pi__", String.valueOf(repos.isShowParameterPanel()));
		StringWriter sw = new StringWriter();
        try {
            // The loading markup is written into a StringWriter and stored as text. On failure,
            // whatever was written so far is still stored.
            RTypeService.dealWithLoading(repos, new PrintWriter(sw), policy.panelType(), repos.isShowParameterPanel());
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        mp.put("loading", sw.getBuffer().toString());
        if(repos.isNeedToolbar()){
		    // A null manager array gives an empty toolbar_conf array.
		    ToolBarManager[] manager = policy.toolbarManagers(repos);
            JSONArray ja = new JSONArray();
            for(int i = 0; manager != null && i < manager.length; i++){
                ja.put(manager[i].toJSONConfig(repos));
            }
            try {
                s = is_debug ? ja.toString(4) : ja.toString();
            } catch (JSONException e2) {
                s = ja.toString();
            }
            mp.put("toolbar_conf", s);
        }
        return mp;
    }

	/**
	 * Decodes the key bytes from FRCoreContext with RSADecode and reads them as UTF-8 JSON.
	 * projectname becomes the result only when three checks pass: the deadline is still in the
	 * future, the version equals Consts.VERSION, and the extra test below holds. An empty
	 * projectname, a failed check or any exception leaves rights null, and it is then set to a
	 * fixed HTML link. Either way the value is cached.
	 */
	private static String getRights(){
		// 首先取得keyinfo，然后根据keyinfo里面的macaddr和deadline判断
		if(rights == null){
			byte[] readKeyInfo = FRCoreContext.getBytes();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				RSADecode.decode(readKeyInfo, out);
			} catch (Exception e) {

			}
			try {
				JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
				String projectname = jo.getString("projectname");
				long deadline = jo.getLong("deadline");
				if(deadline - Calendar.getInstance().getTimeInMillis() > 0){// 校验失效期
					if(jo.has("version") && ComparatorUtils.equals(Consts.VERSION, jo.getString("version"))){// 校验版本号
						// && binds tighter than ||, so this reads: the deadline is within a fixed
						// span of now, or (a macaddress entry matches one of this machine's MAC
						// addresses and a version key exists).
						if(deadline - Calendar.getInstance().getTimeInMillis() < new Long("3153600000")
								// 或者MAC地址
								|| (jo.has("macaddress") && BaseCoreUtils.getMacAddresses().contains(jo.getString("macaddress")))
								&& (jo.has("version"))
								){
							rights = StringUtils.isEmpty(projectname) ? null : projectname;
						}
					}
				}
			} catch (Exception e) {
			}			
            if(rights == null){
                rights = "&nbsp;-&nbsp;<a href=\\'http://www.vendor.example\\' target=\\'_blank\\' style=\\'text-decoration:none\\'>Acme Software</a>";
            }
		}	
		return rights;
	}
	
	/**
	 * Swaps the fixed fallback link for a short fixed name; a project name passes through
	 * unchanged.
	 */
	private static String getStatus() {
        String rights = getRights();
        if(rights.equals("&nbsp;-&nbsp;<a href=\\'http://www.vendor.example\\' target=\\'_blank\\' style=\\'text-decoration:none\\'>Acme Software</a>")) {
            rights = "Acme";
        }        
        return rights;
    }

    /**
     * The search order is: request parameter, request attribute, the existing session's attribute
     * (no session is created), a value inside the JSON __parameters__ parameter, then the
     * CJK-encoded name. The first non-null value is turned into text with String.valueOf and
     * passed through decodeText, so a non-string attribute comes back as its toString text. If
     * nothing is found, the result is null.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String parameterName) {
    	Object obj = req.getParameter(parameterName);
        if (obj == null) {
        	obj = req.getAttribute(parameterName);
        }
        if(obj == null){
        	HttpSession session = req.getSession(false);
        	obj = session == null ? null : session.getAttribute(parameterName);
        }
        if(obj == null){
        	obj = req.getParameter("__parameters__");
        	if(obj instanceof String){
				try {
					// The bundle is CJK-decoded before parsing. Malformed JSON is printed and the
					// search continues.
					obj = JSONUtils.jsonString2Map(decodeText((String)obj, req)).get(parameterName);
				} catch (JSONException e) {
	                e.printStackTrace();
				}
        	}
        }
        // 从请求中获取被cjk编码的参数
        if (obj == null) {
        	// The parameter, attribute and session lookups are repeated under the encoded name;
        	// the __parameters__ bundle is not checked again.
        	String encodedName = CodeUtils.cjkEncode(parameterName);
        	obj = req.getParameter(encodedName);
        	if (obj == null) {
            	obj = req.getAttribute(encodedName);
            }
            if(obj == null){
            	HttpSession session = req.getSession(false);
            	obj = session == null ? null : session.getAttribute(encodedName);
            }
        }    
        return obj == null ? null : decodeText(String.valueOf(obj), req);
    }
    
    public static String decodeText(String s, HttpServletRequest req) {
    	if (s == null) {
    		return s;
    	}
        // Only CJK-encoded text is decoded. A decoding failure returns the input unchanged.
        if (CodeUtils.isCJKEncoded(s)) {
			try {
				return CodeUtils.cjkDecode(s);
			} catch (Exception e) {
				return s;
			}
        }
        return s;
    }

	public static void overflow(HttpServletRequest req, HttpServletResponse resp, Collection addresses) throws IOException {
    	// Renders the overflow page from the base template map plus the given addresses wrapped in
    	// an FArray.
    	Map mp = createTemplateMap(req);
    	mp.put("addresses", new FArray(addresses));
		TemplateUtils.dealWithTemplate("/com/fr/web/core/overflow.html", resp, mp);    	
    }

    /**
     * 获得不包含servlet request中任何reportlet信息的参数列表，SessionIDInfor
     * 中会使用.
     */
    public static Map createSessionIDParameterMap(HttpServletRequest req) throws Exception {
        Map m = new HashMap();
        Enumeration ep = req.getParameterNames();
        while (ep.hasMoreElements()) {
            String key = (String) ep.nextElement();
            if (key == null) {
                continue;
            }
            // reportlet, format and op are skipped in any letter case. Every other name's value
            // comes through getHTTPRequestParameter and is therefore CJK-decoded.
            if ("reportlet".equalsIgnoreCase(key)) {
                continue;
            }
            if ("format".equalsIgnoreCase(key)) {
                continue;
            }
            if ("op".equalsIgnoreCase(key)) {
                continue;
            }
            m.put(key, WebUtils.getHTTPRequestParameter(req, key));
        }

        return m;
    }
    
	/**
	 * The entries of each JSONObject value are first lifted to the top level. putAll then copies
	 * the original bindings over them, so a top-level key beats a nested key of the same name.
	 * Finally, every name in ParameterConsts.ALL is removed. Example: {a:1, p:{a:2, b:3}} gives
	 * a=1, b=3, with p kept. Null bindings give an empty map.
	 */
	public static Map dealWithExecuteParamMap(Map bindings){
		Map executeParamMap = new HashMap();
		if(bindings != null){
			Set keys = bindings.keySet();
			for(Iterator it = keys.iterator(); it.hasNext();){
				Object obj = bindings.get(it.next());
				if(obj instanceof JSONObject){
					Map _map = new HashMap();
					for (Iterator k = ((JSONObject)obj).keys(); k.hasNext();) { String name = (String)k.next(); _map.put(name, ((JSONObject)obj).opt(name)); }
					Set _keys = _map.keySet();
					for(Iterator key_it = _keys.iterator(); key_it.hasNext();){
						Object _key = key_it.next();
						executeParamMap.put(_key, _map.get(_key));
					}
				}
			}
			executeParamMap.putAll(bindings);
		}		
        for(int i = 0; i < ParameterConsts.ALL.length; i++){
        	if(executeParamMap.containsKey(ParameterConsts.ALL[i])){
        		executeParamMap.remove(ParameterConsts.ALL[i]);
        	}
        }
		return executeParamMap;
	}
	
	
	/**
	 * Template parameter defaults form the base, and supplied values override them by key. With a
	 * null map, no defaults are filled in: the result is the shared immutable EMPTY_MAP when the
	 * template has no parameters, otherwise a new empty HashMap.
	 */
	public static Map dealWithReportParameters(TemplateWorkBook tpl, Map map){
		Parameter[] parameters = tpl == null ? null : tpl.getParameters();
		if(map == null){//没传参
			if(parameters == null || parameters.length == 0){
				return Collections.EMPTY_MAP;
			}else{
				Map _map = new HashMap(parameters.length);
				return _map;
			}
		}else{
			Map _map = null;
			if(parameters == null || parameters.length == 0){
				_map = new HashMap(map.size());
			}else{
				_map = new HashMap(parameters.length);
				for(int i = 0; i < parameters.length; i++){
					_map.put(parameters[i].getName(), parameters[i].getValue());
				}
			}
			// Supplied keys that are not template parameters are added as well.
			for(Iterator it = map.keySet().iterator(); it.hasNext();){
				Object key = it.next();
				_map.put(key, map.get(key));
			}
			return _map;
		}
	}

	
	/**
	 * path must not be null. schedule, or schedulereport in any letter case, gives a
	 * ScheduleReportlet. A path containing a slash or backslash, or ending in .cpt or .fwb, gives
	 * a TemplateReportlet. Anything else is loaded as a class name and built with its no-arg
	 * constructor if it implements Reportlet; otherwise the result is null. Example: Foo.cpt is a
	 * template, com.x.MyReportlet is a class.
	 */
	public static Reportlet initReportletFromPath(String path)throws Exception{
        Object obj;
        if ("schedule".equals(path) || "schedulereport".equalsIgnoreCase(path)) {
            obj = new ScheduleReportlet();
        } else if (path.indexOf("/") != -1 || path.indexOf("\\") != -1
                || path.toLowerCase().endsWith(".cpt")
                || path.toLowerCase().endsWith(".fwb")) {
            // 认为是模板报表
            obj = new TemplateReportlet(path);  
        } else {
            Class cls = FRCoreContext.classForName(path);
            if (cls == null || !Reportlet.class.isAssignableFrom(cls)) {
                return null;
            }
            obj = cls.newInstance();
        }    
		return obj instanceof Reportlet ? (Reportlet)obj : null;
	}
	
	public static TemplateWorkBook reportlet2ReportTemplate(String reportlet, ReportletRequest request) throws Exception{
		// A null workbook and any ReportletException both end as a ReportletException that names
		// the path.
		try {
			Reportlet reportlet2Write = null;
			reportlet2Write = initReportletFromPath(reportlet);
			TemplateWorkBook res = reportlet2Write.createReport(request);
			if(res == null){
				throw new ReportletException(Inter.getLocText("EX-Can_not_create_WorkBook_from_Reportlet"));
			}
			return res;
		} catch(ReportletException exc) {
			throw new ReportletException("The Report in path:" + reportlet + " " + Inter.getLocText("Error_To_Create_Report_From"), exc);
		}	
	}
	
    /**
     * Example: /srv/app gives /srv/app/WEB-INF/ with the platform separator. The result is null
     * when the container returns no real path for /.
     */
    public static String getWebINFPath(ServletContext ctx) {
    	String path = ctx.getRealPath("/");
        if (path == null) {
            return null;
        }
		if (!path.endsWith("/") && !path.endsWith("\\")) {
			path += File.separator;
		}
        return path + "WEB-INF" + File.separator;
    }

	/**
	 * Values are collected in rising priority: session attributes, then request attributes, then
	 * request parameters. A later put overwrites an earlier one with the same decoded key. Session
	 * values are stored raw, while the others go through getHTTPRequestParameter. A null request
	 * gives an empty map.
	 */
	public static Map parameters4SessionIDInfor(HttpServletRequest req) {
		Map parameters = new HashMap();
		if(req == null){
			return parameters;
		}
		HttpSession session = req.getSession(false);
		if(session != null){
	        Enumeration e = session.getAttributeNames();
	        while (e.hasMoreElements()) {
	            Object o = e.nextElement();
				// The decoded name becomes the map key, but the raw name is used for the lookup.
				String key = decodeText(o + "", req);
				parameters.put(key, session.getAttribute(o + ""));
	        }
		}
        Enumeration ext = req.getAttributeNames();
        while (ext.hasMoreElements()) {
            Object obj = ext.nextElement();
            String key = decodeText(obj + "", req);
	        try {
				parameters.put(key, WebUtils.getHTTPRequestParameter(req, obj + ""));
			} catch (Exception e) {
			}
        }
        Enumeration e = req.getParameterNames();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            String key = decodeText(o + "", req);
	        try {
				parameters.put(key, WebUtils.getHTTPRequestParameter(req, o + ""));
			} catch (Exception e1) {
			}
        }
        // A __parameters__ JSON string is expanded into separate entries, overriding any with the
        // same name, and the bundle key is then removed. Text that is not valid JSON is logged and
        // left in place.
        Object _params = parameters.get("__parameters__");
        if (_params instanceof String) {
			try {
				parameters.putAll(JSONUtils.jsonString2Map((String) _params));
				parameters.remove("__parameters__");
			} catch (JSONException e1) {
				FRContext.getLogger().log(Level.INFO, e1.getMessage(), e1);
			}
        }
        //便于用户，将__f,__w,__m进行过滤
        for(int i = 0; i < PlatformConstants.InnerParameter.PRIVILEGE_AUTHENCATION_ALL.length; i++){
        	parameters.remove(PlatformConstants.InnerParameter.PRIVILEGE_AUTHENCATION_ALL[i]);
        }
        if(session!=null){
		    Object fr_authority = session.getAttribute("fr_authority");
		    if(fr_authority != null){
			   parameters.put("fr_authority", fr_authority);   
		    }
		    
		    String fr_username = (String)session.getAttribute("fr_username");
		    if(fr_username != null){
			   parameters.put("fr_username", fr_username);   
		    }
        }
		return parameters;
	}
	
	/**
	 * Rebuilds the request URL with each parameter appended as name=value. Each value is the
	 * single decoded one from getHTTPRequestParameter, so only one value is kept per name. The
	 * whole string is then CJK-encoded. Parameter order follows the map's iteration order, and a
	 * null request gives an empty string.
	 */
	public static String getOriginalURL(HttpServletRequest request){
		if(request == null) return "";
        StringBuffer origin_url = request.getRequestURL();
	      
	    Map map = request.getParameterMap();
	    Set key_sets = map.entrySet();
	    Iterator it = key_sets.iterator();
	    boolean q_flag = true;
	    while(it.hasNext()){
	        Map.Entry entry = (Map.Entry)it.next();
	        if(q_flag){
	        	origin_url.append("?");
	            q_flag = false;
	        }else{
	        	origin_url.append("&");
	        }
	        origin_url.append(entry.getKey().toString());
	        origin_url.append("=");
	        origin_url.append(getHTTPRequestParameter(request, entry.getKey().toString()));
	    }
	    return CodeUtils.cjkEncode(origin_url.toString());
	}
	
	/**
	 * Sends a GET with Commons HttpClient and returns the body read in charset. The result is an
	 * empty string when the status is not 200 or when an error is logged. With is_l, every line
	 * ends with the system line separator; otherwise lines are joined with nothing. The connection
	 * is released in every case.
	 */
	public static String doGet(String url, String queryString, String charset, boolean is_l) {
	       StringBuffer response = new StringBuffer();
	       HttpClient client = new HttpClient();
	       HttpMethod method = new GetMethod(url);
	       method.getPath();
	       try {
	           // A non-blank query string is encoded with URIUtil.encodeQuery.
	           if(StringUtils.isNotBlank(queryString)) 
	        	   method.setQueryString(URIUtil.encodeQuery(queryString));
	           client.executeMethod(method);
	           if (method.getStatusCode() == HttpStatus.SC_OK) {
	               BufferedReader reader = new BufferedReader(new InputStreamReader(method
	                       .getResponseBodyAsStream(), charset));
	               String line;
	               while ((line = reader.readLine()) != null) {
	            	   if(is_l) {
	                   	   response.append(line).append(System.getProperty("line.separator"));
	            	   } else {
	            		   response.append(line);
	            	   }
	               }
	               reader.close();
	           }
	       } catch (URIException e) {
	    	   FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
	       } catch (IOException e) {
	    	   FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
	       } finally {
	           method.releaseConnection();
	       }
	       return response.toString();
	}
}
