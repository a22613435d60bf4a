/*
 * Represents a piece of chart text, a string plus optional TextAttr formatting, laid out in the
 * rectangle bounds inherited from RectangleGlyph. draw paints the base rectangle and then calls
 * the static drawLabel, which moves to the rectangle's origin and paints the text with PaintUtils,
 * using a Style derived from the attributes. calculateTextDimension measures the text for layout
 * and has a separate case for vertically aligned text. The glyph also takes its alpha from series
 * conditions, compares by text and attributes, and nests its text and attributes inside its
 * parent's XML and JSON output.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.GlyphCondition;
import com.fr.chart.axis.SeriesAttrAlpha;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.plot.SeriesCollection;
import com.fr.report.core.PaintUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 图表中文字的图元节点结构.
 * 
 */
public class TextGlyph extends RectangleGlyph implements GlyphCondition {
	private static final long serialVersionUID = -3597929707303851528L;
	public static final String XML_TAG = "TextGlyph";
    private String text; // 文字的值
	/**
	 * May be null: drawLabel and calculateTextDimension then fall back to a default TextAttr, and
	 * writeXML and toJSONObject leave it out.
	 */
	private TextAttr textAttr; // 文字的属性

	public TextGlyph() {
		super();
	}

	/**
	 * 根据节点的值和对应属性构造文字图元
	 * 
	 * @param text
	 *            节点值
	 * @param textAttr
	 *            文本属性
	 */
	public TextGlyph(String text, TextAttr textAttr) {
		super();
		this.text = text;
		this.textAttr = textAttr;
	}

	/**
	 * 设置文字值.
	 * 
	 * @param text
	 *            值.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 获取文字值.
	 * 
	 * @return 文字值.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * 获取文本属性类
	 * 
	 * @return 返回文本属性类
	 */
	public TextAttr getTextAttr() {
		return this.textAttr;
	}

	/**
	 * 设置文本属性类
	 * 
	 * @param textAttr
	 *            设置文本属性类
	 */
	public void setTextAttr(TextAttr textAttr) {
		this.textAttr = textAttr;
	}

