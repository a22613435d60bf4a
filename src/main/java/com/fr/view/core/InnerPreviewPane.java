/*
 * Shows one report page as a print preview inside a scroll pane and draws the guides for adjusting
 * its margins. `print` stores the page and re-lays out the parent; `paintComponent` then centres
 * the page horizontally 8 pixels below the top and draws it through `PagePainter`. Outside code
 * updates the margin and drag state through the setters, and the paint pass reads that state to
 * draw margin lines, handles, column markers and the current drag guide. The `Scrollable` methods
 * size scrolling steps from the visible area and let the panel stretch to fill a viewport that is
 * larger than the page.
 */
package com.fr.view.core;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.painter.PagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class InnerPreviewPane extends JPanel implements Scrollable
{
	/**
	 * Page being previewed; while it is null, painting stops after the superclass call and the
	 * preferred size falls back to a fixed paper size.
	 */
	private ReportPage reportPage; 
	
	private boolean adjustMargin = false;        //调整页面的边界
	private int dragType = DEFAULT;
	/**
	 * Position in page coordinates where the drag guide is drawn; it is a y value for top or
	 * bottom margin drags and an x value otherwise.
	 */
	private int dragXY = -1;   				     //拖动的时候标志X,Y轴的位置
	private int columnIndex = -1;               //当前列,当没有在列线上的时候为-1
	
	/**
	 * Codes for dragType: MARGIN_LEFT, MARGIN_RIGHT and COLUMN draw a vertical guide at dragXY,
	 * MARGIN_TOP and MARGIN_BOTTOM draw a horizontal one, and DEFAULT draws none.
	 */
	public static int    DEFAULT       = 0;
	public static int    MARGIN_TOP    = 1;
	public static int    MARGIN_LEFT   = 2;
	public static int    MARGIN_BOTTOM = 3;
	public static int    MARGIN_RIGHT  = 4;
	public static int    COLUMN        = 5;
	
	public InnerPreviewPane()
	{
		setBackground(new Color(128,128,128));
		setOpaque(false);
	}
	
	public boolean isAdjustMargin() 
	{
		return adjustMargin;
	}
	
	public void setAdjustMargin(boolean adjustMargin) 
	{
		this.adjustMargin = adjustMargin;
	}

	public int getDragType() 
	{
		return dragType;
	}
	
	public void setDragType(int dragType) 
	{
		this.dragType = dragType;
	}
	
	public int getDragXY() 
	{
		return dragXY;
	}
	
	public void setDragXY(int dragXY) 
	{
		this.dragXY = dragXY;
	}
	
	public int getColumnIndex() 
	{
		return columnIndex;
	}
	
	public void setColumnIndex(int columnIndex) 
	{
		this.columnIndex = columnIndex;
	}
	
	/**
	 * Requires a parent. Validating and laying out the parent first applies the new page's
	 * preferred size, and only then is a repaint requested within 10 ms.
	 */
	public void print(ReportPage reportPage)
	{
		this.reportPage = reportPage;
		getParent().validate();
		getParent().doLayout();
		repaint(10);
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		if (reportPage == null)
		{
			return;
		}
		Graphics2D g2d = ((Graphics2D) g);
		Dimension dim = getSize();
		ReportSettings reportSettings = reportPage.getReportSettings();
		
		int pageWidth   = reportPage.getPageWidth(); 
		int pageHeight  = reportPage.getPageHeight();
		int marginTop    = reportPage.getMarginTop();
		int marginLeft   = reportPage.getMarginLeft();
		int marginBottom = reportPage.getMarginBottom();
		int marginRight  = reportPage.getMarginRight();
		
		// Centres the page horizontally and leaves an 8 pixel top gap; for example, a 900 wide
		// panel and an 800 wide page shift drawing right by 50.
		g2d.translate((dim.getWidth() - pageWidth) / 2.0d, 8);
		
		 Report report = reportPage.getSourceReport();
		
		 double scaleX = 0d, scaleY = 0d;
		 int width = 0, height = 0;
		 
		 //判断孤页，如果孤页表尺过大，就剪掉空余部分
		if (reportSettings.isLonelyPage())
		{
			DynamicValueList columnWidthItemList = ReportHelper.getColumnWidthList(report);
			DynamicValueList rowHeightItemList = ReportHelper.getRowHeightList(report);
			int colCount = report.getColumnCount();
			int rowCount = report.getRowCount();
			for(int i = 0; i < colCount; i++) 
				width += columnWidthItemList.get(i);
			for(int j = 0; j < rowCount; j++) 
				height += rowHeightItemList.get(j);
			
			// A ratio below 1 means the content plus margins is larger than the page, so the page
			// is scaled down to fit. Example: pageWidth 800, columns summing to 1000 and margins
			// of 50 each give 800/1100 ≈ 0.73.
			double promptX = (double) pageWidth / (width + marginLeft + marginRight); 
			double promptY = (double) pageHeight / (height +  marginTop + marginBottom); 
			
			// Scaling is capped at 1 so small content is never enlarged. The white sheet then
			// spans the full page when unscaled, or the content-plus-margin extent when shrunk,
			// which the scale maps back to the page size.
			scaleX = promptX < 1 ? promptX : 1d;
			scaleY = promptY < 1 ? promptY : 1d;
			g2d.scale(scaleX, scaleY);
			ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, 
														 scaleX == 1 ? pageWidth : (width + marginLeft + marginRight),  
														 scaleY == 1 ? pageHeight : (height + marginTop + marginBottom)));
		}
		
		// Runs after the lonely-page scale has been applied to g2d, so the page content is drawn
		// at the same reduced size as its white sheet.
		PagePainter painter = new PagePainter(
				   reportPage,
				   g2d,
				   false
				   );
		painter.convert();	
		
		g2d.setPaint(UIManager.getColor("controlDkShadow"));
		
		// The border uses the same extent as the white sheet, so it matches the sheet's edges in
		// both the scaled and unscaled cases.
		if (reportSettings.isLonelyPage())
		{
			GraphHelper.drawRect(g2d, 0d, 0d, scaleX == 1 ? pageWidth : (width + marginLeft + marginRight),  
					 				  scaleY == 1 ? pageHeight : (height + marginTop + marginBottom));
		}
		else
		{
			GraphHelper.drawRect(g2d, 0d, 0d, pageWidth, pageHeight);
		}
		
		if (isAdjustMargin())
		{
			g2d.setPaint(Color.DARK_GRAY);
			// Each handle is 2*1.5+1 = 4 units thick and len = 8 units long; handles are centred
			// on a margin line and placed at both ends of it.
			double delta = 1.5;
			GraphHelper.drawLine(g2d, 0, marginTop, pageWidth, marginTop, 7);
			GraphHelper.drawLine(g2d, 0, pageHeight - marginBottom, pageWidth, pageHeight - marginBottom, 7);
			GraphHelper.drawLine(g2d, marginLeft, 0, marginLeft, pageHeight, 7);
			GraphHelper.drawLine(g2d, pageWidth - marginRight, 0, pageWidth - marginRight, pageHeight, 7);

			g2d.setPaint(Color.BLACK);
			double len = 8d;
			//Left Top
			GraphHelper.fillRect(g2d, 0, marginTop - delta, len, 2 * delta + 1);
			GraphHelper.fillRect(g2d, pageWidth - len, marginTop - delta, len, 2 * delta + 1);
			GraphHelper.fillRect(g2d, marginLeft - delta, 0, 2 * delta + 1, len);
			GraphHelper.fillRect(g2d, marginLeft - delta, pageHeight - len, 2 * delta + 1, len);
			GraphHelper.fillRect(g2d, 0, pageHeight - marginBottom - delta, len, 2 * delta + 1);
			GraphHelper.fillRect(g2d, pageWidth - len, pageHeight - marginBottom - delta, len, 2 * delta + 1);
			GraphHelper.fillRect(g2d, pageWidth - marginRight - delta, 0, 2 * delta + 1, len);
			GraphHelper.fillRect(g2d, pageWidth - marginRight - delta, pageHeight - len, 2 * delta + 1, len);
			
			
			// Column markers are running sums that start at the left margin; for example,
			// marginLeft 50 with column widths 100 and 120 puts markers at 150 and 270, each with
			// a tick 12 units long.
			int columnMarginLeft = marginLeft;

			for(int i = 0; i < reportPage.getColumnCount(); i++)
			{
				columnMarginLeft += reportPage.getColumnWidth(i); 
				GraphHelper.fillRect(g2d, columnMarginLeft - delta, 0, 2 * delta + 1, len);
				GraphHelper.drawLine(g2d, columnMarginLeft, 0, columnMarginLeft,  len * 3 / 2);
			}						
			
			// The drag guide is drawn only while margin adjustment is on, because this block sits
			// inside that branch.
			if (getDragType() != DEFAULT)
			{				
				g2d.setPaint(Color.DARK_GRAY);				
				if (dragType == MARGIN_LEFT || dragType == MARGIN_RIGHT || dragType == COLUMN)
				{
					GraphHelper.drawLine(g2d, getDragXY(), 0, getDragXY(), pageHeight, 7);
				} else if (dragType == MARGIN_TOP || dragType == MARGIN_BOTTOM){
					GraphHelper.drawLine(g2d, 0, getDragXY(), pageWidth, getDragXY(), 7);
				}
			}
		}
	}
	
	/**
	 *	Returns the preferred size of this component.
	 */
	public Dimension getPreferredSize() 
	{
		// With no page set, the cast truncates each A4 dimension before the multiplication by 96.
		if (reportPage == null) 
		{
			return new Dimension((int) PaperSize.PAPERSIZE_A4.getWidth() * 96, (int) PaperSize.PAPERSIZE_A4.getHeight() * 96);
		} else {
			// The extra 16 covers the 8 pixel top offset used in painting plus an equal gap below
			// the page.
			return new Dimension(reportPage.getPageWidth(), reportPage.getPageHeight() + 16);
		}
	}
	
	/** 
	 * Returns the preferred size of the viewport if this component is in a JScrollPane.
	 */
	public Dimension getPreferredScrollableViewportSize() 
	{
		return getPreferredSize();
	}

	/** 
	 * Returns the amount for a one-unit increment.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) 
	{
		// One unit is a tenth of the visible extent; for example, a 600 pixel tall view scrolls 60
		// pixels per step.
		switch (orientation)
		{
			case SwingConstants.HORIZONTAL:
				return visibleRect.width / 10;
			case SwingConstants.VERTICAL:
				return visibleRect.height / 10;
			default: throw new IllegalArgumentException("Invalid orientation: "+ orientation);
		}
	}
	
	/** 
	 * Returns the amount for the block increment.
	 */	
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) 
	{
		
		switch (orientation)
		{
			case SwingConstants.HORIZONTAL:
				return visibleRect.width;
			case SwingConstants.VERTICAL:
				return visibleRect.height;
			default: throw new IllegalArgumentException("Invalid orientation: "+ orientation);
		}
	}
	
	/** 
	 * Returns true when the viewport is wider than the preferred width,
	 * so that the component stretches to the viewport width.
	 */	
	public boolean getScrollableTracksViewportWidth() 
	{
		// The panel stretches to the viewport only when the viewport is wider than the page;
		// otherwise horizontal scrolling takes over.
		return (getParent() instanceof JViewport) && (getParent().getWidth() > getPreferredSize().width);
	}

	/** 
	 * Returns true when the viewport is taller than the preferred height,
	 * so that the component stretches to the viewport height.
	 */		
	public boolean getScrollableTracksViewportHeight() 
	{
		return (getParent() instanceof JViewport) && (getParent().getHeight() > getPreferredSize().height); 
	}
}
