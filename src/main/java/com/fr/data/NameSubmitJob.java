package com.fr.data;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 带名字的提交任务
 */
public class NameSubmitJob implements XMLable {
	public static final String XML_TAG = "NameSubmitJob";

	private String name;
	private SubmitJob submitJob;

	public NameSubmitJob() {
	}

	public NameSubmitJob(String name, SubmitJob submitJob) {
		this.name = name;
		this.submitJob = submitJob;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SubmitJob getSubmitJob() {
		return submitJob;
	}

	public void setSubmitJob(SubmitJob submitJob) {
		this.submitJob = submitJob;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.name = reader.getAttr("name");
		} else if (reader.isChildNode() && "SubmitJob".equals(reader.getTagName())) {
			this.submitJob = ReportXMLUtils.readSubmitJob(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", name);
		if (submitJob != null) {
			ReportXMLUtils.writeXMLable(writer, submitJob, "SubmitJob");
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof NameSubmitJob
				&& ComparatorUtils.equals(((NameSubmitJob) obj).name, name)
				&& ComparatorUtils.equals(((NameSubmitJob) obj).submitJob, submitJob);
	}

	public Object clone() throws CloneNotSupportedException {
		NameSubmitJob cloned = (NameSubmitJob) super.clone();
		if (submitJob != null) {
			cloned.submitJob = (SubmitJob) submitJob.clone();
		}
		return cloned;
	}

	public String toString() {
		return name + ":" + submitJob;
	}
}
