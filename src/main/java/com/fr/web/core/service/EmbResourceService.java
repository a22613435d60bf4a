package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.util.TemplateUtils;
import com.fr.web.Browser;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 名称：EmbResourceService.java 完成的任务：response js以及css代码
 */

public class EmbResourceService extends NoSessionIDOPService {

	public final static String DEFAULT_JS_NAME = "finereport.js";
	public final static String TOOLBAR_CSS_NAME = "toolbar.css";
	public final static String DEFAULT_CSS_NAME = "finereport.css";
    
	/**
	 * Both caches are filled on first use and kept for the life of the class, so later edits to
	 * the resource files are not served until setDefaultJS replaces the script or the process
	 * restarts. Nothing synchronizes them, so two first requests may both build the text, and the
	 * last assignment wins.
	 */
	private static String defaultJs = null;
	private static String defaultCss = null;

    private static EmbResourceService EMBRESOURCE_SERVICE;
    
    static {
    	EMBRESOURCE_SERVICE = new EmbResourceService();
    }
    
    
    private EmbResourceService() {
		
	}
    
    public static EmbResourceService getInstance() {
		return EMBRESOURCE_SERVICE;
	}

	public boolean accept(String op) {
		return op.equals("emb");
	}

	public void process(HttpServletRequest req,
			HttpServletResponse res) throws Exception {

		dealWithEmbResource(req, res);

	}
	
	
	/**
	 * @param req HTTP请求获取相应的类型
	 * @param res HTTP回应以对应的类型返回给用户
	 * @throws Exception
	 */
	public static void dealWithEmbResource(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String resource = WebUtils.getHTTPRequestParameter(req, "resource");

		PrintWriter pw = WebUtils.createPrintWriter(res);

		// Both headers give one day: 86400 seconds for max-age and 86400000 milliseconds added to
		// now for Expires.
		res.setHeader("Cache-Control", "max-age=86400");
		res.setDateHeader("Expires", System.currentTimeMillis() + 86400000L);
		
		String charset = FRContext.getConfigManager().getServerCharset();
		
		// The constant is the receiver, so a missing resource parameter gives false instead of
		// throwing. An unknown or missing name gets only the cache headers and an empty body.
		if (DEFAULT_JS_NAME.equals(resource)) {// 默认js代码片段

			res.setContentType("text/javascript" + ";charset=" + charset);
			Map map = WebUtils.createTemplateMap(req);
			
			// The cached text is still a template. Substitution from the request map runs on every
			// request, so the cache never holds request-specific values.
			TemplateUtils.dealWithTemplate(new StringReader(createDefaultJs()), pw, map);
			
		} else if (DEFAULT_CSS_NAME.equals(resource)) {//默认css文件

			res.setContentType("text/css" + ";charset=" + charset);
			Map map = WebUtils.createTemplateMap(req);
			TemplateUtils.dealWithTemplate(new StringReader(createDefaultCss()), pw, map);
			
		} else if (TOOLBAR_CSS_NAME.equals(resource)) {
			//toolbar的css值不固定
			String toolbarCss = createToolbarCss(req);
			res.setContentType("text/css" + ";charset=" + charset);
			
			// A null from the icon manager is sent as an empty stylesheet.
			if(toolbarCss == null){
				toolbarCss = "";
			}
			
			pw.write(toolbarCss);
		}
		pw.flush();
		pw.close();
	}

	/**
	 * 重建默认js语句
	 * @return
	 * @throws Exception
	 */
	public static String createDefaultJs() throws Exception {
		if (defaultJs != null) {
			return defaultJs;
		}
		
		// Order is load order: jquery.js comes first because later files add plugins to it, and
		// jquery.ui.core comes before the other jQuery UI modules.
		String[] paths = new String[] {
				"/com/fr/web/jquery.js",
				"/com/fr/web/load.js",
				"/com/fr/web/core/js/i18n.js",

				"/com/fr/web/core/js/events.js",
				"/com/fr/web/core/js/jquery.hotkeys.js",
				
				"/com/fr/web/core/js/ui/jquery.ui.core.js",
				"/com/fr/web/core/js/ui/jquery.ui.widget.js",
				"/com/fr/web/core/js/ui/jquery.ui.mouse.js",
				"/com/fr/web/core/js/ui/jquery.ui.position.js",
				"/com/fr/web/core/js/ui/jquery.ui.draggable.js",
				"/com/fr/web/core/js/ui/jquery.ui.resizable.js",
				"/com/fr/web/core/js/ui/jquery.ui.button.js",
				"/com/fr/web/core/js/ui/jquery.ui.dialog.js",
				"/com/fr/web/core/js/ui/jquery.ui.tabs.js",
				
				"/com/fr/web/core/js/jLayout.js",
				"/com/fr/web/core/js/jquery.sizes.js",
				"/com/fr/web/core/js/jquery.jlayout.js",
				"/com/fr/web/core/js/jquery.menu.js",
				
				"/com/fr/web/core/js/jquery.ux.js",
				"/com/fr/web/core/js/jquery.ux.date.js", 
				
				"/com/fr/web/core/js/form/fr.form.panel.js",
				"/com/fr/web/core/js/form/fr.form.layout.border.js",
				"/com/fr/web/core/js/form/fr.form.tabs.js"
		};
				
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < paths.length; i++){
			String string = BaseUtils.readResourceAsString(paths[i]);
			sb.append(string);
			// A ";" between files keeps a file that lacks a trailing semicolon from joining the
			// next file's first statement. No separator follows the last file.
			if(i < paths.length - 1){
				sb.append(";");
			}
		}
		defaultJs = sb.toString();
		return defaultJs;
	}
	
	/**
	 * 设置报表配置的js代码
	 * @param js
	 */
	public static void setDefaultJS(String js) {
		// This replaces the cached script outright. Passing null makes the next request rebuild it
		// from the resource files.
		defaultJs = js;
	}
	
	private static String createDefaultCss() throws Exception{
		if (defaultCss != null) {
			return defaultCss;
		}
		
		String[] paths = new String[] {
				"/com/fr/web/core/css/page.css",
				
				"/com/fr/web/core/css/redmond/jquery-ui.custom.css", 
				
				"/com/fr/web/core/css/widget/fr.form.panel.css",
				"/com/fr/web/core/css/widget/fr.form.tabs.css",
				"/com/fr/web/core/css/widget/fr.form.borderlayout.css",
				"/com/fr/web/core/css/widget/fr.form.widget.css",
				
				"/com/fr/web/core/css/jquery.menu.css",
				
				"/com/fr/web/core/css/jquery.ux.css"
		};
				
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < paths.length; i++){
			String string = BaseUtils.readResourceAsString(paths[i]);
			sb.append(string);
			if(i < paths.length - 1){
				// CSS files are joined with a newline only, since CSS needs no statement
				// separator.
				sb.append("\n");
			}
		}
		defaultCss = sb.toString();
		return defaultCss;
	}
	
	
	/**
	 * 根据servlet路径和浏览器生成toolbar图标的css
	 */
	private static String createToolbarCss(HttpServletRequest req) {
        // This is built per request and never cached, because the result depends on the servlet
        // URL and the browser.
        String tempBasePath = WebUtils.createServletURL(req);
        return FRContext.getWidgetManager().
        	getIconManager().getCssFile(tempBasePath, Browser.resolve(req));
	}
	
}
