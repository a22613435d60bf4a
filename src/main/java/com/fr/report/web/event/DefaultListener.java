package com.fr.report.web.event;

import com.fr.report.js.JavaScript;

/**
 * 控件自带的事件, 不由用户设置, 也不写到模板里.
 */
public class DefaultListener extends Listener {
	public DefaultListener() {
	}

	public DefaultListener(String eventName, JavaScript action) {
		super(eventName, action);
	}

	public boolean isDefault() {
		return true;
	}
}
