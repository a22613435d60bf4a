/*
 * A button with a selected flag whose only declared event is "statechange"; the flag reaches the
 * client config only when it is set.
 */
package com.fr.report.web.ui;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.web.Repository;

/**
 * ToggleButton.
 */
public class ToggleButton extends Button {
	
	private static final String EVENT_STATECHANGE = "statechange";

	private boolean isSelected;
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getXType() {
		return "togglebutton";
	}

	public boolean isEditor() {
		return false;
	}

	public String[] supportedEvents() {
		return new String[]{EVENT_STATECHANGE};
	}

	public JSONObject createJSONConfig(Object model, Repository repo) throws JSONException {
		JSONObject jo = super.createJSONConfig(model, repo);
		
		// When the flag is false the key is omitted, so the client sees no "selected" entry rather
		// than false.
		if (isSelected) {
			jo.put("selected", true);
		}
		
		return jo;
	}
	
	public boolean equals(Object obj) {
		// The selected flag is compared after the superclass check passes.
		return super.equals(obj) 
					&& obj instanceof ToggleButton 
					&& ((ToggleButton)obj).isSelected == isSelected;
	}
}
