/*
 * Represents a platform entry that links to a URL, mapped to the fr_urlentry table by
 * OBJECT_MAPPER and written to or read from JSON under the key "url" on top of BaseEntry's keys.
 */
package com.fr.web.platform.entry;

import java.sql.Types;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;

public class URLEntry extends BaseEntry {
	private String url = null;

	public static final String TYPE_PREFIX = "3";
    //schedule task related
    public static final String TABLE_NAME = "fr_urlentry";
    public static final String URL = "url";
    
    public static final int URLType = Types.VARCHAR;
    
    /**
     * Mapper order differs from the column order in PlatTables, but the column names match.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[]{
        new FieldMapper("id", Types.INTEGER, "id"),
        new FieldMapper("parentId", Types.INTEGER, "parent"),
        new FieldMapper("displayName", Types.VARCHAR, "name"),
        new FieldMapper("url", Types.VARCHAR, URL),
        new FieldMapper("description", Types.VARCHAR, "description"),
    });

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	/**
	 * url is not compared, so two URLEntry objects that BaseEntry finds equal are equal even when
	 * their URLs differ.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof URLEntry)) {
			return false;
		}
		return super.equals(o);
	}

	public Object clone() throws CloneNotSupportedException {
		return (URLEntry) super.clone();
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		jo.put("url", this.getUrl());
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		// "url" is read with getString, with no fallback value.
		this.setUrl(jo.getString("url"));
	}
}
