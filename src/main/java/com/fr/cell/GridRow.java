package com.fr.cell;

import com.fr.cell.core.GridRowMouseHandler;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The row header of a ReportPane: the numbers 1, 2, 3... of the rows its grid shows, the selected
 * ones marked. GridRowMouseHandler selects and resizes rows on it. Its width fits the largest
 * number shown.
 */
public class GridRow extends JComponent {
	private static final long serialVersionUID = 1L;

	private ReportPane reportPane;

	public GridRow() {
		setOpaque(true);
		setFont(GridColumn.headerFont());
		GridRowMouseHandler handler = new GridRowMouseHandler(this);
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	public ReportPane getReportPane() {
		return reportPane;
	}

	public void setReportPane(ReportPane reportPane) {
		this.reportPane = reportPane;
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		FontMetrics fm = getFontMetrics(getFont());
		int last = 1;
		if (reportPane != null) {
			last = reportPane.getGrid().getVerticalValue() + reportPane.getGrid().getVerticalExtent() + 1;
		}
		return new Dimension(Math.max(fm.stringWidth("000"), fm.stringWidth(String.valueOf(last))) + 12, 100);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int width = getWidth();
		int height = getHeight();
		g2.setPaint(GridColumn.HEADER_COLOR);
		g2.fillRect(0, 0, width, height);
		if (reportPane == null || reportPane.getEditingReport() == null) {
			return;
		}
		Grid grid = reportPane.getGrid();
		DynamicValueList heightList = ReportHelper.getRowHeightList(reportPane.getEditingReport());
		GridSelection gs = reportPane.getGridSelection();
		int rowCount = reportPane.getEditingReport().getRowCount();
		FontMetrics fm = g2.getFontMetrics(getFont());
		g2.setFont(getFont());
		int y = 0;
		for (int i = grid.getVerticalValue(); y < height; i++) {
			if (!reportPane.isRowEndless() && i >= rowCount) {
				break;
			}
			int h = heightList.get(i);
			if (h <= 0) {
				continue;
			}
			if (gs.getType() == 0 && isSelected(gs, i)) {
				g2.setPaint(GridColumn.HEADER_SELECTED_COLOR);
				g2.fillRect(0, y, width, h);
			}
			g2.setPaint(GridColumn.HEADER_LINE_COLOR);
			g2.drawLine(0, y + h - 1, width, y + h - 1);
			String text = String.valueOf(i + 1);
			g2.setPaint(Color.BLACK);
			Graphics2D cg = (Graphics2D) g2.create();
			cg.clip(new Rectangle(0, y, width, h));
			cg.drawString(text, (width - fm.stringWidth(text)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
			cg.dispose();
			y += h;
		}
		g2.setPaint(GridColumn.HEADER_LINE_COLOR);
		g2.drawLine(width - 1, 0, width - 1, height);
	}

	private boolean isSelected(GridSelection gs, int row) {
		for (int i = 0; i < gs.getCellRectangleCount(); i++) {
			Rectangle rec = gs.getCellRectangle(i);
			if (row >= rec.y && row < rec.y + rec.height) {
				return true;
			}
		}
		return false;
	}
}
