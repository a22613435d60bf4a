package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;

import java.awt.Graphics;

/**
 * 面积图目录轴
 */
public class AreaCategory3DAxisGlyph extends CategoryAxis3DGlyph {

	private static final long serialVersionUID = -2029783849301415857L;

	public static final String XML_TAG = "AreaCategory3DAxisGlyph";
	
	public AreaCategory3DAxisGlyph() {
	}

	public AreaCategory3DAxisGlyph(CategoryAxis categoryAxis) {
		super(categoryAxis);
	}

	/**
	 * 返回目录的个数
	 * @return 返回目录的个数
	 */
	public int getCategoryCount() {
		// With more than one label, the count is one less than the number of labels, e.g. 5 labels
		// give 4. With 0 or 1 label, the size is returned unchanged.
		int i = categoryLabelList.size();
		return i > 1 ? i - 1 : i;
	}

	/**
	 * 返回最大目录的个数
	 * 
	 * @return 返回最大目录的个数
	 */
	public int getCategoryFullCount() {
		int i = categoryLabelList.size();
		// The same rule as getCategoryCount, plus forward. Example: 5 labels with forward 1 gives
		// 5.
		return i > 1 ? i - 1 + forward : i + forward;
	}
	
	/**
	 * 画轴上的标签
	 * @param g2d		界面生成
	 * @param x 		text左边的x坐标
	 * @param s 		text内容
	 */
	protected void drawLabel(Graphics g2d,double x, String s) {
		drawLabel(g2d, x, 0, s);
	}
	
	/**
	 * 画目录轴上的标签
	 * @param g2d		界面生成
	 * @param x 		text左边的x坐标
	 * @param s 		text内容
	 */
	protected void drawBGLabel(Graphics g2d,double x, String s, int curAngle) {
		drawBGLabel(g2d, x,0, s, curAngle);
	}
	
	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
	}
	
	/**
	 * 写xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("AreaCategory3DAxisGlyph");

		super.writeXML(writer);

		writer.end();
	}
	
	/**
	 * 比较
	 * @param o xml对象
	 * @return 若相等则返回true
	 */
	public boolean equals(Object o) {
		// Only an AreaCategory3DAxisGlyph or one of its subclasses can be equal, and then only if
		// the superclass comparison also succeeds.
		if (!(o instanceof AreaCategory3DAxisGlyph)) {
			return false;
		}

		if (!super.equals(o)) {
			return false;
		}

		return true;
	}
	/**
	 * 生成json对象
	 * @return json对象
	 * @throws JSONException JSON异常
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		return jo;
	}

	public String getJSAxisType() {
		return "AreaCategory3DAxisGlyph";
	}
}
