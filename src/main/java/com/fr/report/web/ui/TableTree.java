/*
 * Describes a tree-shaped table widget. Its config carries a data address rendered from the
 * repository's template context, and its data lists dictionary entries as state/name pairs. The
 * address is stored as the url attribute of a TT child element, and the dictionary as a
 * "Dictionary" child element.
 */
package com.fr.report.web.ui;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * 树状表格
 */
public class TableTree extends FieldEditor {
	
	/**
	 * Name of the child element that carries the url attribute.
	 */
	public static final String XML_TAG = "TT";
	
	/**
	 * Template for the data address, rendered in createJSONConfig.
	 */
	private String dataUrl;
	private Dictionary dict;	
	
	public String getXType() {
        return "tabletree";
    }
	
	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public Dictionary getDictionary() {
		return dict;
	}

	public void setDictionary(Dictionary dict) {
		this.dict = dict;
	}

	public JSONArray createJSONData(SessionIDInfor executeSessionID, Calculator calculator, HttpServletRequest req) throws Exception {
		JSONArray jsonArray = super.createJSONData(executeSessionID, calculator, req);
		
		// Without a dictionary, only the superclass data is returned.
		if (dict == null) {
			return jsonArray;
		}
		
		dict.reset();
		// Entries are evaluated against the calculator as passed in, because no namespaces are
		// pushed here.
		Iterator it = dict.entrys(calculator);
		while (it.hasNext()) {
			Dictionary.MV tempKV = (Dictionary.MV) it.next();
			// The model becomes "state" and the view becomes "name" as strings; every entry is
			// emitted, including empty ones and repeats.
			jsonArray.put(new JSONObject()
	    			.put("state", Utils.objectToString(tempKV.getModel()))
	    			.put("name", Utils.objectToString(tempKV.getView())));
		}
		
		return jsonArray;
	}
	
	public JSONObject createJSONConfig(Object model, Repository repo) throws JSONException {
		JSONObject jsonObject = super.createJSONConfig(model, repo);
		
		Map parmMap = repo.checkoutTplContext();
		try {
			// Rendering is attempted even when dataUrl is empty; any exception is logged as a
			// warning, and the config is returned without "url".
			jsonObject.put("url", TemplateUtils.render(dataUrl, parmMap));
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		return jsonObject;
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals(XML_TAG)) {
				this.dataUrl = reader.getAttr("url");
			} else if (tagName.equals("Dictionary")) {
				dict = DataXMLUtils.readXMLDictionary(reader);
			}
			
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// An empty dataUrl writes no TT element.
		if (!StringUtils.isEmpty(dataUrl)) {
			writer.startTAG(XML_TAG).attr("url", dataUrl).end();
		}
		
		if (dict != null) {
			ReportXMLUtils.writeXMLable(writer, dict, "Dictionary");
		}
	}
	
	/**
	 * Equality covers superclass state and dataUrl only.
	 */
	public boolean equals(Object obj){
		return obj instanceof TableTree 
					&& super.equals(obj)
					&& ComparatorUtils.equals(this.dataUrl, ((TableTree)obj).dataUrl);
	}

}
