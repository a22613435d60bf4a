package com.fr.chart.core;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.LineStyleInfo;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A polyline stroked with a line style, colour and alpha.
 */
public class FoldLine extends SoloGlyph {
	private static final long serialVersionUID = 4357361316925380187L;

	public static final String XML_TAG = "FoldLine";

	private GeneralPath generalPath;

	private LineStyleInfo lineStyleInfo = new LineStyleInfo();

	public FoldLine() {
	}

	public FoldLine(GeneralPath generalPath) {
		this.generalPath = generalPath;
	}

	public GeneralPath getGeneralPath() {
		return this.generalPath;
	}

	public void setGeneralPath(GeneralPath generalPath) {
		this.generalPath = generalPath;
	}

	public LineStyleInfo getLineStyleInfo() {
		return this.lineStyleInfo;
	}

	public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
		this.lineStyleInfo = lineStyleInfo;
	}

	public Shape getShape() {
		return this.generalPath;
	}

	/**
	 * Strokes the path; the paint and composite of the Graphics are restored afterwards. Style 0
	 * draws nothing.
	 */
	public void draw(Graphics g) {
		if (generalPath == null || lineStyleInfo == null || lineStyleInfo.getSeriesLineStyle() == 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Composite oldComposite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, lineStyleInfo.getAlpha()));
		if (lineStyleInfo.getSeriesLineColor() != null) {
			g2d.setPaint(lineStyleInfo.getSeriesLineColor());
		}
		GraphHelper.draw(g2d, generalPath, lineStyleInfo.getSeriesLineStyle());
		g2d.setComposite(oldComposite);
		g2d.setPaint(oldPaint);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Shape".equals(tagName)) {
				Shape shape = ReportXMLUtils.readShape(reader);
				if (shape != null) {
					this.generalPath = shape instanceof GeneralPath ? (GeneralPath) shape : new GeneralPath(shape);
				}
			} else if (LineStyleInfo.XML_TAG.equals(tagName)) {
				this.lineStyleInfo = (LineStyleInfo) reader.readXMLObject(new LineStyleInfo());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		ReportXMLUtils.writeShape(writer, this.generalPath);
		if (this.lineStyleInfo != null) {
			this.lineStyleInfo.writeXML(writer);
		}
		writer.end();
	}

	/**
	 * A copy with its own path and line style.
	 */
	public Object clone() {
		try {
			FoldLine cloned = (FoldLine) super.clone();
			if (generalPath != null) {
				cloned.generalPath = (GeneralPath) generalPath.clone();
			}
			if (lineStyleInfo != null) {
				cloned.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
			}
			return cloned;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FoldLine) || !super.equals(obj)) {
			return false;
		}
		FoldLine line = (FoldLine) obj;
		return Equals.equals(line.generalPath, this.generalPath) && Equals.equals(line.lineStyleInfo, this.lineStyleInfo);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		if (lineStyleInfo != null) {
			jo.put("lineStyleInfo", lineStyleInfo.toJSONObject());
		}
		return jo;
	}
}
