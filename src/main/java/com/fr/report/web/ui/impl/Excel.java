package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 导出Excel的按钮.
 */
public class Excel extends ToolBarButton {
	public Excel() {
		super(Inter.getLocText("Export-Excel"), IconManager.EXCEL.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "exportReportToExcel");
	}

	public boolean equals(Object obj) {
		return obj instanceof Excel && super.equals(obj);
	}
}
