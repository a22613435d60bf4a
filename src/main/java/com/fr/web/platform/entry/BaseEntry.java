/*
 * Base for entries in a folder tree, each with an id, a parent folder id, a display name and a
 * description. Entries are exchanged with the client as JSON and saved through the schedule JDBC
 * DAO. Subclasses supply getTypePrefix, which tags both the JSON id and the type. appendToFolder
 * reparents an entry and persists it in one step.
 */
package com.fr.web.platform.entry;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.schedule.ScheduleContext;

import java.sql.Types;

public abstract class BaseEntry implements Entry{
	
	public final static String ID = "id";
	public final static String PARENTID = "parent";
	public final static String DISPLAYNAME = "name";
	public final static String DESCRIPTION = "description";
	
	/**
	 * SQL types of the id, parent, name and description columns, taken from java.sql.Types.
	 */
	public final static int IDTYPE = Types.INTEGER;
	public final static int PARENTIDTYPE = Types.INTEGER;
	public final static int DISPLAYNAMETYPE = Types.VARCHAR;
	public final static int DESCRIPTIONTYPE = Types.VARCHAR;
	
	/**
	 * Stays -1 until setId or parseJSON assigns one.
	 */
	private long id = -1;
	private long parentId;
	private String displayName;
	private String description;
	
	public BaseEntry(){
	}
	
	public BaseEntry(String displayName){
		this.displayName = displayName;
	}
	
	public BaseEntry(String displayName, String description){
		this.displayName = displayName;
		this.description = description;
	}
	
	public JSONObject createJSONConfig() throws JSONException{
		JSONObject jo = new JSONObject();
		// The id is prefixed with the type, e.g. prefix p and id 7 give p7. The parent id is
		// prefixed with the string 0, so parent 5 gives 05.
		jo.put("id", this.getTypePrefix() + this.getId());
		jo.put("type", this.getTypePrefix());
		jo.put("parentId", "0" + this.getParentId());
		jo.put("text", this.getDisplayName());
		jo.put("description", this.getDescription());
		
		return jo;
	}
	
	public void parseJSON(JSONObject jo) throws JSONException{
		this.setDisplayName(jo.getString("text"));
		this.setDescription(jo.getString("description"));
		this.setParentId(jo.getLong("parentId"));
		// The id is read only when the key is present and not blank; otherwise the current id is
		// kept.
		if(jo.has(ID) && StringUtils.isNotBlank(jo.getString(ID))){
			this.setId(jo.getLong(ID));
		}
	}
	
	public abstract String getTypePrefix();
	
	public boolean appendToFolder(FolderEntry folder){
		this.setParentId(folder.getId());
		
		// The parent id is set before saving so the stored row records the new folder; the DAO's
		// result is returned unchanged.
		boolean ret = ScheduleContext.getJdbcDaoManager().saveOrUpdate(this);
		return ret;
	}
	
	public void setId(long en_id){
		this.id = en_id;
	}
	
	public long getId(){
		return this.id;
	}
	
	public void setParentId(long en_pid){
		this.parentId = en_pid;
	}
	
	public long getParentId(){
		return this.parentId;
	}
	
	public void setDisplayName(String name){
		this.displayName = name;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public void readXML(XMLableReader or) {
		
	}
	
	public void writeXML(XMLPrintWriter pw) {

	}

	public boolean equals(Object o){
		if (!(o instanceof BaseEntry)){
			return false;
		}
		BaseEntry rv = (BaseEntry)o;
		// All four fields must match; fields added by subclasses take no part.
		return rv.id == this.id && rv.parentId == this.parentId
                && ComparatorUtils.equals(rv.displayName, this.displayName)
                && ComparatorUtils.equals(rv.description, this.description);
	}
	
	public Object clone() throws CloneNotSupportedException {
		return (BaseEntry)super.clone();
	}
}
