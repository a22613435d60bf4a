/*
 * Chooses and implements how a session's workbook is executed and shown in the browser. For a
 * reportlet, getInstance maps the request's "op" parameter to a policy: view or edit gives
 * Policy4View, simplesheet gives Policy4SimpleSheet, write gives Policy4Write, form or sheet gives
 * Policy4Form, and anything else gives Policy4Page. Embedded reportlets and resultlets bring their
 * own policy. SessionIDInfor calls show to produce the result workbook and getPageSet to paginate
 * it. panelType, panelConfig and toolbarManagers supply the front end with the panel kind,
 * listener JSON and toolbars, preferring the book's web attributes and falling back to server
 * configuration.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.FineBook;
import com.fr.report.PageSetChain;
import com.fr.report.ReportWebAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebForm;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebWrite;
import com.fr.report.web.event.Listener;
import com.fr.web.EmbeddedResultResultlet;
import com.fr.web.EmbeddedTplReportlet;
import com.fr.web.Reportlet;
import com.fr.web.Repository;
import com.fr.web.Resultlet;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>ShowWorkBookPolicy</code>
 * 结果工作簿获取后的显示策略，一个Servlet，不同的显示 op=view -----两边的边框置为不可见 op=page
 * -----两边的边框可见
 */
public abstract class ShowWorkBookPolicy implements Serializable, Cloneable {

	/**
	 * Values returned by panelType; Policy4SimpleSheet returns the literal "simplesheet" instead
	 * of one of these.
	 */
	public final static String PANEL_TYPE_PAGE = "page";
	public final static String PANEL_TYPE_VIEW = "view";
	public final static String PANEL_TYPE_FORM = "form";
	public final static String PANEL_TYPE_SHEET = "sheet";
	public final static String PANEL_TYPE_WRITE = "write";
	public final static String PANEL_TYPE_EDIT = "edit";
	public final static String PANEL_TYPE_PREVIEW = "preview";

	/**
	 * 通过workBook生成ResultWorkBook
	 * 
	 * @param workBook
	 *            TemplateWorkBook
	 * @return 结果工作簿
	 */
	public abstract ResultWorkBook show(TemplateWorkBook workBook, Map parameterM);

    /**
     * 策略的种类
     * @return panel的类别, i.e: page, view, form, write, simplesheet
     */
    public abstract String panelType();

	/**
	 * 获得生成一个pageSet
	 * @param book 工作簿
	 * @return 页迭代器
	 */
	public PageSetChain getPageSet(ResultWorkBook book) {
		// Paginates with the paper settings stored in the result book itself; a null book yields a
		// null chain.
		return book == null ? null : book
				.generateReportPageSet(ReportUtils
						.getPaperSettingListFromWorkBook(book));
	}

    /**
     * panel的配置
     * @param rep 服务器Servlet
     * @return JSONObject
     */
    public JSONObject panelConfig(Repository rep) throws JSONException {
        // The base configuration is empty; subclasses add keys such as "listeners" to it.
        return new JSONObject();
    }

	/**
	 * 生成的页面可能会要求工具栏，对于没有，就生成一个.
	 * 
	 * @param rep
	 *            repository
	 * @return 显示用工具栏
	 */
	public abstract ToolBarManager[] toolbarManagers(Repository rep);
		

    /**
     * 获取模版的类型
     * @param request http请求
     * @param reportlet 模版
     * @return ShowWorkBookPolicy
     */
	public static ShowWorkBookPolicy getInstance(HttpServletRequest request,
			Reportlet reportlet) {
		// An embedded reportlet carries its own policy, and the op parameter is ignored.
		if (reportlet instanceof EmbeddedTplReportlet) {
			return ((EmbeddedTplReportlet) reportlet).getPolicy();
		}
		String op = request.getParameter("op");
		// view, edit and simplesheet are resolved identically for reportlets and resultlets.
		ShowWorkBookPolicy policy = getCommonPolicy(op);
		if (policy  == null) {
			// A missing op is null, so none of the equals checks match and the default Policy4Page
			// is used.
			if ("write".equals(op)) {
				policy = new Policy4Write();
			} else if ("form".equals(op) || "sheet".equals(op)) {
				policy = new Policy4Form();
            } else {
                policy = new Policy4Page();
            }
		}
		return policy;
	}

	public static ShowWorkBookPolicy getInstance(HttpServletRequest request, Resultlet resultlet) {
		// An embedded resultlet likewise supplies its own policy.
		if (resultlet instanceof EmbeddedResultResultlet) {
			return ((EmbeddedResultResultlet) resultlet).getPolicy();
		}
		String op = request.getParameter("op");
        ShowWorkBookPolicy policy = getCommonPolicy(op);
        if (policy == null) {
            // Only the common ops are recognized for resultlets, so op=write or op=form yields
            // Policy4Page here.
            policy = new Policy4Page();
        }
        return policy;
    }

