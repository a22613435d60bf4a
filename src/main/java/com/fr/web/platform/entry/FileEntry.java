package com.fr.web.platform.entry;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;

import java.sql.Types;

/**
 * 平台树中的一个文件(如调度输出的文件), uri为它的位置.
 */
public class FileEntry extends BaseEntry {
	public static final String TYPE_PREFIX = "4";
	public static final String TABLE_NAME = "fr_fileentry";
	public static final String URI = "uri";

	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[]{
		new FieldMapper("id", Types.INTEGER, "id"),
		new FieldMapper("parentId", Types.INTEGER, "parent"),
		new FieldMapper("displayName", Types.VARCHAR, "name"),
		new FieldMapper("description", Types.VARCHAR, "description"),
		new FieldMapper("uri", Types.VARCHAR, URI)
	});

	private String uri = null;

	public FileEntry() {
	}

	public FileEntry(String displayName, String description, String uri) {
		super(displayName, description);
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		jo.put("uri", this.getUri());
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		this.setUri(jo.optString("uri", null));
	}

	public boolean equals(Object o) {
		return o instanceof FileEntry && super.equals(o)
				&& ComparatorUtils.equals(((FileEntry)o).uri, this.uri);
	}

	public Object clone() throws CloneNotSupportedException {
		return (FileEntry)super.clone();
	}
}
