package com.fr.web.platform;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 管理平台的设置(platform.xml): 谁可以使用平台.
 */
public class PlatformManager extends XMLFileManager {
	public static final String CONTROL_TAG = "PlatformControl";

	private PlatformControl platformControl = new PlatformNoControl();

	public PlatformManager() {
	}

	public String fileName() {
		return "platform.xml";
	}

	public PlatformControl getPlatformControl() {
		return this.platformControl;
	}

	public void setPlatformControl(PlatformControl platformControl) {
		this.platformControl = platformControl == null ? new PlatformNoControl() : platformControl;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && CONTROL_TAG.equals(reader.getTagName())) {
			Object control = ReportXMLUtils.readXMLable(reader);
			if (control instanceof PlatformControl) {
				this.platformControl = (PlatformControl) control;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("PlatformManager");
		ReportXMLUtils.writeXMLable(writer, this.platformControl, CONTROL_TAG);
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		PlatformManager cloned = (PlatformManager) super.clone();
		cloned.platformControl = (PlatformControl) this.platformControl.clone();
		return cloned;
	}
}
