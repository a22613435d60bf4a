package com.fr.base.core.html;

import java.io.PrintWriter;

/**
 * Text put into an HTML element as it is (it must be html-encoded already where it is shown).
 */
public class TextHtml extends Tag {

	private String text;

	public TextHtml(String text) {
		super(null);
		this.text = text;
	}

	public void writeHtml(PrintWriter writer) {
		if (text != null) {
			writer.write(text);
		}
	}
}
