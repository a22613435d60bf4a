package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * Flash打印的按钮.
 */
public class FlashPrint extends ToolBarButton {
	public FlashPrint() {
		super(Inter.getLocText("FlashPrint"), IconManager.FLASHPRINT.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "flashPrint");
	}

	public boolean equals(Object obj) {
		return obj instanceof FlashPrint && super.equals(obj);
	}
}
