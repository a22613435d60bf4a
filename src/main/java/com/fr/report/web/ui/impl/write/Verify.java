package com.fr.report.web.ui.impl.write;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 填报校验的按钮.
 */
public class Verify extends ToolBarButton {
	public Verify() {
		super(Inter.getLocText("Verify"), IconManager.VERIFY.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "verifyReport");
	}

	public boolean equals(Object obj) {
		return obj instanceof Verify && super.equals(obj);
	}
}
