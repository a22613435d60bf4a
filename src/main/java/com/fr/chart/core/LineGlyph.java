/*
 * A single straight line drawn as a chart glyph, with its own style, color and alpha. draw paints
 * the line through GraphHelper and then restores the graphics' composite and paint. writeXML emits
 * a LineGlyph element holding a Line child with the four coordinates and an Attr child with color,
 * style and alpha. readXML is called once per child element and reads those same two children
 * back.
 */
package com.fr.chart.core;

import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.SoloGlyph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;

public class LineGlyph extends SoloGlyph {
	private static final long serialVersionUID = -8730002316936686988L;

	public static final String XML_TAG = "LineGlyph";

	/**
	 * May be null; draw then paints nothing and writeXML leaves out the Line element.
	 */
	private Line2D line;

	/**
	 * Passed unchanged to GraphHelper.drawLine as its style argument.
	 */
	private int lineStyle = 1;

	private Color lineColor = Color.black;

	/**
	 * Opacity for SRC_OVER drawing, where 1 is fully opaque. AlphaComposite.getInstance rejects
	 * values outside 0 to 1, so draw throws for them.
	 */
	private float alpha = 1;

	public LineGlyph() {
		super();
	}

	public LineGlyph(Line2D line) {
		super();

		this.line = line;
	}

	public Line2D getLine() {
		return this.line;
	}

	public void setLine(Line2D line) {
		this.line = line;
	}

	
	/**
	 * 边线类型
	 * @param lineStyle 边线类型
	 */
	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * 边线类型
	 * @return 返回边线类型
	 */
	public int getLineStyle() {
		return this.lineStyle;
	}

	/**
	 * 边线颜色
	 * @param lineColor 边线颜色
	 */
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * 边线颜色
	 * @return 边线颜色
	 */
	public Color getLineColor() {
		return this.lineColor;
	}
	
	/**
	 * 透明度
	 * @param alpha
	 */
	public void setAlpha(float alpha){
		this.alpha = alpha;
	}
	
	/**
	 * 透明度
	 * @return 透明度
	 */
	public float getAlpha(){
		return this.alpha;
	}

	/**
	 * 画线
	 * @param graphics
	 */
	public void draw(Graphics graphics) {
		if (line == null) {
			return;
		}

		// graphics must be a Graphics2D, or the cast throws ClassCastException.
		Graphics2D out = (Graphics2D) graphics;
		Composite oldComposite = out.getComposite();
		Paint oldPt = out.getPaint();
		out.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
	
		out.setPaint(getLineColor());
		GraphHelper.drawLine(out, this.line.getX1(), this.line.getY1(), this.line.getX2(), this.line.getY2(), getLineStyle());
	
		// Restores the caller's composite and paint, so later drawing is not faded or recolored by
		// this line.
		out.setComposite(oldComposite);
		out.setPaint(oldPt);
	}
	
	public Shape getShape(){
		return line;
	}

	/**
	 * 读取XML
	 *
	 * @param reader  读取XML
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			// Each missing coordinate defaults to 0, and a malformed number throws
			// NumberFormatException.
			if (name.equals("Line")) {
				double l_x1 = 0, l_y1 = 0, l_x2 = 0, l_y2 = 0;
				String x1, y1, x2, y2;
				if ((x1 = reader.getAttr("x1")) != null) {
					l_x1 = Double.valueOf(x1);
				}
				if ((y1 = reader.getAttr("y1")) != null) {
					l_y1 = Double.valueOf(y1);
				}
				if ((x2 = reader.getAttr("x2")) != null) {
					l_x2 = Double.valueOf(x2);
				}
				if ((y2 = reader.getAttr("y2")) != null) {
					l_y2 = Double.valueOf(y2);
				}
				this.line = new Line2D.Double(l_x1, l_y1, l_x2, l_y2);
			} else if (name.equals("Attr")) {
				String linecolor, linestyle, linealpha;
				if ((linecolor = reader.getAttr("lineColor")) != null) {
					// The color int carries alpha, matching getRGB in writeXML: opaque black is
					// written as -16777216 and read back as the same opaque color.
					this.setLineColor(new Color(
							Integer.parseInt(linecolor), true));
				}
				if ((linestyle = reader.getAttr("lineStyle")) != null) {
					this.setLineStyle(Integer.parseInt(linestyle));
				}
				if ((linealpha = reader.getAttr("alpha")) != null) {
					this.setAlpha(Float.parseFloat(linealpha));
				}
			}

		}
	}

	/**
	 * 写XML
	 * @param writer  输出流
	 *
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (this.line != null) {
			writer.startTAG("Line").
					attr("x1", line.getX1()).
					attr("y1", line.getY1()).
					attr("x2", line.getX2()).
					attr("y2", line.getY2()).end();
		}
		writer.startTAG("Attr");
		// A null color is not written, so a glyph read back from that XML keeps its default black.
		if (this.lineColor != null) {
			writer.attr("lineColor", this.getLineColor().getRGB());
		}
		writer.attr("lineStyle", getLineStyle());
		writer.attr("alpha", getAlpha()).end();
		writer.end();
	}

	/**
	 * 比较是否相等
	 * @param o
	 * @return
	 */
	public boolean equals(Object o) {
		// alpha is not compared, so glyphs that differ only in transparency are equal.
		if (!(o instanceof LineGlyph)) {
			return false;
		}
		LineGlyph cg = (LineGlyph) o;
		if (!Equals.equals(cg.getLine(), this.getLine())) {
			return false;
		}
		if (!Equals.equals(cg.getLineColor(), this.getLineColor())) {
			return false;
		}
		if (cg.getLineStyle() != this.getLineStyle()) {
			return false;
		}

		return true;
	}

}
