package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 导出的按钮: 选择格式后导出.
 */
public class Export extends ToolBarButton {
	public Export() {
		super(Inter.getLocText("Export"), IconManager.EXPORT.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "exportReport");
	}

	public boolean equals(Object obj) {
		return obj instanceof Export && super.equals(obj);
	}
}