    private static ShowWorkBookPolicy getCommonPolicy(String op) {
        // edit deliberately shares the view policy.
        if ("view".equals(op) || "edit".equals(op)) {
            return new Policy4View();
        } else if ("simplesheet".equals(op)) {
        	return new Policy4SimpleSheet();
        }
        
        return null;
    }

	/**
	 * <code>Policy4Write</code> 生成一个在浏览器端可写入的结果工作簿
	 * 
	 */
	public final static class Policy4Write extends ShowWorkBookPolicy {

		public ResultWorkBook show(TemplateWorkBook workBook, Map parameterM) {
			// Executes the template through its write entry point, producing a book the browser
			// can write into.
			return workBook.execute4Write(parameterM);
		}

        public String panelType() {
            return PANEL_TYPE_WRITE;
        }

        public JSONObject panelConfig(Repository rep) throws JSONException {
            JSONObject config = super.panelConfig(rep);
            //write 预览css
            SessionIDInfor infor = rep.getSessionIDInfor();
            // CSS imported specifically for write mode is taken from the context book. It is added
            // under "writeCss" only when the book imports at least one such file.
            String[] preCss = ReportUtils.getWriteImportedCssFromWorkBook(infor.getContextBook());
            //有额外配置的css时，导出到config中
            if (preCss.length > 0) {
                config.put("writeCss", preCss);
            }
            // The book's own web attributes take priority over the server-wide ones.
            ReportWebAttr attr = infor.getContextBook().getReportWebAttr();
            if (attr == null) {
                attr = FRContext.getConfigManager().getReportWebAttr();
            }
            // Without write settings, the config holds at most the "writeCss" entry.
            if (attr == null || attr.getWebWrite() == null) {
                return config;
            }
            WebWrite write = attr.getWebWrite();
            JSONArray listeners = null;
            // The array is created lazily, so the "listeners" key is absent when there are no
            // listeners.
            for (int i = 0; i < write.getListenerSize(); i++) {
                Listener listener = write.getListener(i);
                if (listeners == null) {
                    listeners = new JSONArray();
                }
                JSONObject listenerConfig = listener.createJSONConfig(rep);
                listeners.put(listenerConfig);
            }
            if (listeners != null) {
                config.put("listeners", listeners);
            }
            if (write.getSelectedColor() != null) {
                config.put("selectedColor", write.getColor());
            }
            return config;
        }

		public ToolBarManager[] toolbarManagers(Repository rep) {
            SessionIDInfor sessionIDInfo = rep.getSessionIDInfor();
			FineBook book = sessionIDInfo.getContextBook();
			// Looks up the book's toolbars with argument 2. If there are none it uses the server's
			// write toolbars, and as a last resort it uses the default write toolbar.
			ToolBarManager[] tl = ReportUtils.getToolBarFromWorkBook(book, 2);
            if (tl == null) {
                ReportWebAttr attr = FRContext.getConfigManager().getReportWebAttr();
                if (attr != null) {
                    WebWrite ww = attr.getWebWrite();
                    if (ww != null) {
                        tl = ww.getToolBarManagers();
                    }
                }
            }
            if (tl == null) {
                tl = new ToolBarManager[]{ToolBarManager.createDefaultWriteToolBar()};
            }
            return tl;
		}

		public String toString() {
			return "execute4write";
		}
	}

	/**
	 * <code>Policy4Form</code> 用于控件生成的结果工作簿
	 * 
	 */
	public static class Policy4Form extends ShowWorkBookPolicy {

		/**
		 * Executes the template through its form entry point.
		 */
		public ResultWorkBook show(TemplateWorkBook workBook, Map parameterM) {
			return workBook.execute4Form(parameterM);
		}

		public ToolBarManager[] toolbarManagers(Repository rep) {

			// Form panels get an empty toolbar array, so the fallbacks used by the other policies
			// do not apply here.
			return new ToolBarManager[0];
		}

        public String panelType() {
            return PANEL_TYPE_FORM;
        }

