package com.fr.report.web.ui.impl.write;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 从一个Excel文件读入填报单元格的值的按钮.
 */
public class ImportExcelData extends ToolBarButton {
	public ImportExcelData() {
		super(Inter.getLocText("Import_Excel_Data"), IconManager.EXCEL.getName());
	}

	protected String clickAction(Repository repository) {
		return WebContentUtils.getPanelAction(repository, "importExcelData");
	}

	public boolean equals(Object obj) {
		return obj instanceof ImportExcelData && super.equals(obj);
	}
}
