package com.fr.chart;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.painter.AbstractPainter;

/**
 * Several charts in one cell: which is shown, and in how many columns the chart switcher lists
 * them.
 */
public abstract class ChartLayout extends AbstractPainter {

	private static final long serialVersionUID = -1586553780209413564L;

	private int selectedIndex = 0;

	private int columns = 0;

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getColumns() {
		return this.columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * Reads the attributes of the element the subclass is read from.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String tmp;
			if ((tmp = reader.getAttr("selectedIndex")) != null) {
				this.selectedIndex = Integer.parseInt(tmp);
			}
			if ((tmp = reader.getAttr("columns")) != null) {
				this.columns = Integer.parseInt(tmp);
			}
		}
	}

	/**
	 * Adds attributes to the element already opened for the subclass.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.attr("selectedIndex", selectedIndex).attr("columns", columns);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ChartLayout)) {
			return false;
		}
		ChartLayout layout = (ChartLayout) obj;
		return layout.selectedIndex == this.selectedIndex && layout.columns == this.columns;
	}
}
