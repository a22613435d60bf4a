package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.json.JSONObject;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.util.Consts;
import com.fr.web.EmbeddedTplReportlet;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;
import com.fr.web.MapReportletRequest;
import com.fr.web.Resultlet;
import com.fr.web.Weblet;
import com.fr.web.cluster.ClusterService;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表会话(SessionIDInfor)的登记处: 按sessionID保存, 闲置超时后释放.
 * 已有会话的浏览器地址数达到服务器的并发总数(ConfigManager.getConcurrency, 0为不限)时, 新地址不再能生成会话.
 * 集群中sessionID以"本机服务名_"开头, 便于转发到生成它的服务器.
 */
public class SessionDealWith {
	// 会话闲置多久后释放(毫秒)
	public static final long SESSION_TIMEOUT = 30L * 60 * 1000;

	private static final Map SESSION_MAP = new HashMap();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static boolean registed = false;

	static {
		byte[] content = FRCoreContext.getBytes();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			RSADecode.decode(content, baos);
		} catch (Exception e) {
			// 没有可用的注册信息
		}
		try {
			JSONObject jo = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
			registed = jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis()
					&& jo.has("version") && ComparatorUtils.equals(Consts.VERSION, jo.getString("version"))
					&& (jo.getLong("deadline") - Calendar.getInstance().getTimeInMillis() < 3153600000L
					|| (jo.has("macaddress") && BaseCoreUtils.getMacAddresses().contains(jo.getString("macaddress"))));
		} catch (Exception e) {
			// 未注册
		}
	}

	private SessionDealWith() {
	}

	/**
	 * 为weblet生成报表会话; sessionID也放在请求的属性sessionID里.
	 *
	 * @return sessionID, 不能生成时(已回复了浏览器)为null
	 */
	public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
		if (weblet == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Can not find the reportlet.");
			return null;
		}
		releaseTimeoutSessions();
		String remoteAddress = getUserIp(req);
		int concurrency = FRContext.getConfigManager().getConcurrency();
		List addresses = new ArrayList();
		synchronized (SESSION_MAP) {
			for (Iterator it = SESSION_MAP.values().iterator(); it.hasNext();) {
				String address = ((SessionIDInfor) it.next()).getRemoteAddress();
				if (!addresses.contains(address)) {
					addresses.add(address);
				}
			}
		}
		// 已有会话的浏览器地址数达到并发总数时, 新地址不再能打开报表
		if (concurrency > 0 && !addresses.contains(remoteAddress) && addresses.size() >= concurrency) {
			WebUtils.overflow(req, res, addresses);
			return null;
		}

		Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
		if (weblet instanceof EmbeddedTplReportlet && ((EmbeddedTplReportlet) weblet).getParameterMap() != null) {
			parameterMap.putAll(((EmbeddedTplReportlet) weblet).getParameterMap());
		}
		ReportletRequest reportletRequest = new MapReportletRequest(parameterMap);
		String bookPath = WebUtils.getHTTPRequestParameter(req, "reportlet");
		if (bookPath == null) {
			bookPath = WebUtils.getHTTPRequestParameter(req, "resultlet");
		}
		SessionIDInfor sessionIDInfor;
		try {
			if (weblet instanceof Reportlet) {
				ShowWorkBookPolicy policy = ShowWorkBookPolicy.getInstance(req, (Reportlet) weblet);
				TemplateWorkBook tpl = ((Reportlet) weblet).createReport(reportletRequest);
				if (tpl == null) {
					ErrorHandlerHelper.getErrorHandler().error(req, res, "Can not create the report: " + bookPath);
					return null;
				}
				sessionIDInfor = new SessionIDInfor(remoteAddress, parameterMap, tpl, bookPath, policy);
			} else if (weblet instanceof Resultlet) {
				ShowWorkBookPolicy policy = ShowWorkBookPolicy.getInstance(req, (Resultlet) weblet);
				ResultWorkBook result = ((Resultlet) weblet).createReport(reportletRequest);
				if (result == null) {
					ErrorHandlerHelper.getErrorHandler().error(req, res, "Can not create the result: " + bookPath);
					return null;
				}
				sessionIDInfor = new SessionIDInfor(remoteAddress, parameterMap, result, bookPath, policy);
			} else {
				ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown weblet: " + weblet.getClass().getName());
				return null;
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			ErrorHandlerHelper.getErrorHandler().error(req, res, e);
			return null;
		}

		String sessionID = register(sessionIDInfor);
		req.setAttribute("sessionID", sessionID);
		return sessionID;
	}

	/**
	 * 请求带有有效的sessionID时为它; 否则为请求的reportlet生成会话.
	 *
	 * @return sessionID, 都没有时为null
	 */
	public static String getOrGenerateSessionID(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		if (sessionID != null && hasSessionID(sessionID)) {
			return sessionID;
		}
		String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
		if (reportlet == null) {
			return null;
		}
		return generateSessionID(req, res, WebUtils.initReportletFromPath(reportlet));
	}

	/**
	 * 登记会话, 给它一个新的sessionID.
	 */
	public static String register(SessionIDInfor sessionIDInfor) {
		String prefix = "";
		if (FRContext.getClusterConfigManager().isUseCluster()) {
			ClusterService self = FRContext.getClusterConfigManager().getSelfService();
			if (self != null && self.getServiceName() != null) {
				prefix = self.getServiceName() + "_";
			}
		}
		synchronized (SESSION_MAP) {
			String sessionID;
			do {
				sessionID = prefix + (RANDOM.nextInt(Integer.MAX_VALUE - 10000) + 10000);
			} while (SESSION_MAP.containsKey(sessionID));
			sessionIDInfor.setSessionID(sessionID);
			SESSION_MAP.put(sessionID, sessionIDInfor);
			return sessionID;
		}
	}

	public static boolean hasSessionID(String sessionID) {
		if (sessionID == null) {
			return false;
		}
		synchronized (SESSION_MAP) {
			return SESSION_MAP.containsKey(sessionID);
		}
	}

	/**
	 * @return 会话, 没有或已超时时为null; 取到时刷新它的时间
	 */
	public static SessionIDInfor getSessionIDInfor(String sessionID) {
		if (sessionID == null) {
			return null;
		}
		SessionIDInfor sessionIDInfor;
		synchronized (SESSION_MAP) {
			sessionIDInfor = (SessionIDInfor) SESSION_MAP.get(sessionID);
		}
		if (sessionIDInfor != null) {
			sessionIDInfor.updateTime();
		}
		return sessionIDInfor;
	}

	public static void removeSessionIDInfor(String sessionID) {
		SessionIDInfor sessionIDInfor;
		synchronized (SESSION_MAP) {
			sessionIDInfor = (SessionIDInfor) SESSION_MAP.remove(sessionID);
		}
		if (sessionIDInfor != null) {
			release(sessionIDInfor);
		}
	}

	/**
	 * 释放会话的分页结果和它生成的图片附件.
	 */
	private static void release(SessionIDInfor sessionIDInfor) {
		sessionIDInfor.release();
		sessionIDInfor.clearReportPageImages();
	}

	public static int getSessionCount() {
		synchronized (SESSION_MAP) {
			return SESSION_MAP.size();
		}
	}

	/**
	 * 释放闲置超时的会话.
	 */
	public static void releaseTimeoutSessions() {
		long now = System.currentTimeMillis();
		List released = new ArrayList();
		synchronized (SESSION_MAP) {
			for (Iterator it = SESSION_MAP.values().iterator(); it.hasNext();) {
				SessionIDInfor sessionIDInfor = (SessionIDInfor) it.next();
				if (now - sessionIDInfor.getLastTime() > SESSION_TIMEOUT) {
					it.remove();
					released.add(sessionIDInfor);
				}
			}
		}
		for (int i = 0; i < released.size(); i++) {
			release((SessionIDInfor) released.get(i));
		}
	}

	/**
	 * @return 浏览器的地址: 经代理时为X-Forwarded-For的第一个地址
	 */
	public static String getUserIp(HttpServletRequest req) {
		String forwarded = req.getHeader("X-Forwarded-For");
		if (forwarded != null && forwarded.trim().length() > 0 && !"unknown".equalsIgnoreCase(forwarded.trim())) {
			return forwarded.split(",")[0].trim();
		}
		return req.getRemoteAddr();
	}

	/**
	 * 未注册的服务器在报表内容后写出提示.
	 */
	public static void writeRegistionDiv(HttpServletRequest req, PrintWriter writer) {
		if (registed) {
			return;
		}
		writer.print("<div class=\"fr-unregistered\" style=\"position:absolute;right:4px;bottom:4px;font-size:12px;color:#999999;\">");
		writer.print("Unregistered");
		writer.print("</div>");
	}
}
