package com.fr.web.platform.core;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.util.List;

/**
 * 权限树(表格树)的一个节点: reportlets下的一个模板或文件夹和它的浏览, 填报, 设计, 表单权限(0或1).
 * id形如"1-2-3", 上一级的id是"1-2".
 */
public class TTNode {
	private String id;
	private String text;
	private String path;
	private boolean hasChildren = false;
	private int viewState;
	private int writeState;
	private int designState;
	private int formState;

	public TTNode() {
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return 上一级节点的id, 第一级为空字符串
	 */
	public String getParentId() {
		if (this.id == null) {
			return "";
		}
		int index = this.id.lastIndexOf('-');
		return index < 0 ? "" : this.id.substring(0, index);
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isHasChildren() {
		return this.hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public int getViewState() {
		return this.viewState;
	}

	public void setViewState(int viewState) {
		this.viewState = viewState;
	}

	public int getWriteState() {
		return this.writeState;
	}

	public void setWriteState(int writeState) {
		this.writeState = writeState;
	}

	public int getDesignState() {
		return this.designState;
	}

	public void setDesignState(int designState) {
		this.designState = designState;
	}

	public int getFormState() {
		return this.formState;
	}

	public void setFormState(int formState) {
		this.formState = formState;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", this.id);
		jo.put("pId", getParentId());
		jo.put("text", this.text);
		jo.put("path", this.path);
		jo.put("hasChildren", this.hasChildren);
		jo.put("view", this.viewState);
		jo.put("write", this.writeState);
		jo.put("design", this.designState);
		jo.put("form", this.formState);
		return jo;
	}

	public static JSONArray toJSONArray(List nodes) throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			ja.put(((TTNode) nodes.get(i)).toJSONObject());
		}
		return ja;
	}
}
