package com.fr.report.web.ui.impl.write;

import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 填报工具栏上显示当前选中单元格的值的文本框; 修改后写回该单元格.
 */
public class ShowCellValue extends TextEditor {
	public ShowCellValue() {
	}

	public Listener[] createListeners(Repository repository) {
		List list = new ArrayList(Arrays.asList(super.createListeners(repository)));
		String panel = WebContentUtils.getContentPanel(repository);
		// 内容面板选中单元格时(arguments[1]是单元格的值)显示它的值
		list.add(new Listener(panel, "cellselect", new JavaScriptImpl("this.setValue(arguments[1]);"), false));
		list.add(new Listener("afteredit", new JavaScriptImpl(panel + ".setCurrentCellValue(this.getValue());")));
		return (Listener[]) list.toArray(new Listener[list.size()]);
	}

	public boolean equals(Object obj) {
		return obj instanceof ShowCellValue && super.equals(obj);
	}
}
