package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Glyph;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * Several glyphs drawn in the order they were added.
 */
public class CompositeGlyph extends SoloGlyph {
	private static final long serialVersionUID = -6530963770616155218L;

	public static final String XML_TAG = "CompositeGlyph";

	private List glyphList = new ArrayList();

	public CompositeGlyph() {
	}

	public void add(Glyph glyph) {
		if (glyph != null) {
			glyphList.add(glyph);
		}
	}

	public int getGlyphCount() {
		return glyphList.size();
	}

	public Glyph getGlyph(int index) {
		return (Glyph) glyphList.get(index);
	}

	public void draw(Graphics g) {
		for (int i = 0; i < glyphList.size(); i++) {
			getGlyph(i).draw(g);
		}
	}

	/**
	 * The outlines of all children together.
	 */
	public Shape getShape() {
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < glyphList.size(); i++) {
			Shape shape = getGlyph(i).getShape();
			if (shape != null) {
				path.append(shape, false);
			}
		}
		return path;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "Glyphs".equals(reader.getTagName())) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						add(ReportXMLUtils.readGlyph(reader));
					}
				}
			});
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		if (!glyphList.isEmpty()) {
			writer.startTAG("Glyphs");
			for (int i = 0; i < glyphList.size(); i++) {
				getGlyph(i).writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		CompositeGlyph cloned = (CompositeGlyph) super.clone();
		cloned.glyphList = new ArrayList();
		for (int i = 0; i < glyphList.size(); i++) {
			cloned.glyphList.add(getGlyph(i).clone());
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CompositeGlyph) || !super.equals(obj)) {
			return false;
		}
		CompositeGlyph cg = (CompositeGlyph) obj;
		if (cg.glyphList.size() != this.glyphList.size()) {
			return false;
		}
		for (int i = 0; i < glyphList.size(); i++) {
			if (!Equals.equals(cg.glyphList.get(i), this.glyphList.get(i))) {
				return false;
			}
		}
		return true;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		List list = new ArrayList();
		for (int i = 0; i < glyphList.size(); i++) {
			list.add(getGlyph(i).toJSONObject());
		}
		jo.put("glyphs", list);
		return jo;
	}
}
