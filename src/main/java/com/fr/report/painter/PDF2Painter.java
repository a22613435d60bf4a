/*
 * Paints a report page like PagePainter but leaves out the header, footer and floating elements.
 * Cell content is drawn only when the cell value is an Image or a ResultSubReport, while cell
 * backgrounds and borders still come from the inherited prepareCell.
 */
package com.fr.report.painter;

import com.fr.report.CellElement;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.core.DynamicValueList;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Iterator;

public class PDF2Painter extends PagePainter {
    
    public PDF2Painter(ReportPage rp, Graphics2D g2d, boolean isPrint) {
         super(rp, g2d, isPrint);
    }
    
    protected void prepareHF(int contentWidth, ReportSettings reportSettings) {
        //不作hf html的处理
    }  
    
    protected void paintCellContent(CellGUIAttr cellGUIAttr,
            boolean isPrint,
            CellElement ce,
            Rectangle cellPaintRect,
            Rectangle cellClipRect) {
        //只绘制图片和子报表
        if(ce.getValue() instanceof Image || ce.getValue() instanceof ResultSubReport){
        	// The filter tests ce.getValue(), but the inherited method paints getCellOriValue()
        	// whenever that is non-null.
        	super.paintCellContent(cellGUIAttr,isPrint, ce, cellPaintRect, cellClipRect);
        }
    }
    
    public void prepareFloat(Iterator iterator,
    		DynamicValueList colWidthList,
    		DynamicValueList rowHeightList) {
    	//不绘制悬浮元素
    }
}
