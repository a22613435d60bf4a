package com.fr.report.web.ui;

import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工具栏上的按钮: 点击时运行clickAction的脚本.
 */
public abstract class ToolBarButton extends Button {
	public ToolBarButton() {
	}

	public ToolBarButton(String text) {
		super(text);
	}

	public ToolBarButton(String text, String iconName) {
		super(text, iconName);
	}

	/**
	 * 点击按钮时运行的脚本.
	 */
	protected abstract String clickAction(Repository repository);

	/**
	 * 报表内容面板每次加载(翻页等)后运行的脚本, 如按页码启用或禁用按钮; 空时不加.
	 */
	protected String onContentPanelAfterLoad(Repository repository) {
		return "";
	}

	public Listener[] createListeners(Repository repository) {
		List list = new ArrayList(Arrays.asList(super.createListeners(repository)));
		list.add(new Listener(EVENT_CLICK, new JavaScriptImpl(this.clickAction(repository))));
		String afterLoad = this.onContentPanelAfterLoad(repository);
		if (afterLoad != null && afterLoad.length() > 0) {
			list.add(new Listener(WebContentUtils.getContentPanel(repository), "afterload", new JavaScriptImpl(afterLoad), false));
		}
		return (Listener[]) list.toArray(new Listener[list.size()]);
	}
}
