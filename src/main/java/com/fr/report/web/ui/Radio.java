/*
 * A toggle button that is sent to the client as "radio", is not an editor, and equals only other
 * Radio instances.
 */
package com.fr.report.web.ui;

/**
 * Radio.
 */
public class Radio extends ToggleButton {
	
	public String getXType() {
		return "radio";
	}
	
	public boolean isEditor() {
		return false;
	}
	
	public boolean equals(Object obj) {
		return obj instanceof Radio 
					&& super.equals(obj);
	}
}
