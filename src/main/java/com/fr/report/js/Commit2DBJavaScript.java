/*
 * Produces a JavaScript call that asks the page's form to commit a database manipulation, passing
 * the manipulation as a quoted XML string and an optional callback as the body of the response
 * handler. Each XML string produced is also added to a set kept on the session under ISSUED.
 * readXML and writeXML persist the manipulation and write the callback as a JavaScript child
 * element. clone copies both the manipulation and the callback.
 */
package com.fr.report.js;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.DBManipulation;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Commit2DBJavaScript extends AbstractJavaScript implements CallBackable{
	/**
	 * The session attribute holding the operations sent to the session's pages, the only ones
	 * that write_dbcommit runs.
	 */
	public static final String ISSUED = "Commit2DBJavaScript.issued";

	private DBManipulation dbManipulation;
	private JavaScript callBack;
	
	public Commit2DBJavaScript() {
	}

	public DBManipulation getDBManipulation() {
		return dbManipulation;
	}

	public void setDBManipulation(DBManipulation dbManipulation) {
		this.dbManipulation = dbManipulation;
	}


	public JavaScript getCallBack() {
		return this.callBack;
	}
	
	public void setCallBack(JavaScript js){
		this.callBack = js;
	}

	/**
	 * The result looks like this.options.form.dbCommit({xmlconf:"<quoted
	 * XML>",callback:function(res) {<callback JS>}}). With a null repository or no session, no set
	 * is updated but the script is still returned.
	 */
	public String createJS(Repository reposity) {
		StringBuffer jsForDBCommit = new StringBuffer();
		String xmlconf = BaseXMLUtils.writeXMLableAsString(this.dbManipulation);
		SessionIDInfor sessionIDInfor = reposity == null ? null : reposity.getSessionIDInfor();
		if (sessionIDInfor != null) {
			// Locking on the session object makes the check-and-create of the set happen once, so
			// concurrent calls add to one shared set; the set is also synchronized for code that
			// reads it outside this lock.
			synchronized (sessionIDInfor) {
				if (sessionIDInfor.getAttribute(ISSUED) == null) {
					sessionIDInfor.setAttribute(ISSUED, Collections.synchronizedSet(new HashSet()));
				}
				((Set) sessionIDInfor.getAttribute(ISSUED)).add(xmlconf);
			}
		}
		jsForDBCommit.append("this.options.form.dbCommit({xmlconf:")
					.append(JSONObject.quote(xmlconf))
					.append(",")
					.append("callback:function(res) {")
					.append(this.callBack != null ? this.callBack.createJS(reposity) : "")
					.append("}")
					.append("})");
		
		return jsForDBCommit.toString();
	}

	/**
	 * An unset manipulation prints as the empty string.
	 */
	public String toString() {
		return this.dbManipulation == null ? "" : this.dbManipulation.toString();
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (this.dbManipulation != null) {
			this.dbManipulation.writeXML(writer);
		}
		if(this.callBack != null){
			ReportXMLUtils.writeXMLable(writer, this.callBack, "JavaScript");
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isAttr()) {
			// The attribute pass creates a fresh manipulation, and every later child that is not
			// JavaScript is handed to it, so that pass must come before those children.
			this.dbManipulation = new DBManipulation();
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if("JavaScript".equals(tagName)){
				JavaScript js = ReportXMLUtils.readJavaScript(reader);
				this.setCallBack(js);
			}else{
				dbManipulation.readXML(reader);
			}
		}
	}

	public boolean equals(Object o) {
		return ((o instanceof Commit2DBJavaScript)) && (super.equals(o))
			&& (ComparatorUtils.equals(((Commit2DBJavaScript) o).callBack, this.callBack))
			&& (ComparatorUtils.equals(((Commit2DBJavaScript) o).dbManipulation, this.dbManipulation));
	}

	/**
	 * Both the manipulation and the callback are cloned so the copy can be edited independently.
	 */
	public Object clone() throws CloneNotSupportedException {
		Commit2DBJavaScript s = (Commit2DBJavaScript) super.clone();
		if (this.dbManipulation != null) {
			s.dbManipulation = ((DBManipulation) this.dbManipulation.clone());
		}
		if(this.callBack != null){
			s.callBack = (JavaScript) this.callBack.clone();
		}
		return s;
	}

}
