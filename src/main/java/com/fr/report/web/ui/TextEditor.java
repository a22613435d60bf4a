package com.fr.report.web.ui;

/**
 * 文本编辑器.
 */
public class TextEditor extends DirectWriteEditor {
	public TextEditor() {
	}

	public String getXType() {
		return "text";
	}

	public boolean equals(Object obj) {
		return obj instanceof TextEditor && super.equals(obj);
	}
}
