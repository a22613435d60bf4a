/*
 * Paints a small legend icon inside a square at the origin whose side is the given width. A line
 * style draws a horizontal line through the middle and a marker is painted at the centre; when
 * neither is set, a colour square and the background are filled instead. Alpha is applied through
 * an SRC_OVER composite, and the caller's paint and composite are restored afterwards. Alpha,
 * colour and line style are saved as XML on an Attr child, with the background and marker in their
 * own tags, and the same fields go into JSON along with each object's type.
 */
package com.fr.chart.legend;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.marker.Marker;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * LineMarkerIcon, 图例中由线型、Marker或颜色块构成的图标.
 */
public class LineMarkerIcon implements XMLable {
    private static final long serialVersionUID = -888457366895932017L;
    
	public static final String XML_TAG = "LineMarkerIcon";

	/**
	 * 1.0 is fully opaque; paint passes this straight to AlphaComposite.
	 */
	private float alpha = 1.0F;

	private Color color;

	private Marker marker = null;

	private Background background;

	/**
	 * 线型
	 */
	private int lineStyle = 0;

	/**
	 * LineMarkerIcon
	 */
	public LineMarkerIcon() {
	}

	/**
	 * LineMarkerIcon
	 * 
	 * @param color 颜色
	 * @param lineStyle 线型
	 * @param marker Marker
	 */
	public LineMarkerIcon(Color color, int lineStyle, Marker marker) {

		setColor(color);
		setLineStyle(lineStyle);
		setMarker(marker);
	}

	/**
	 * 设置透明度
	 * 
	 * @param alpha 设置图例图标的透明度
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * 得到图例图标透明度
	 * 
	 * @return 透明度
	 */
	public float getAlpha() {
		return this.alpha;
	}

	/**
	 * 设置颜色
	 * 
	 * @param color 颜色
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * 得到颜色
	 * 
	 * @return 颜色
	 */
	public Color getColor() {
		return this.color;
	}

	/**
	 * 设置Marker
	 * 
	 * @param marker Marker
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	/**
	 * 得到Marker
	 * 
	 * @return Marker
	 */
	public Marker getMarker() {
		return this.marker;
	}

	/**
	 * 设置背景
	 * 
	 * @param background 背景
	 */
	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * 获得背景
	 * 
	 * @return 背景
	 */
	public Background getBackground() {
		return this.background;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public int getLineStyle() {
		return this.lineStyle;
	}

	/**
	 * 绘制
	 * 
	 * @param g 图形上下文
	 * @param width 图标的边长
	 */
    public void paint(Graphics g, int width) {
		// The icon is drawn at (0, 0), so the caller translates to where it belongs.
		Graphics2D g2d = (Graphics2D) g;

		// 先保留graphics里面的属性,在画到最后会回复设置.
		Paint oldPaint = g2d.getPaint();

		// With no colour set, the caller's current paint is used for the line, the marker or the
		// square.
		if (getColor() != null) {
			g2d.setPaint(getColor());
		}

		Composite oldComp = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				alpha));

		boolean isDraw = true;
		if (getLineStyle() != 0) {
			// With width 12 the line runs from (0, 6) to (12, 6) and the marker sits at (6, 6); a
			// line and a marker can both be drawn.
			GraphHelper.drawLine(g2d, 0, width / 2.0, width, width / 2.0,
					getLineStyle());
			isDraw = false;
		}
		if (getMarker() != null) {
			getMarker().paint(g2d, width / 2.0, width / 2.0);
			isDraw = false;
		}

		// 既没有线型也没有Marker时, 画颜色块和背景
		if (isDraw) {
			if (getColor() != null) {
				g2d.fill(new Rectangle(0, 0, width, width));
			}

			if (background != null) {
				background.paint(g2d, new Rectangle(0, 0, width, width));
			}
		}

		g2d.setComposite(oldComp);
		g2d.setPaint(oldPaint);
	}

	/**
	 * 读xml
	 * 
	 * @param reader 读xml的reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("Attr")) {
				String alpha;
				if ((alpha = reader.getAttr("alpha")) != null) {
					setAlpha(Float.valueOf(alpha).floatValue());
				}
				String color;
				if ((color = reader.getAttr("color")) != null) {
					// The stored int is the ARGB value from getRGB, so passing true keeps the
					// alpha channel when the colour is read back.
					setColor(new Color(Integer.parseInt(color), true));
				}
				String lineStyle;
				if ((lineStyle = reader.getAttr("lineStyle")) != null) {
					setLineStyle(Integer.parseInt(lineStyle));
				}
			} else if (tagName.equals("Background")) {
				background = BaseXMLUtils.readBackground(reader);
			} else if (tagName.equals("Marker")) {
				setMarker(BaseXMLUtils.readMarker(reader));
			}

		}
	}

	/**
	 * 写xml
	 * 
	 * @param writer 写xml的write
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("alpha", getAlpha());
		if (getColor() != null) {
			// getRGB packs alpha, red, green and blue into one int, which readXML decodes with
			// alpha kept.
			writer.attr("color", getColor().getRGB());
		}
		writer.attr("lineStyle", getLineStyle()).end();
		if (getBackground() != null) {
            BaseXMLUtils.writeBackground(writer, getBackground());
	    }
		if (getMarker() != null) {
            BaseXMLUtils.writeMarker(writer, getMarker());
		}

		writer.end();
	}

	
    /**
     * 判断是不是与某个MarkerIcon相等.
     * @param o 用来比较的对象.
     * @return 如果相等, 那就是真
     */
    public boolean equals(Object o) {
    	if (!(o instanceof LineMarkerIcon)) {
			return false;
		}
		
		LineMarkerIcon legendIcon = (LineMarkerIcon)o;
		// Alpha is compared as an exact float, so 0.5 and 0.50001 count as different.
		if (legendIcon.getAlpha() != this.getAlpha()) return false;
		if (legendIcon.getLineStyle() != this.getLineStyle()) return false;
		if (!Equals.equals(legendIcon.color, this.color)) return false;
		if (!Equals.equals(legendIcon.marker, this.marker)) return false;
		if (!Equals.equals(legendIcon.background, this.background)) return false;
    	return true;
    }


	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields shallowly; only the marker is cloned, while the colour and
		// background references are shared with the copy.
		LineMarkerIcon legendIcon = (LineMarkerIcon) super.clone();
		if (marker != null) {
			legendIcon.marker = (Marker) marker.clone();
		}
		return legendIcon;
	}
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = new JSONObject();
    	// The colour always goes in, even when null, through ChartUtils.color2JS. The marker and
    	// background are each written with their type next to their JSON.
    	jo.put("color", ChartUtils.color2JS(color));
    	jo.put("lineStyle", lineStyle);
    	jo.put("alpha", alpha);
    	if(marker != null) {
    		jo.put("markerType", marker.getMarkerType());
    		jo.put("marker", marker.toJSONObject());
    	}
    	if(background != null) {
    		jo.put("backgroundType", background.getBackgroundType());
    		jo.put("background", background.toJSONObject());
    	}
    	return jo;
    }

}
