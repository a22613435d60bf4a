package com.fr.web.platform.entry;

import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;

import java.sql.Types;

/**
 * 平台树中的文件夹, 其它条目以parentId指向它; 根的id为0.
 */
public class FolderEntry extends BaseEntry {
	public static final String TYPE_PREFIX = "1";
	public static final String TABLE_NAME = "fr_folderentry";

	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[]{
		new FieldMapper("id", Types.INTEGER, "id"),
		new FieldMapper("parentId", Types.INTEGER, "parent"),
		new FieldMapper("displayName", Types.VARCHAR, "name"),
		new FieldMapper("description", Types.VARCHAR, "description")
	});

	public FolderEntry() {
	}

	public FolderEntry(String displayName, String description) {
		super(displayName, description);
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	public boolean equals(Object o) {
		return o instanceof FolderEntry && super.equals(o);
	}

	public Object clone() throws CloneNotSupportedException {
		return (FolderEntry)super.clone();
	}
}
