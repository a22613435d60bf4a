package com.fr.cell;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * The piece where the column header and the row header of a ReportPane meet.
 */
public class GridCorner extends JComponent {
	private static final long serialVersionUID = 1L;

	private ReportPane reportPane;

	public GridCorner() {
		setOpaque(true);
	}

	public ReportPane getReportPane() {
		return reportPane;
	}

	public void setReportPane(ReportPane reportPane) {
		this.reportPane = reportPane;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int width = getWidth();
		int height = getHeight();
		g2.setPaint(GridColumn.HEADER_COLOR);
		g2.fillRect(0, 0, width, height);
		g2.setPaint(GridColumn.HEADER_LINE_COLOR);
		g2.drawLine(width - 1, 0, width - 1, height);
		g2.drawLine(0, height - 1, width, height - 1);
	}
}
