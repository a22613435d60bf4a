package com.fr.cell.core;

import com.fr.cell.ReportPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollBar;

/**
 * Lays out a ReportPane: the corner at the top left, the column header right of it, the row
 * header under it, the grid in the middle, the vertical scroll bar at the right and the
 * horizontal one at the bottom. The constraints are the names "GridCorner", "GridColumn",
 * "GridRow", "Grid", "VerScrollBar" and "HorScrollBar". Headers and scroll bars the pane hides
 * take no room.
 */
public class RGridLayout implements LayoutManager2 {
	public static final String GRID_CORNER = "GridCorner";
	public static final String GRID_COLUMN = "GridColumn";
	public static final String GRID_ROW = "GridRow";
	public static final String GRID = "Grid";
	public static final String VER_SCROLL_BAR = "VerScrollBar";
	public static final String HOR_SCROLL_BAR = "HorScrollBar";

	private Map componentMap = new HashMap();

	public void addLayoutComponent(String name, Component comp) {
		if (!GRID_CORNER.equals(name) && !GRID_COLUMN.equals(name) && !GRID_ROW.equals(name) && !GRID.equals(name)
				&& !VER_SCROLL_BAR.equals(name) && !HOR_SCROLL_BAR.equals(name)) {
			throw new IllegalArgumentException("Unknown constraint: " + name);
		}
		componentMap.put(name, comp);
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof String) {
			addLayoutComponent((String) constraints, comp);
		}
	}

	public void removeLayoutComponent(Component comp) {
		componentMap.values().remove(comp);
	}

	private Component get(String name) {
		return (Component) componentMap.get(name);
	}

	private Dimension preferred(String name) {
		Component c = get(name);
		return c == null ? new Dimension(0, 0) : c.getPreferredSize();
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		Dimension column = preferred(GRID_COLUMN);
		Dimension row = preferred(GRID_ROW);
		Dimension grid = preferred(GRID);
		Dimension ver = preferred(VER_SCROLL_BAR);
		Dimension hor = preferred(HOR_SCROLL_BAR);
		return new Dimension(insets.left + insets.right + row.width + Math.max(grid.width, column.width) + ver.width,
				insets.top + insets.bottom + column.height + Math.max(grid.height, row.height) + hor.height);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	public void layoutContainer(Container parent) {
		ReportPane reportPane = parent instanceof ReportPane ? (ReportPane) parent : null;
		boolean columnHeaderVisible = reportPane == null || reportPane.isColumnHeaderVisible();
		boolean rowHeaderVisible = reportPane == null || reportPane.isRowHeaderVisible();
		boolean verVisible = reportPane == null || reportPane.isVerticalScrollBarVisible();
		boolean horVisible = reportPane == null || reportPane.isHorizontalScrollBarVisible();

		Insets insets = parent.getInsets();
		int x = insets.left;
		int y = insets.top;
		int width = Math.max(0, parent.getWidth() - insets.left - insets.right);
		int height = Math.max(0, parent.getHeight() - insets.top - insets.bottom);

		int headerHeight = columnHeaderVisible ? preferred(GRID_COLUMN).height : 0;
		int headerWidth = rowHeaderVisible ? preferred(GRID_ROW).width : 0;
		int verWidth = verVisible ? preferred(VER_SCROLL_BAR).width : 0;
		int horHeight = horVisible ? preferred(HOR_SCROLL_BAR).height : 0;
		int gridWidth = Math.max(0, width - headerWidth - verWidth);
		int gridHeight = Math.max(0, height - headerHeight - horHeight);

		place(GRID_CORNER, columnHeaderVisible && rowHeaderVisible, x, y, headerWidth, headerHeight);
		place(GRID_COLUMN, columnHeaderVisible, x + headerWidth, y, gridWidth, headerHeight);
		place(GRID_ROW, rowHeaderVisible, x, y + headerHeight, headerWidth, gridHeight);
		place(GRID, true, x + headerWidth, y + headerHeight, gridWidth, gridHeight);
		place(VER_SCROLL_BAR, verVisible, x + headerWidth + gridWidth, y, verWidth, headerHeight + gridHeight);
		place(HOR_SCROLL_BAR, horVisible, x, y + headerHeight + gridHeight, headerWidth + gridWidth, horHeight);

		if (reportPane != null) {
			adjust(reportPane.getVerticalScrollBar());
			adjust(reportPane.getHorizontalScrollBar());
		}
	}

	private void place(String name, boolean visible, int x, int y, int width, int height) {
		Component c = get(name);
		if (c == null) {
			return;
		}
		c.setVisible(visible);
		c.setBounds(x, y, visible ? width : 0, visible ? height : 0);
	}

	private void adjust(JScrollBar bar) {
		if (bar instanceof DynamicScrollBar) {
			((DynamicScrollBar) bar).adjustValues();
		}
	}
}
