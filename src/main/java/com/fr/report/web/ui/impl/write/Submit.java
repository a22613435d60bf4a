package com.fr.report.web.ui.impl.write;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 填报提交的按钮: 校验后提交填报的数据.
 */
public class Submit extends ToolBarButton {
	public Submit() {
		super(Inter.getLocText("Submit"), IconManager.SUBMIT.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "writeReport");
	}

	public boolean equals(Object obj) {
		return obj instanceof Submit && super.equals(obj);
	}
}
