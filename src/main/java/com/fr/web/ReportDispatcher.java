package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.privilege.filter.core.FRSecurityDispatcher;
import com.fr.report.ResultWorkBook;
import com.fr.web.core.Service;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.ADHOCReportService;
import com.fr.web.core.service.AppServerConfigService;
import com.fr.web.core.service.AppletPrintService;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.core.service.ChartHtmlService;
import com.fr.web.core.service.ClusterUtilService;
import com.fr.web.core.service.ConsoleService;
import com.fr.web.core.service.DialogService;
import com.fr.web.core.service.EditService;
import com.fr.web.core.service.EmailService;
import com.fr.web.core.service.EmbResourceService;
import com.fr.web.core.service.ExportService;
import com.fr.web.core.service.FlashPrintService;
import com.fr.web.core.service.LoginOutService;
import com.fr.web.core.service.NoOPService;
import com.fr.web.core.service.NoSessionIDOPService;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.core.service.PageService;
import com.fr.web.core.service.PlatformService;
import com.fr.web.core.service.PrintPreviewService;
import com.fr.web.core.service.PrivilegeService;
import com.fr.web.core.service.RemoteDesignService;
import com.fr.web.core.service.ReportletDealWith;
import com.fr.web.core.service.ResourceService;
import com.fr.web.core.service.ScheduleService;
import com.fr.web.core.service.ServerConfigService;
import com.fr.web.core.service.TestService;
import com.fr.web.core.service.ViewService;
import com.fr.web.core.service.WidgetService;
import com.fr.web.core.service.WriteService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 把一个请求交给处理它的服务: 先集群转发和权限, 再reportlet/resultlet, 再按op找第一个接受它的服务.
 * 服务的次序有意义(accept会重叠), 接受所有fr_开头op的PlatformService在最后.
 * 新的服务加到下面相应的列表里即可.
 */
public class ReportDispatcher {
	/**
	 * 不需要sessionID, 自己读op的服务.
	 */
	private static NoSessionIDOPService[] noSessionIDOPServices() {
		return new NoSessionIDOPService[]{
				ResourceService.getInstance(),
				EmbResourceService.getInstance(),
				RemoteDesignService.getInstance()
		};
	}

	/**
	 * 不需要sessionID的服务; PlatformService接受所有fr_开头的op, 放在最后.
	 */
	private static NoSessionIDService[] noSessionIDServices() {
		return new NoSessionIDService[]{
				TestService.getInstance(),
				AttachmentService.getInstance(),
				ChartHtmlService.getInstance(),
				FlashPrintService.getInstance(),
				AppletPrintService.getInstance(),
				ConsoleService.getInstance(),
				AppServerConfigService.getInstance(),
				ClusterUtilService.getInstance(),
				ADHOCReportService.getInstance(),
				ScheduleService.getInstance(),
				ServerConfigService.getInstance(),
				PrivilegeService.getInstance(),
				LoginOutService.getInstance(),
				PlatformService.getInstance()
		};
	}

	/**
	 * 对一个报表会话(sessionID)的服务.
	 */
	private static Service[] sessionServices() {
		return new Service[]{
				PageService.getInstance(),
				ViewService.getInstance(),
				DialogService.getInstance(),
				EditService.getInstance(),
				WriteService.getInstance(),
				PrintPreviewService.getInstance()
		};
	}

	/**
	 * 对一个报表会话(sessionID)的, 不再需要op的服务.
	 */
	private static NoOPService[] noOPServices() {
		return new NoOPService[]{
				ExportService.getInstance(),
				EmailService.getInstance(),
				WidgetService.getInstance()
		};
	}

	private ReportDispatcher() {
	}

	public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
		if (ClusterUtilService.CheckCluster(req, res)) {
			return;
		}
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		if (FRContext.getPrivilegeManager().usePrivilege()) {
			FRSecurityDispatcher.dealWithRequest(req, res);
			// an auth op is answered there (perhaps buffered, not yet committed)
			if (res.isCommitted() || (op != null && LoginOutService.getInstance().accept(op))) {
				return;
			}
		}

		if (op == null || isPolicyOP(op)) {
			String reportlet = WebUtils.getHTTPRequestParameter(req, ParameterConsts.REPORTLET);
			String resultlet = WebUtils.getHTTPRequestParameter(req, ParameterConsts.RESULTLET);
			if (reportlet != null || resultlet != null) {
				// 看报表的浏览器有一个HTTP会话(get_jsession_id给出它)
				req.getSession(true);
			}
			if (reportlet != null) {
				ReportletDealWith.dealWithReportlet(req, res, WebUtils.initReportletFromPath(reportlet));
				return;
			}
			if (resultlet != null) {
				ReportletDealWith.dealWithReportlet(req, res, new EnvResultlet(resultlet));
				return;
			}
		}

		if (op == null) {
			TestService.dealWithUnresolvableOperation(res, op);
			return;
		}

		NoSessionIDOPService[] opServices = noSessionIDOPServices();
		for (int i = 0; i < opServices.length; i++) {
			if (opServices[i].accept(op)) {
				opServices[i].process(req, res);
				return;
			}
		}
		NoSessionIDService[] noSessionServices = noSessionIDServices();
		for (int i = 0; i < noSessionServices.length; i++) {
			if (noSessionServices[i].accept(op)) {
				noSessionServices[i].process(req, res, op);
				return;
			}
		}

		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		if (!StringUtils.isBlank(sessionID)) {
			Service[] services = sessionServices();
			for (int i = 0; i < services.length; i++) {
				if (services[i].accept(op)) {
					services[i].process(req, res, op, sessionID);
					return;
				}
			}
			NoOPService[] noOPServices = noOPServices();
			for (int i = 0; i < noOPServices.length; i++) {
				if (noOPServices[i].accept(op)) {
					noOPServices[i].process(req, res, sessionID);
					return;
				}
			}
		}

		TestService.dealWithUnresolvableOperation(res, op);
	}

	/**
	 * 决定报表显示方式(ShowWorkBookPolicy)的op.
	 */
	private static boolean isPolicyOP(String op) {
		return "page".equals(op) || "view".equals(op) || "edit".equals(op) || "write".equals(op)
				|| "form".equals(op) || "sheet".equals(op) || "simplesheet".equals(op);
	}

	/**
	 * 从当前Env的resultlets里读出的结果报表.
	 */
	private static class EnvResultlet extends Resultlet {
		private String path;

		EnvResultlet(String path) {
			this.path = path;
		}

		public ResultWorkBook createReport(ReportletRequest req) throws ReportletException {
			try {
				Env env = FRContext.getCurrentEnv();
				if (!(env instanceof LocalEnv)) {
					throw new ReportletException("No resultlets in the current environment.");
				}
				return ((LocalEnv) env).readResult(path);
			} catch (ReportletException e) {
				throw e;
			} catch (Exception e) {
				throw new ReportletException(e.getMessage(), e);
			}
		}
	}
}
