package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * 附件: 上传的文件和报表生成的图片, 由AttachmentService缓存和下载.
 */
public class Attachment implements Serializable {
	private String id;
	private String type;
	private String filename;
	private byte[] bytes;

	public Attachment(String id, String type, String filename, byte[] bytes) {
		this.id = id;
		this.type = type;
		this.filename = filename;
		this.bytes = bytes;
	}

	public String getID() {
		return this.id;
	}

	public String getType() {
		return this.type;
	}

	public String getFilename() {
		return this.filename;
	}

	public byte[] getBytes() {
		return this.bytes;
	}

	/**
	 * 前台用来生成附件的配置.
	 */
	public String toConfig() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("attach_id", this.id);
			jo.put("attach_type", this.type);
			jo.put("filename", this.filename);
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return jo.toString();
	}
}
