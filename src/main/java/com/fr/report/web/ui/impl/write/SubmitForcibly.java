package com.fr.report.web.ui.impl.write;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 不校验就提交填报的数据的按钮.
 */
public class SubmitForcibly extends ToolBarButton {
	public SubmitForcibly() {
		super(Inter.getLocText("Submit_Forcibly"), IconManager.SUBMITFORCILY.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "writeReportForcibly");
	}

	public boolean equals(Object obj) {
		return obj instanceof SubmitForcibly && super.equals(obj);
	}
}
