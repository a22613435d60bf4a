package com.fr.report.web.ui;

import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;

/**
 * 网页中报表内容面板的脚本: 面板是FR.SessionMgr.get(sessionID), 工具栏按钮调用它的方法.
 */
public class WebContentUtils {
	private WebContentUtils() {
	}

	/**
	 * @return 取得当前报表会话的内容面板的脚本表达式
	 */
	public static String getContentPanel(Repository repository) {
		SessionIDInfor sessionIDInfor = repository == null ? null : repository.getSessionIDInfor();
		String sessionID = sessionIDInfor == null ? null : sessionIDInfor.getSessionID();
		return new StringBuffer().append("FR.SessionMgr.get(\"").append(sessionID == null ? "" : sessionID).append("\")").toString();
	}

	/**
	 * @return 调用内容面板方法的脚本, 如"FR.SessionMgr.get("1234").gotoFirstPage()"
	 */
	public static String getPanelAction(Repository repository, String method) {
		return new StringBuffer().append(getContentPanel(repository)).append('.').append(method).append("()").toString();
	}

	public static String getFirstPageAction(Repository repository) {
		return getPanelAction(repository, "gotoFirstPage");
	}

	public static String getPreviousPageAction(Repository repository) {
		return getPanelAction(repository, "gotoPreviousPage");
	}

	public static String getNextPageAction(Repository repository) {
		return getPanelAction(repository, "gotoNextPage");
	}

	public static String getLastPageAction(Repository repository) {
		return getPanelAction(repository, "gotoLastPage");
	}

	public static String getEditAction(Repository repository) {
		return getPanelAction(repository, "editReport");
	}

	public static String getPrintPreviewAction(Repository repository) {
		return getPanelAction(repository, "printPreview");
	}
}
