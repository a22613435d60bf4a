package com.fr.report.js;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.Serializable;
import java.util.Arrays;

/**
 * JavaScript的基类, 持有参数.
 */
public abstract class AbstractJavaScript implements JavaScript, Serializable {
	protected Parameter[] parameters = new Parameter[0];

	public Parameter[] getParameters() {
		return this.parameters;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
			this.setParameters(ReportXMLUtils.readParameters(reader));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		ReportXMLUtils.writeParameters(writer, this.parameters);
	}

	public boolean equals(Object o) {
		return o instanceof AbstractJavaScript
				&& Arrays.equals(this.parameters, ((AbstractJavaScript) o).parameters);
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractJavaScript cloned = (AbstractJavaScript) super.clone();
		if (this.parameters != null) {
			cloned.parameters = new Parameter[this.parameters.length];
			for (int i = 0; i < this.parameters.length; i++) {
				cloned.parameters[i] = this.parameters[i] == null ? null : (Parameter) this.parameters[i].clone();
			}
		}
		return cloned;
	}
}