	/**
	 * 不可选择.
	 * 
	 * @return 空.
	 */
	public Iterator selectableChildren() {
		// Returns an empty iterator, so the glyph offers no selectable children.
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * 绘制图表中文字.
	 * 
	 * @param g
	 *            画笔.
	 */
	public void draw(Graphics g) {
		super.draw(g);
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Composite oldComposite = g2d.getComposite();
		// Forces fully opaque drawing of the text whatever composite is current; the saved paint
		// and composite are restored afterwards so later drawing is unaffected.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

		// Nothing is drawn while the text or the bounds are unset.
		if (this.getText() != null && this.getBounds() != null) {
			drawLabel(g2d, this.getText(), this.getTextAttr(), this.getBounds());
		}
		g2d.setPaint(oldPaint);
		g2d.setComposite(oldComposite);
	}

	/**
	 * 根据字符和属性绘制文字.
	 * 
	 * @param g2d
	 *            画笔.
	 * @param text
	 *            字符
	 * @param textAttr
	 *            属性
	 * @param rect
	 *            矩形
	 */
	public static void drawLabel(Graphics g2d, String text, TextAttr textAttr, Rectangle2D rect) {
		// 这个是字符编辑框, 按照位置画出来.
		Graphics2D g = (Graphics2D) g2d;
		if (StringUtils.isEmpty(text)) {
			return;
		}

		if(textAttr == null) {
			textAttr = new TextAttr();
		}

		// Moves the origin to the rectangle's corner so PaintUtils can paint into a box starting
		// at 0,0; the translation is reversed at the end.
		g.translate(rect.getX(), rect.getY());
		Style style = textAttr.getFRFont() != null ? Style.getInstance(textAttr.getFRFont()) : Style.getInstance();
		// The width is truncated to an int and widened by 4 pixels. For example, a rectangle 50.7
		// wide gives a 54-pixel box.
		PaintUtils.paintContent(g, text,
				style
						.deriveTextDirection(textAttr.getDirection())
						.deriveRotation(textAttr.getRotation())
						.deriveHorizontalAlignment(textAttr.getHorizontalAlignment())
						.deriveVerticalAlignment(textAttr.getVerticalAlignment())
						.deriveVerticalText(textAttr.getAlignText()), (int) rect.getWidth() + 4, (int) rect.getHeight());

		g.translate(-rect.getX(), -rect.getY());
	}

	/**
	 * 获取首选项大小.
	 * 
	 * @return 大小.
	 */
	public Dimension2D preferredDimension() {
		return calculateTextDimension(this.text, textAttr);
	}

	/**
	 * 计算大小.
	 * 
	 * @param text
	 *            字符
	 * @param textAttr
	 *            文字属性
	 * @return 大小
	 */
	public static Dimension2D calculateTextDimension(String text, TextAttr textAttr) {
		// 处理空字符串
		if (StringUtils.isEmpty(text)) {
			// Empty text measures 0 by 0 and skips font lookup.
			return new Dimension(0, 0);
		}
		FRFont frFont = textAttr == null ? null:textAttr.getFRFont();
		if(frFont == null) {
			frFont = FRFont.getInstance();
		}

		if(textAttr == null) {
			textAttr = new TextAttr();
		}
		
		Dimension2D reDim = GraphHelper.stringDimension(text, frFont, textAttr.getRotation(),
				BaseCoreConstants.DEFAULT_FRC);
		// Adds 2 pixels of padding to each side length. For example, 40 by 12 becomes 42 by 14.
		reDim.setSize(reDim.getWidth() + 2, reDim.getHeight() + 2 );
		/**
		 * 当设置为纵向排列时,必须在横向上显示出能够容纳纵向文字的空间
		 */
		if (textAttr.getAlignText() == 1) {
			// When AlignText is 1, width becomes the padded height and height becomes that height
			// times (length + 0.2). For example, height 14 and 5 characters give 14 by 72.8.
			reDim.setSize(reDim.getHeight(), reDim.getHeight() * (text.length() + 0.2));
		}
		return reDim;
	}

	/**
	 * 根据条件处理文字图元.
	 * 
	 * @param collection
	 *            条件
	 * @param index
	 *            序号
	 */
	@Override
    public void dealCondition(SeriesCollection collection, int index) {
		// The result of the lookup is cast to SeriesAttrAlpha, and its alpha is copied onto this
		// glyph.
		SeriesAttrAlpha alpha = (SeriesAttrAlpha) collection.getSeriesCondition(new SeriesAttrAlpha(), index);
		this.setAlpha(alpha.getAlpha());
	}
	
	/**
	 * 判断等于
	 * @param obj 对象
	 * @return 返回是否相等
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TextGlyph)) {
			return false;
		}

		TextGlyph text = (TextGlyph) obj;
		// Inherited rectangle state must match before the text and the attributes are compared.
		if (!super.equals(text)) {
			return false;
		}
		if (!Equals.equals(text.getText(), getText())) {
			return false;
		}
		if (!Equals.equals(text.getTextAttr(), getTextAttr())) {
			return false;
		}

		return true;
	}

	/**
	 * 读取XML
	 * @param reader 读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		// Only child nodes are handled here, after the parent has read its part. A Text tag
		// without a text attribute keeps the current text.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Text")) {
				String text = reader.getAttr("text");
				if (text != null) {
					this.setText(text);
				}
			}
			if (tagName.equals("TextAttr")) {
				this.textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			}
		}
	}

	/**
	 * 写出XML
	 * @param writer 写出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Wraps the parent's output, a Text element and, if set, the TextAttr in one TextGlyph
		// element, which matches the tags readXML handles.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("Text").attr("text", this.getText()).end();
		if (this.getTextAttr() != null) {
			textAttr.writeXML(writer);
		}
		writer.end();
	}
	
	public JSONObject toJSONObject() throws JSONException {
	    JSONObject jo = super.toJSONObject();
	    
	    // The text is stored as it is, and the attributes are nested only when present.
	    jo.put("text",  text);
	    if(textAttr != null) {
	        jo.put("textAttr", textAttr.toJSONObject());
	    }
	    
	    return jo;
	}
}
