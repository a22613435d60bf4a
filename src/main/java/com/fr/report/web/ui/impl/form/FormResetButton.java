package com.fr.report.web.ui.impl.form;

import com.fr.base.Inter;
import com.fr.report.web.ui.Button;

/**
 * 表单的重置按钮: 控件恢复到初始的值.
 */
public class FormResetButton extends Button {
	public FormResetButton() {
		this(Inter.getLocText("Reset"));
	}

	public FormResetButton(String text) {
		super(text);
	}

	public String getXType() {
		return "formreset";
	}

	public boolean equals(Object obj) {
		return obj instanceof FormResetButton && super.equals(obj);
	}
}
