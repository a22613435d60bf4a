package com.fr.report.web.ui.impl.write;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 删除所选单元格所在的记录的按钮: 提交时从数据库里删去.
 */
public class DeleteColumnRow extends ToolBarButton {
	public DeleteColumnRow() {
		super(Inter.getLocText("Delete") + Inter.getLocText("Record"), IconManager.DELETEROW.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "deleteReportRC");
	}

	public boolean equals(Object obj) {
		return obj instanceof DeleteColumnRow && super.equals(obj);
	}
}
