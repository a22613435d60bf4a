package com.fr.chart.plot;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;

/**
 * 组合图一个系列的属性: 画法(柱, 线, 面积)和所用的值轴(左, 右).
 */
public class CustomAttr extends SeriesAttr {

	private static final long serialVersionUID = -3460569416217474071L;

	public static final String XML_TAG = "CustomAttr";

	private int renderer = CustomPlot.BAR_RENDERER;

	private String axisPosition = CustomPlot.Axis_LEFT;

	public CustomAttr() {
	}

	public CustomAttr(int renderer) {
		this.renderer = renderer;
	}

	/**
	 * 1 bar, 2 line, 4 area.
	 */
	public int getRenderer() {
		return this.renderer;
	}

	public void setRenderer(int renderer) {
		this.renderer = renderer;
	}

	/**
	 * Takes the renderer from a plot type: line plots draw lines, area plots areas, anything
	 * else bars.
	 */
	public void setRenderer(Plot plot) {
		if (plot instanceof LinePlot) {
			this.renderer = CustomPlot.LINE_RENDERER;
		} else if (plot instanceof AreaPlot) {
			this.renderer = CustomPlot.AREA_RENDERER;
		} else {
			this.renderer = CustomPlot.BAR_RENDERER;
		}
	}

	/**
	 * "LEFT" or "RIGHT".
	 */
	public String getAxisPosition() {
		return this.axisPosition;
	}

	public void setAxisPosition(String axisPosition) {
		this.axisPosition = axisPosition;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "CustomAttr".equals(reader.getTagName())) {
			String tmp;
			if ((tmp = reader.getAttr("renderer")) != null) {
				this.renderer = Integer.parseInt(tmp);
			}
			if ((tmp = reader.getAttr("axisPosition")) != null) {
				this.axisPosition = tmp;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(SeriesAttr.XML_TAG);
		writer.startTAG(XML_TAG).attr("renderer", renderer).attr("axisPosition", axisPosition).end();
		writeConditions(writer);
		writer.end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CustomAttr) || !super.equals(obj)) {
			return false;
		}
		CustomAttr ca = (CustomAttr) obj;
		return ca.renderer == this.renderer && Equals.equals(ca.axisPosition, this.axisPosition);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("renderer", renderer);
		jo.put("axisPosition", axisPosition);
		return jo;
	}
}
