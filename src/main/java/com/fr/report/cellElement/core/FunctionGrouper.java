package com.fr.report.cellElement.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * The usual grouper of a data column, by divide mode: 0 groups equal values together, 1 lists
 * every record, 2 groups runs of adjacent records with equal values.
 */
public class FunctionGrouper extends RecordGrouper {
	public static final int GROUPING = 0;
	public static final int LIST = 1;
	public static final int CONTINUUM = 2;

	private int divideMode = GROUPING;
	private boolean custom = false;

	public int getDivideMode() {
		return divideMode;
	}

	public void setDivideMode(int divideMode) {
		this.divideMode = divideMode;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public Group[] group(TableData data, int columnIndex, int[] rows, Calculator cal) {
		if (divideMode == LIST) {
			return super.group(data, columnIndex, rows, cal);
		}
		if (divideMode == CONTINUUM) {
			rows = allRowsIfNull(data, rows);
			List groups = new ArrayList();
			Object last = null;
			IntList current = null;
			for (int i = 0; i < rows.length; i++) {
				Object value = valueAt(data, rows[i], columnIndex);
				if (current == null || !ComparatorUtils.equals(last, value)) {
					if (current != null) {
						groups.add(new Group(last, current.toArray()));
					}
					current = new IntList();
					last = value;
				}
				current.add(rows[i]);
			}
			if (current != null) {
				groups.add(new Group(last, current.toArray()));
			}
			return (Group[]) groups.toArray(new Group[groups.size()]);
		}
		return new MonoGrouper().group(data, columnIndex, rows, cal);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			String attr;
			if ((attr = reader.getAttr("divideMode")) != null) {
				this.divideMode = Integer.parseInt(attr);
			}
			if ((attr = reader.getAttr("custom")) != null) {
				this.custom = Boolean.valueOf(attr).booleanValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attr").attr("divideMode", divideMode);
		if (custom) {
			writer.attr("custom", custom);
		}
		writer.end();
	}
}
