package com.fr.data.core.define;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;

import java.util.logging.Level;

/**
 * A summarised column of a data set: one chart series, named by its custom name.
 */
public class ChartSummaryColumn implements XMLable {

	private static final long serialVersionUID = -6029713867350263158L;

	public static final String XML_TAG = "ChartSummaryColumn";

	private String name;

	private String customName;

	private DataFunction function = new NoneFunction();

	public ChartSummaryColumn() {
	}

	public ChartSummaryColumn(String name, String customName, DataFunction function) {
		this.name = name;
		this.customName = customName;
		this.function = function;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The series name shown; the column name when none is set.
	 */
	public String getCustomName() {
		return customName == null ? name : customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public DataFunction getFunction() {
		return function;
	}

	public void setFunction(DataFunction function) {
		this.function = function;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String tmp;
			if ((tmp = reader.getAttr("name")) != null) {
				this.name = tmp;
			}
			if ((tmp = reader.getAttr("customName")) != null) {
				this.customName = tmp;
			}
			if ((tmp = reader.getAttr("function")) != null) {
				this.function = createFunction(tmp);
			}
		}
	}

	static DataFunction createFunction(String className) {
		try {
			return (DataFunction) FRCoreContext.classForName(className).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return new NoneFunction();
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", name).attr("customName", customName);
		if (function != null) {
			writer.attr("function", function.getClass().getName());
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ChartSummaryColumn)) {
			return false;
		}
		ChartSummaryColumn c = (ChartSummaryColumn) obj;
		return Equals.equals(c.name, name) && Equals.equals(c.customName, customName)
				&& Equals.equals(c.function == null ? null : c.function.getClass(), function == null ? null : function.getClass());
	}
}
