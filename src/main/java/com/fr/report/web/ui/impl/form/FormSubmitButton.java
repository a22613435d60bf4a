package com.fr.report.web.ui.impl.form;

import com.fr.base.Inter;
import com.fr.report.web.ui.Button;

/**
 * 表单(参数界面)的提交按钮: 提交表单中控件的值.
 */
public class FormSubmitButton extends Button {
	public FormSubmitButton() {
		this(Inter.getLocText("Submit"));
	}

	public FormSubmitButton(String text) {
		super(text);
	}

	public String getXType() {
		return "formsubmit";
	}

	public boolean equals(Object obj) {
		return obj instanceof FormSubmitButton && super.equals(obj);
	}
}
