package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 打印的按钮: 选择打印方式后打印.
 */
public class Print extends ToolBarButton {
	public Print() {
		super(Inter.getLocText("Print"), IconManager.PRINT.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "print");
	}

	public boolean equals(Object obj) {
		return obj instanceof Print && super.equals(obj);
	}
}
