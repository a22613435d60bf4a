/*
 * Represents one legend entry: an optional icon, a label and the bounds it is drawn in. draw
 * paints the icon as a square whose side is the font size at the bounds' top-left corner, then the
 * label to its right. prefferedSize measures the icon, gap and label so that the bounds can be
 * chosen. Each entry is saved as XML with Bounds, Label and LineMarkerIcon children and turned
 * into JSON holding the label and icon.
 */
package com.fr.chart.legend;

import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Represents a single element in an <code>Legend</code>. A Legend is a
 * a collection of LegendItems. Each LegendItem represents one series on the
 * plot.
 */
public class LegendItem implements XMLable {
    private static final long serialVersionUID = -3537790025233710932L;
    
	/**
	 * Extra width added after the icon in prefferedSize; draw adds its own literal 2 when placing
	 * the text.
	 */
	public static final int GAP = 2;

	public static final String XML_TAG = "LegendItem";

	/**
	 * 图例的图标
	 */
	private LineMarkerIcon lineMarkerIcon;

	/**
	 * 每个系列的名字
	 */
	private String label;

	/**
	 * 每个图例的位置和宽高
	 */
	private Rectangle2D bounds;

	/**
	 * LegendItem
	 */
	public LegendItem() {
	}

	/**
	 * LegendItem
	 * 
	 * @param label 系列的名字
	 */
	public LegendItem(String label) {
		setLabel(label);
	}

	/**
	 * 设置图标对象
	 * 
	 * @param arg 图标对象
	 */
	public void setLineMarkerIcon(LineMarkerIcon arg) {
		this.lineMarkerIcon = arg;
	}

	/**
	 * 返回图标对象
	 * 
	 * @return 返回图标对象
	 */
	public LineMarkerIcon getLineMarkerIcon() {
		return this.lineMarkerIcon;
	}

	/**
	 * 设置图例的系列名
	 * 
	 * @param arg 每个系列的名字
	 */
	public void setLabel(String arg) {
		this.label = arg;
	}

	/**
	 * 返回系列的名字
	 * 
	 * @return 系列的名字
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * 设置这个”图例“的bound
	 * 
	 * @param bounds 这个图例的bound
	 */
	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * 返回这个图例的bounds
	 * 
	 * @return 图例的bound
	 */
	public Rectangle2D getBounds() {
		return this.bounds;
	}

	/**
	 * 绘制图例
	 * 
	 * @param g 图形上下文
	 * @param font 字体对象
	 */
	public void draw(Graphics g, FRFont font) {
		// bounds must be set before draw whenever an icon or a label is present, because both
		// steps read it.
		Graphics2D g2d = (Graphics2D) g;

		// 绘制Icon.
		if (getLineMarkerIcon() != null) {
			// The icon paints from (0, 0) with the font size as its side, so the translation moves
			// it to the bounds corner and is then undone.
			g2d.translate(bounds.getX(), bounds.getY());
			getLineMarkerIcon().paint(g2d, font.getSize());
			g2d.translate(-bounds.getX(), -bounds.getY());
		}

		if (getLabel() != null) {
            // 先保留graphic以前的属性设置，最后再加以回复.
            Font oldFont = g2d.getFont();
            Paint oldPaint = g2d.getPaint();
            Composite oldComposite = g2d.getComposite();

            g2d.setFont(font);
            g2d.setPaint(font.getForeground());
			// The label is always drawn fully opaque, whatever composite the caller left on the
			// graphics.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

			// The text starts past the icon square plus 2: with bounds x 10 and a 12-point font,
			// textX is 24, and textY is the bounds' bottom edge.
			double textX = bounds.getX() + (font.getSize() + 2);
			double textY = bounds.getY() + bounds.getHeight();

			GraphHelper.drawString(g2d, getLabel(), textX, textY);

            // 回复以前保存的设置
			g2d.setComposite(oldComposite);
            g2d.setPaint(oldPaint);
            g2d.setFont(oldFont);
		}
	}

	/**
	 * 计算图例的首选大小
	 * 
	 * @param font 字体对象
     * @return 大小.
	 */
	public Dimension2D prefferedSize(FRFont font) {
		// Height is the font's line height, but never less than the font size. Width is the label
		// width plus the icon side plus GAP: a 40-pixel label in a 12-point font gives 54 wide,
		// and line height 15 gives 15 high.
		FontMetrics metrics = GraphHelper.getFontMetrics(font);
		int height = metrics.getHeight();
		height = Math.max(height, font.getSize());

		int width = (int) GraphHelper.stringWidth(getLabel(), font,
				BaseCoreConstants.DEFAULT_FRC)
				+ font.getSize() + GAP;
		Dimension dimension = new Dimension(width, height);

		return dimension;
	}

	/**
	 * write
	 * 
	 * @param writer writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Bounds, Label and the icon are each written only when set, and readXML recognises these
		// same child tags.
		writer.startTAG(XML_TAG);
		if (getBounds() != null) {
			ReportXMLUtils.writeBounds(writer, getBounds());
		}
		if (getLabel() != null) {
			writer.startTAG("Label").attr("label", getLabel())
					.end();
		}
		if (getLineMarkerIcon() != null) {
			getLineMarkerIcon().writeXML(writer);
		}
		writer.end();
	}

	/**
	 * read
	 * 
	 * @param reader reader
	 */
	public void readXML(XMLableReader reader) {
		// The Bounds tag replaces the bounds field directly; other tags go through the setters,
		// and any unknown tag is ignored.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Bounds")) {
				bounds = ReportXMLUtils.readBounds(reader);
			} else {
				if (tagName.equals("Label")) {
					String attr;
					if ((attr = reader.getAttr("label")) != null) {
						setLabel(attr);
					}
				} else if (tagName.equals("LineMarkerIcon")) {
					setLineMarkerIcon((LineMarkerIcon) reader.readXMLObject(new LineMarkerIcon()));
				}
			}
		}
	}

    /**
     * 判断两个图例是否相等
     * @param o 比较的对象
     * @return 相等返回真.
     */
	public boolean equals(Object o) {
		if (!(o instanceof LegendItem)) {
			return false;
		}
		LegendItem legendItem = (LegendItem) o;
		// Bounds match when both are null or when they are equal rectangles; one null and one set
		// counts as unequal.
		if (legendItem.getBounds() != null) {
			if (!legendItem.getBounds().equals(this.getBounds())) {
				return false;
			}
		} else if (this.getBounds() != null) {
			return false;
		}
		
		if (!Equals.equals(legendItem.getLineMarkerIcon(), this
				.getLineMarkerIcon())) {
			return false;
		}

		return true;
	}


	public Object clone() throws CloneNotSupportedException {
		// A new instance is filled by hand rather than through super.clone. Bounds and icon are
		// cloned, while the label string is shared.
		LegendItem legendItem = new LegendItem();
		legendItem.setLabel(this.label);
		if (this.bounds != null) {
			legendItem.setBounds((Rectangle2D) this.bounds.clone());
		}
		if (this.lineMarkerIcon != null) {
			legendItem.setLineMarkerIcon((LineMarkerIcon) this.lineMarkerIcon.clone());
		}

		return legendItem;
	}
    
	public JSONObject toJSONObject() throws JSONException {
		// Only the label and the icon go into JSON; bounds are left out.
		JSONObject jo = new JSONObject();
	    jo.put("label", label); 
	    if(lineMarkerIcon != null) {
	    	jo.put("lineMarkerIcon", lineMarkerIcon.toJSONObject());
	    }
		return jo;
	}
	
	
}
