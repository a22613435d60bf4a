package com.fr.report.write;

import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.Report;
import com.fr.report.TableDataSource;

import java.util.Map;

/**
 * The <code>ClassSubmiter</code> submits using Java Class.
 */
public class ClassSubmiter extends AbstractSubmiter {
	/** The Submiter Java class name. */
	private String className;

	/**
	 * Construction
	 */
	public ClassSubmiter() {
    }

	/**
	 * Construction
	 *
	 * @param className The Java class name
	 */
	public ClassSubmiter(String className) {
		setClassName(className);
	}

	/**
	 * Return the Java class name.
	 *
	 * @return The Java class name
	 */
	public String getClassName() {
		return this.className;
	}

	/**
	 * Set the Java class name.
	 *
	 * @param className The Java class name.
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Run.
	 *
	 * @param report Report
	 * @param tds The table data source
	 * @param map The 数据Map
	 *
	 * @throws Exception 运行时发出异常
	 */
	public void execute(Report report, TableDataSource tds, Map map) throws Exception {
		// A false condition returns before the class is loaded. Otherwise a new instance is made
		// on every run. It needs an accessible no-argument constructor and must implement
		// Submiter, or the cast fails.
		try {
			super.execute(report, tds, map);
		} catch (MismatchException me) {
			// the submiter's condition is non-compliance
			return;
		}
		
		((Submiter)FRCoreContext.classForName(getClassName()).newInstance()).execute(report, tds, map);
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		// A Class tag without a className attribute keeps the current class name.
		if (reader.isChildNode() && reader.getTagName().equals("Class")) {
			String className;
			if ((className = reader.getAttr("className")) != null) {
				setClassName(className);
			}
		}
	}

    public void writeXML(XMLPrintWriter writer) {
        // The Class tag is written before the Condition. readXML accepts the two child tags in
        // either order.
        writer.startTAG("Class").attr("className", getClassName()).end();
        super.writeXML(writer);
    }
}
