package com.fr.cell;

import com.fr.base.core.BaseCoreUtils;
import com.fr.cell.core.GridColumnMouseHandler;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The column header of a ReportPane: the names A, B, C... of the columns its grid shows, the
 * selected ones marked. GridColumnMouseHandler selects and resizes columns on it.
 */
public class GridColumn extends JComponent {
	private static final long serialVersionUID = 1L;

	static final Color HEADER_COLOR = new Color(0xF2, 0xF2, 0xF2);
	static final Color HEADER_SELECTED_COLOR = new Color(0xC8, 0xD7, 0xEE);
	static final Color HEADER_LINE_COLOR = new Color(0xA0, 0xA0, 0xA0);

	private ReportPane reportPane;

	public GridColumn() {
		setOpaque(true);
		setFont(headerFont());
		GridColumnMouseHandler handler = new GridColumnMouseHandler(this);
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	static Font headerFont() {
		Font font = UIManager.getFont("Label.font");
		return font != null ? font : new Font("Dialog", Font.PLAIN, 12);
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
		return new Dimension(100, fm.getHeight() + 6);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int width = getWidth();
		int height = getHeight();
		g2.setPaint(HEADER_COLOR);
		g2.fillRect(0, 0, width, height);
		if (reportPane == null || reportPane.getEditingReport() == null) {
			return;
		}
		Grid grid = reportPane.getGrid();
		DynamicValueList widthList = ReportHelper.getColumnWidthList(reportPane.getEditingReport());
		GridSelection gs = reportPane.getGridSelection();
		int columnCount = reportPane.getEditingReport().getColumnCount();
		FontMetrics fm = g2.getFontMetrics(getFont());
		g2.setFont(getFont());
		int x = 0;
		for (int i = grid.getHorizontalValue(); x < width; i++) {
			if (!reportPane.isColumnEndless() && i >= columnCount) {
				break;
			}
			int w = widthList.get(i);
			if (w <= 0) {
				continue;
			}
			if (gs.getType() == 0 && isSelected(gs, i)) {
				g2.setPaint(HEADER_SELECTED_COLOR);
				g2.fillRect(x, 0, w, height);
			}
			g2.setPaint(HEADER_LINE_COLOR);
			g2.drawLine(x + w - 1, 0, x + w - 1, height);
			String text = BaseCoreUtils.convertIntToABC(i + 1);
			g2.setPaint(Color.BLACK);
			Graphics2D cg = (Graphics2D) g2.create();
			cg.clip(new Rectangle(x, 0, w, height));
			cg.drawString(text, x + (w - fm.stringWidth(text)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
			cg.dispose();
			x += w;
		}
		g2.setPaint(HEADER_LINE_COLOR);
		g2.drawLine(0, height - 1, width, height - 1);
	}

	private boolean isSelected(GridSelection gs, int column) {
		for (int i = 0; i < gs.getCellRectangleCount(); i++) {
			Rectangle rec = gs.getCellRectangle(i);
			if (column >= rec.x && column < rec.x + rec.width) {
				return true;
			}
		}
		return false;
	}
}
