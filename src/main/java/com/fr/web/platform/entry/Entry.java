/*
 * Contract for tree entries with an id, parent id, name and description that can be attached to a
 * folder and round-trip through JSON and XML.
 */
package com.fr.web.platform.entry;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

public interface Entry extends XMLable{
	public long getId();
	
	public long getParentId();
	
	public String getDisplayName();
	
	public String getDescription();
	
	public boolean appendToFolder(FolderEntry folder);
	
	public JSONObject createJSONConfig() throws JSONException;
	
	public void parseJSON(JSONObject jo) throws JSONException;
}
