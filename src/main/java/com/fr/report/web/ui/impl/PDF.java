package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 导出PDF的按钮.
 */
public class PDF extends ToolBarButton {
	public PDF() {
		super(Inter.getLocText("Export-PDF"), IconManager.PDF.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "exportReportToPDF");
	}

	public boolean equals(Object obj) {
		return obj instanceof PDF && super.equals(obj);
	}
}
