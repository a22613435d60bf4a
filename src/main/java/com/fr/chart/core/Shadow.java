/*
 * Paints a gray-to-white gradient strip just right of a shape's bounding box, and stores that
 * shape and an offset in XML. paint moves the graphics origin to the box's top-left corner and
 * fills a strip whose width is the offset plus a base width of 3. It then moves back and restores
 * the earlier paint, so callers get the Graphics2D state they passed in. equals compares the
 * shapes through Equals and the offsets exactly.
 */
package com.fr.chart.core;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * 阴影。
 */
public class Shadow implements Cloneable, Serializable {

	private static final long serialVersionUID = 316720726448090470L;
	//标签。
	public static final String XML_TAG = "Shadow";
	//形状。
	private Shape shape;
	//偏移量。
	private float offset = 0;
		
	public Shadow(Shape shape){
		this.shape = shape;
	}
	
	/**
	 * 绘制形状。
	 * @param g 画笔
	 */
	public void paint(Graphics g){
		// A shadow without a shape draws nothing and leaves the graphics untouched.
		if(shape == null){
			return ;
		}
		Graphics2D g2 = (Graphics2D)g;
		Paint rawPaint = g2.getPaint();
		Rectangle2D rect2D = shape.getBounds2D(); 
		g2.translate(rect2D.getX(), rect2D.getY());
		//阴影的基础宽度
		float watermarkWidth = 3;		
		
		g2.setPaint(
				new GradientPaint( 
						//渐变的开始位置
						(float) rect2D.getWidth(), 0, 
						new Color(120, 120, 120), 
						//渐变的结束位置
						(float) (rect2D.getWidth()) + offset + watermarkWidth , 0,
						Color.WHITE
				)
				
		);
		// In the shifted space the strip starts at the box width; e.g. a box at (10, 20), 50 wide,
		// with offset 2 is shaded from x 60 to 65 on the page, fading to white over those 5 units.
		g2.fill(new java.awt.geom.Rectangle2D.Double(
				rect2D.getWidth(), 0, 
				offset + watermarkWidth, 
				rect2D.getHeight()));
		g2.translate(-rect2D.getX(), -rect2D.getY());
		g2.setPaint(rawPaint);
	}
	
	/**
	 * 设置形状。
	 * @param shape  形状
	 */
	public void setShape(Shape shape){
		this.shape = shape;
	}
	
	/**
	 * 获得形状。
	 * @return 形状
	 */
	public Shape getShape(){
		return this.shape;
	}
	
	/**
	 * 设置偏移量。
	 * @param offset 偏移量
	 */
	public void setOffset(float offset) {
		this.offset = offset;
	}

	/**
	 * 获得偏移量。
	 * @return 偏移量
	 */
	public float getOffset() {
		return offset;
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof Shadow)){
			return false;
		}
		Shadow thatShadow = (Shadow)obj;
		if(!Equals.euqalsShape(thatShadow.shape, shape)){
			return false;
		}
		if(thatShadow.offset!=offset)
			return false;
		return true;
	}
	
	/**
	 * 读取xml信息。
	 * @param reader  xml reader
	 */
	public void readXML(XMLableReader reader){
		// Each child node is read as a shape first; an Attr node also sets the offset, and a
		// missing offset attribute keeps the current value.
		if(reader.isChildNode()){
			shape = ReportXMLUtils
				.readShape(reader);
			if (reader.getTagName().equals("Attr")){
				String attr = reader.getAttr("offset");
				if(attr!=null)
					offset = Float.parseFloat(attr);
			}
		}
	}
	
	/**
	 * 写xml信息。
	 * @param writer  xml writer
	 */
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG(XML_TAG);
		// The offset is written before the shape, and a null shape is left out of the output.
		writer.startTAG("Attr").attr("offset", offset).end();
		if(getShape() != null){
			ReportXMLUtils.writeShape(writer, getShape());
		}
		writer.end();
	}

}
