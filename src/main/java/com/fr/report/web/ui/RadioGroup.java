/*
 * Describes a radio group whose options come from a Dictionary. createJSONData pushes the
 * session's execute parameters and the request's "dependence" value as namespaces, then iterates
 * the dictionary's entries to emit value/text pairs. When isRemoveRepeat is set, it drops entries
 * it has already emitted. The dictionary is read and written as a "Dictionary" child element,
 * compared in equals, and cloned in clone.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.WidgetService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * RadioGroupEditor.
 */

public class RadioGroup extends WriteUnableRepeatEditor {

	/**
	 * Option source; when it is null, no options are added and dependence returns an empty array.
	 */
	private Dictionary mvList;
	
	public String getXType() {
		return "radiogroup";
	}

	public boolean isEditor() {
		return false;
	}

	/**
	 * set dict
	 * 
	 * @param dict Dictionary
	 */
	public void setDictionary(Dictionary dict) {
		mvList = dict;
	}

	/**
	 * get dict
	 * 
	 * @return dict Dictionary
	 */
	public Dictionary getDictionary() {
		return mvList;
	}
	
    public String[] dependence() {
        return mvList == null ? new String[0] : mvList.getDependence();
    }
	
	public String[] supportedEvents() {
		// Adds "statechange" to the events that the superclass supports.
		return (String[]) ArrayUtils.addAll(super.supportedEvents(),
				new String[] { "statechange" });
	}

	public JSONArray createJSONData(SessionIDInfor executeSessionID, Calculator calculator, HttpServletRequest req) throws Exception {
		JSONArray jsonArray = super.createJSONData(executeSessionID, calculator, req);
		
		// Without a dictionary, only the superclass data is returned and no namespaces are pushed.
		if (mvList == null) {
			return jsonArray;
		}
		
		// Both namespaces must be on the calculator before entrys is called, because the
		// dictionary's entries are evaluated with it.
		calculator.pushNameSpace(ParameterMapNameSpace.create(
				executeSessionID.getParameterMap4Execute()));
		calculator.pushNameSpace(new WidgetService.DependenceNameSpace(WebUtils
				.getHTTPRequestParameter(req,
						"dependence")));
		mvList.reset();
		Iterator it = mvList.entrys(calculator);
		// Tracks the entries already emitted; contains compares them by equals, and the list is
		// only used when repeat removal is on.
		List readedLists = new ArrayList();
		while (it.hasNext()) {
			Dictionary.MV tempKV = (Dictionary.MV) it.next();
			// The model becomes "value" and the view becomes "text", both converted with
			// WidgetService.toJSONString.
			String key = WidgetService.toJSONString(tempKV.getModel(), req);
			String value = WidgetService.toJSONString(tempKV.getView(), req);
			// Entries whose text converts to an empty string are skipped in both modes.
			if (StringUtils.isNotEmpty(value)) {
				// With repeat removal on, entries A, B, A give two options; with it off, they give
				// three.
				if(this.isRemoveRepeat()){
				if(!readedLists.contains(tempKV)){
					jsonArray.put(new JSONObject()
	    			.put("value", key)
	    			.put("text", value));
					readedLists.add(tempKV);
				}
				}else{
					
					jsonArray.put(new JSONObject()
					.put("value", key)
					.put("text", value));				
				}
			}

		}
		return jsonArray;
		
	}

	
	/**
	 * Adds nothing to the superclass config.
	 */
	public JSONObject createJSONConfig(Object model, Repository repo) throws JSONException {
        JSONObject jsonObject = super.createJSONConfig(model, repo);

        return jsonObject;
    }
	
	/**
	 *  Read xml
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			// Only a "Dictionary" child is handled here, and other children are left to
			// super.readXML.
			if (reader.getTagName().equals("Dictionary")) {
				mvList = DataXMLUtils.readXMLDictionary(reader);
			}
		}
	}

	/**
	 *  Write xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		
		// A null dictionary writes no element.
		if (mvList != null) {
			ReportXMLUtils.writeXMLable(writer, mvList, "Dictionary");
		}
	}

	public boolean equals(Object obj){
		return obj instanceof RadioGroup 
					&& super.equals(obj)
					&& ComparatorUtils.equals(this.mvList, ((RadioGroup)obj).mvList);
	}
	
	public Object clone() throws CloneNotSupportedException {
		// The dictionary is cloned as well, so the copy does not share it with this instance.
		RadioGroup radio = (RadioGroup) super.clone();
		
		if (mvList != null){
        	radio.mvList = (Dictionary) this.mvList.clone(); 
        }
        
		return radio;
	}
}
