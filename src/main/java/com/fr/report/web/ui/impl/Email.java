package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 发送邮件的按钮: 打开邮件对话框.
 */
public class Email extends ToolBarButton {
	public Email() {
		super(Inter.getLocText("Email"), IconManager.EMAIL.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "emailReport");
	}

	public boolean equals(Object obj) {
		return obj instanceof Email && super.equals(obj);
	}
}