        /**
         * Unlike the write policy, JSON errors are logged here rather than thrown. Because the
         * base config is always a fresh object, config is not null afterwards.
         */
        public JSONObject panelConfig(Repository rep) {
            JSONObject config = null;
            try {
                config = super.panelConfig(rep);
            } catch (com.fr.base.core.json.JSONException e) {
                FRContext.getLogger().warning(e.getMessage());
            }
            JSONArray jsonArray;
            ReportWebAttr reportWebAttr = rep.getSessionIDInfor().getContextBook().getReportWebAttr();
            reportWebAttr = reportWebAttr != null ? reportWebAttr : FRContext.getConfigManager().getReportWebAttr();
            if (reportWebAttr != null && reportWebAttr.getWebForm() != null) {
                WebForm webPage = reportWebAttr.getWebForm();
                jsonArray = null;
                // A listener whose JSON fails is logged and skipped, while the other listeners are
                // still added.
                for (int i = 0; i < webPage.getListenerSize(); i++) {
                    Listener listener = webPage.getListener(i);
                    try {
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        jsonArray.put(listener.createJSONConfig(rep));
                    } catch (com.fr.base.core.json.JSONException e) {
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
                if (jsonArray != null) {
                    try {
                        config.put("listeners", jsonArray);
                    } catch (com.fr.base.core.json.JSONException e) {
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
            }
            return config;
        }

        public String toString() {
			return "execute4form";
		}
	}

	/**
	 * Inherits form execution, the empty toolbar and the form listener config; only the panel type
	 * and the name differ.
	 */
	public final static class Policy4SimpleSheet extends Policy4Form {

		public String panelType() {
			return "simplesheet";
		}

		public String toString() {
			return "execute4simplesheet";
		}
	}

	/**
	 * <code>Policy4View</code> 用于op=view和op=edit的分页预览
	 * 
	 */
	public final static class Policy4View extends Policy4Page {

        @Override
        public String panelType() {
            return PANEL_TYPE_VIEW;
        }

        @Override
		protected ToolBarManager[] getDefineToolBars(Repository rep) {
			FineBook book = rep.getSessionIDInfor().getContextBook();
			return ReportUtils.getToolBarFromWorkBook(book,	3);
		}

        @Override
		public PageSetChain getPageSet(ResultWorkBook book) {
			// Passes null paper settings instead of reading them from the book as the base method
			// does.
			return book == null ? null : book.generateReportPageSet(null);
		}

        @Override
		public String toString() {
			return "execute4view";
		}
	}

	/**
	 * <code>Policy4Page</code>
	 * 
	 */
	public static class Policy4Page extends ShowWorkBookPolicy {

		public ResultWorkBook show(TemplateWorkBook workBook, Map parameterM) {
			// Executes the template with the plain execute entry point.
			return workBook.execute(parameterM);
		}

		public ToolBarManager[] toolbarManagers(Repository rep) {
			// Fallback order: the toolbars defined in the book, then the server WebPage toolbars,
			// then the single default toolbar.
			ToolBarManager[] tl = getDefineToolBars(rep);
            if (tl == null) {
                ReportWebAttr attr = FRContext.getConfigManager().getReportWebAttr();
                if (attr != null) {
                    WebPage wpg = attr.getWebPage();
                    if (wpg != null) {
                        tl = wpg.getToolBarManagers();
                    }
                }
            }
            if (tl == null) {
                tl = new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
            }
            return tl;
		}

		/**
		 * A hook that Policy4View overrides; this version looks up the book's toolbars with
		 * argument 0.
		 */
		protected ToolBarManager[] getDefineToolBars(Repository rep) {
			FineBook book = rep.getSessionIDInfor().getContextBook();
			return ReportUtils.getToolBarFromWorkBook(book,
					0);
		}

        public String panelType() {
            return PANEL_TYPE_PAGE;
        }

        public JSONObject panelConfig(Repository rep) {
            JSONObject config = null;
            try {
                config = super.panelConfig(rep);
            } catch (com.fr.base.core.json.JSONException e) {
                FRContext.getLogger().warning(e.getMessage());
            }
            JSONArray jsonArray;
            // Same pattern as Policy4Form.panelConfig, but the listeners are read from the WebPage
            // settings.
            ReportWebAttr reportWebAttr = rep.getSessionIDInfor().getContextBook().getReportWebAttr();
            reportWebAttr = reportWebAttr != null ? reportWebAttr : FRContext.getConfigManager().getReportWebAttr();
            if (reportWebAttr != null && reportWebAttr.getWebPage() != null) {
                WebPage webPage = reportWebAttr.getWebPage();
                jsonArray = null;
                for (int i = 0; i < webPage.getListenerSize(); i++) {
                    Listener listener = webPage.getListener(i);
                    try {
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        jsonArray.put(listener.createJSONConfig(rep));
                    } catch (com.fr.base.core.json.JSONException e) {
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
                if (jsonArray !=  null) {
                    try {
                        config.put("listeners", jsonArray);
                    } catch (com.fr.base.core.json.JSONException e) {
                        FRContext.getLogger().warning(e.getMessage());
                    }
                }
            }
            return config;
        }

        @Override
		public String toString() {
			return "execute";
		}
	}

}
