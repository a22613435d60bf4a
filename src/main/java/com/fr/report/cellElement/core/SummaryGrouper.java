package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.util.function.DataFunction;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Summarises all the records into one group whose value is the function (sum, count...) of
 * their values; without a function the value is the array of the values.
 */
public class SummaryGrouper extends RecordGrouper {
	private DataFunction function;

	public DataFunction getFunction() {
		return function;
	}

	public void setFunction(DataFunction function) {
		this.function = function;
	}

	public Group[] group(TableData data, int columnIndex, int[] rows, Calculator cal) {
		rows = allRowsIfNull(data, rows);
		Object value;
		if (function == null) {
			List values = new ArrayList();
			for (int i = 0; i < rows.length; i++) {
				values.add(valueAt(data, rows[i], columnIndex));
			}
			value = new FArray(values);
		} else {
			DataFunction fn = function;
			try {
				fn = (DataFunction) function.clone();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			fn.reset();
			for (int i = 0; i < rows.length; i++) {
				fn.addData(valueAt(data, rows[i], columnIndex));
			}
			value = fn.getResult();
		}
		return new Group[]{new Group(value, rows)};
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "FN".equals(reader.getTagName())) {
			String attr;
			if ((attr = reader.getAttr("class")) != null) {
				try {
					this.function = (DataFunction) FRCoreContext.classForName(attr).newInstance();
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (function != null) {
			writer.startTAG("FN").attr("class", function.getClass().getName()).end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		SummaryGrouper cloned = (SummaryGrouper) super.clone();
		if (function != null) {
			try {
				cloned.function = (DataFunction) function.clone();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return cloned;
	}
}
