/*
 * Describes a widget that embeds a page by address and passes it named parameter values.
 * createJSONConfig renders src as a template against the repository's template context.
 * createJSONData appends one single-key object per parameter, evaluating formula values with the
 * calculator after the session's execute parameters are pushed as a namespace. readXML and
 * writeXML keep src in an Iframe child element and the parameters through ReportXMLUtils.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Iframe
 */
public class IframeEditor extends FieldEditor {

	/**
	 * Name of the child element that carries the src attribute; readXML and writeXML both match
	 * against it.
	 */
	public static final String XML_TAG = "Iframe"; 

	private String src;
	/**
	 * May be null; getParameters substitutes an empty array, but createJSONData and equals read
	 * this field directly.
	 */
	private Parameter[] parameters;
	
	public IframeEditor() {
		
	}
	
	public IframeEditor(String src) {
		super();
		
		this.src = src;
	}
	
	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public Parameter[] getParameters() {
		// Never returns null, so writeXML can pass the result on without a check.
		return parameters == null ? new Parameter[0] : parameters;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	public String getXType() {
		return "iframe";
	}
	
	public String[] supportedEvents() {
		// This widget declares no client events.
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

	public JSONArray createJSONData(SessionIDInfor executeSessionID, Calculator calculator, HttpServletRequest req) throws Exception {
		JSONArray jsonArray = super.createJSONData(executeSessionID, calculator, req);
		
		// The session's execute parameters are pushed first so that formula values below can refer
		// to them by name.
		calculator.pushNameSpace(ParameterMapNameSpace.create(
				executeSessionID.getParameterMap4Execute()));
		
		// len is 0 when parameters is null, so only the superclass entries are returned.
		for (int i = 0, len =parameters == null ? 0 : parameters.length; i < len; i++) {
			Object value = parameters[i].getValue();
			// A formula is replaced by the result of evaluating its content, and any other value
			// is sent unchanged; a parameter named "id" holding 5 yields {"id":5}.
			if (value instanceof Formula) {
				value = calculator.eval(((Formula) value).getContent());
			}
			jsonArray.put(new JSONObject().put(parameters[i].getName(), value));
		}
		
		return jsonArray;
	}

	public JSONObject createJSONConfig(Object model, Repository repo) throws JSONException {
		JSONObject jsonObject = super.createJSONConfig(model, repo);
		
		// A blank src leaves "src" out of the config.
		if (StringUtils.isNotBlank(src)) {
			try {
				jsonObject.put("src", 
						TemplateUtils.render(src, repo.checkoutTplContext()));
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}

		return jsonObject;
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			if (reader.getTagName().equals(IframeEditor.XML_TAG)) {
				this.src = reader.getAttr("src");
			} else if ("Parameters".equals(reader.getTagName())) {
				this.setParameters(ReportXMLUtils.readParameters(reader));
			}
			
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// A blank src writes no Iframe element, so reading the XML back leaves src null.
		if (StringUtils.isNotBlank(src)) {
			writer.startTAG(XML_TAG).attr("src", src)
					.end();
		}
		
		// Goes through getParameters, so a null field is written as an empty array.
		ReportXMLUtils.writeParameters(writer, getParameters());
	}
	
	public boolean equals(Object obj){
		// Compares superclass state, src, and the raw parameters field.
		return obj instanceof IframeEditor
					&& super.equals(obj)
					&& ComparatorUtils.equals(this.src, ((IframeEditor)obj).src)
					&& ComparatorUtils.equals(this.parameters, ((IframeEditor) obj).parameters);
	}
}
