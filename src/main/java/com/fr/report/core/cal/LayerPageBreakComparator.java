package com.fr.report.core.cal;

import java.util.Comparator;

/**
 * Orders the page-break rows of a LayerPageSE ascending.
 */
public class LayerPageBreakComparator implements Comparator {
	private LayerPageReport.LayerPageSE se;

	public LayerPageBreakComparator(LayerPageReport.LayerPageSE se) {
		this.se = se;
	}

	public int compare(Object o1, Object o2) {
		int i1 = ((Integer) o1).intValue();
		int i2 = ((Integer) o2).intValue();
		return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
	}
}
