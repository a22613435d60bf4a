package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * PDF打印的按钮.
 */
public class PDFPrint extends ToolBarButton {
	public PDFPrint() {
		super(Inter.getLocText("PDFPrint"), IconManager.PDFPRINT.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "pdfPrint");
	}

	public boolean equals(Object obj) {
		return obj instanceof PDFPrint && super.equals(obj);
	}
}
