package com.fr.cell.core;

import com.fr.cell.Grid;
import com.fr.cell.ReportPane;
import com.fr.report.Report;
import com.fr.report.core.ReportHelper;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * A scroll bar of the grid, counted in columns (horizontal) or rows (vertical): its value is the
 * first column or row shown, its extent the number shown whole. Where the pane's columns or rows
 * grow without end, its maximum grows with the value, so it scrolls as far as one likes;
 * otherwise it ends at the report's last column or row.
 */
public class DynamicScrollBar extends JScrollBar {
	private static final long serialVersionUID = 1L;

	private ReportPane reportPane;

	public DynamicScrollBar(int orientation, ReportPane reportPane) {
		super(orientation, 0, 1, 0, 1);
		this.reportPane = reportPane;
		setUnitIncrement(1);
		addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				DynamicScrollBar.this.reportPane.revalidate();
				DynamicScrollBar.this.reportPane.repaint();
			}
		});
	}

	/**
	 * Sets the first column or row shown (0 or more), and fits the extent and the maximum to it.
	 */
	public void setValue(int value) {
		value = Math.max(0, value);
		Grid grid = reportPane.getGrid();
		Report report = reportPane.getEditingReport();
		boolean vertical = getOrientation() == VERTICAL;
		int pixels = grid == null ? 0 : (vertical ? grid.getHeight() : grid.getWidth());
		int count = report == null ? 0 : (vertical ? report.getRowCount() : report.getColumnCount());
		boolean endless = vertical ? reportPane.isRowEndless() : reportPane.isColumnEndless();
		if (!endless) {
			int lastStart = Math.max(0, count - 1);
			value = Math.min(value, lastStart);
		}
		int extent = GridUtils.getFullyVisibleCount(vertical ? ReportHelper.getRowHeightList(report)
				: ReportHelper.getColumnWidthList(report), value, pixels);
		int max;
		if (endless) {
			max = Math.max(count, value + extent) + extent;
		} else {
			max = Math.max(count, value + extent);
		}
		getModel().setRangeProperties(value, extent, 0, max, getValueIsAdjusting());
	}

	/**
	 * A block is what is shown.
	 */
	public int getBlockIncrement(int direction) {
		return Math.max(1, getVisibleAmount());
	}

	/**
	 * Fits the extent and maximum to the grid's size and the report, keeping the value.
	 */
	public void adjustValues() {
		setValue(getValue());
	}
}
