/*
 * Turns a configured Ajax request into a JavaScript snippet by filling a GBK-encoded template with
 * the request's initial content, URL, async flag, data type, JSON-encoded parameters and a
 * completion function. The completion body is whatever the optional callback's createJS returns
 * for the same Repository, so callbacks can nest. readXML and writeXML map the fields to an
 * AjaxAttr element and the callback to a JavaScript child element. On reading, readXML also
 * appends parameters taken from a JSON data attribute. clone copies the callback as well, so the
 * copy can be edited on its own.
 */
package com.fr.report.js;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class AjaxJavaScript extends AbstractJavaScript implements CallBackable {
	private static final String XML_TAG = "AjaxAttr";
	private String initContent;
	private String url;
	/**
	 * Defaults to true; the XML form stores an async attribute only when this is false.
	 */
	private boolean async = true;
	private String dataType = "auto";
	private JavaScript callBack;
	
	public AjaxJavaScript() {
	}
	
	public String createJS(Repository reposity) {
		// The entries below are added to the map returned by checkoutTplContext, on top of
		// whatever it already holds.
		Map cxt = reposity.checkoutTplContext();
		Parameter[] para = getParameters();
		JSONObject json = new JSONObject();
		// Each parameter becomes one key of the data object, so parameters a=1 and b="x" give
		// {"a":1,"b":"x"}. A put that fails is logged as a warning and skipped, and the request
		// still carries the remaining keys.
		for (int i = 0; i < para.length; i++) {
			try {
				json.put(para[i].getName(), para[i].getValue());
			} catch (JSONException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		
		String t = TemplateUtils.readTemplate2String("/com/fr/report/js/ajaxScript.tpl","GBK");
		cxt.put("initContent", this.initContent);
		cxt.put("url", this.url);
		cxt.put("async", new Boolean(this.async));
		cxt.put("data", json.toString());	
		cxt.put("dataType", this.dataType);
		// With no callback the handler is the empty function(res, status){}; otherwise its body is
		// the callback's JavaScript, which can use res and status.
		cxt.put("complete", new StringBuffer().append("function(res, status){").append(this.callBack != null ? this.callBack.createJS(reposity) : "").append("}").toString());
		try {
			// Rendering runs twice with the same context, so placeholder text brought in by values
			// substituted in the first pass is itself rendered. Any rendering error yields an
			// empty string rather than a partial script.
			t = TemplateUtils.render(t, cxt);
			t = TemplateUtils.render(t, cxt);
		} catch (Exception e) {
			return "";
		}
		return t;
	}

	public String getInitContent() {
		return initContent;
	}

	public void setInitContent(String initContent) {
		this.initContent = initContent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	public void setCallBack(JavaScript js) {
		this.callBack = js;
	}
	public JavaScript getCallBack() {
		return this.callBack;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals(XML_TAG)) {
				this.initContent = reader.getAttr("init");
				this.url = reader.getAttr("url");
				// Async is true exactly when the attribute is absent, which matches writeXML
				// writing it only for false.
				this.async = (reader.getAttr("async") == null);
				String rawpara = reader.getAttr("data");
				// A non-blank data attribute holds a JSON object whose keys become extra
				// parameters.
				if (StringUtils.isNotBlank(rawpara)) {
					readPara(rawpara);
				}
				this.dataType = reader.getAttr("dataType");
				// A non-empty complete attribute becomes a plain JavaScriptImpl callback; a
				// JavaScript child element read later replaces it.
				String rawJS = reader.getAttr("complete");
				if(StringUtils.isNotEmpty(rawJS)){
					this.setCallBack(new JavaScriptImpl(rawJS));
				}
			} else if ("JavaScript".equals(tagName)) {
				JavaScript js = ReportXMLUtils.readJavaScript(reader);
				this.setCallBack(js); 
			}
		}
	}
	
	/**
	 * Keeps the current parameters in order and appends one Parameter per key of the JSON object,
	 * named by the key and valued by jo.opt. Names are not checked against existing ones, so a
	 * repeated name gives two parameters. If the text does not parse, the stack trace is printed
	 * and the same parameters are set again.
	 */
	private void readPara(String lowerRawPara){
		Parameter[] lowerPara = this.getParameters();
		List includeHigherParaList = new ArrayList();
		if(lowerPara.length > 0){
			for(int i = 0; i < lowerPara.length; i++ ){
				includeHigherParaList.add(lowerPara[i]);
			}
		}
		JSONObject jo;
		try {
			jo = new JSONObject(lowerRawPara);
			Iterator it = jo.keys();
			while(it.hasNext()){
				Object key = it.next();
				includeHigherParaList.add(new Parameter(key.toString(), jo.opt(key.toString())));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lowerPara = (Parameter[])includeHigherParaList.toArray(new Parameter[0]);
		this.setParameters(lowerPara);
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG(XML_TAG);
		if (StringUtils.isNotBlank(this.initContent)) {
			writer.attr("init", this.initContent);
		}
		if(StringUtils.isNotBlank(this.url)){
			writer.attr("url", this.url);
		}
		
		if (!this.async) {
			writer.attr("async", this.async);
		}
		if(StringUtils.isNotBlank(this.dataType)){
			writer.attr("dataType", this.dataType);
		}
		if(this.getCallBack() != null){
			ReportXMLUtils.writeXMLable(writer, this.getCallBack(), "JavaScript");
		}
		writer.end();
	}

	public boolean equals(Object o) {
		return ((o instanceof AjaxJavaScript))
			&& (super.equals(o))
			&& (((AjaxJavaScript) o).async == this.async)
			&& (ComparatorUtils.equals(((AjaxJavaScript) o).getCallBack(), this.getCallBack()))
			&& (ComparatorUtils.equals(((AjaxJavaScript) o).dataType, this.dataType))
			&& (ComparatorUtils.equals(((AjaxJavaScript) o).initContent, this.initContent))
			&& (ComparatorUtils.equals(((AjaxJavaScript) o).url, this.url));
	}

	/**
	 * The callback is cloned too, so changing the copy's callback leaves the original's alone.
	 */
	public Object clone() throws CloneNotSupportedException {
		AjaxJavaScript ajs = (AjaxJavaScript) super.clone();
		if (this.callBack != null) {
			ajs.callBack = (JavaScript) this.callBack.clone();
		}
		return ajs;
	}


}
