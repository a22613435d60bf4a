package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 服务器打印的按钮: 打开服务器打印对话框.
 */
public class ServerPrint extends ToolBarButton {
	public ServerPrint() {
		super(Inter.getLocText("ServerPrint"), IconManager.PRINT.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "serverPrint");
	}

	public boolean equals(Object obj) {
		return obj instanceof ServerPrint && super.equals(obj);
	}
}
