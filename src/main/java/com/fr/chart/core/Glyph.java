package com.fr.chart.core;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * Anything a chart draws: it paints itself, tells its outline, and is written to XML and JSON.
 */
public interface Glyph extends XMLable {

	/**
	 * 画出自己
	 * @param g 画布
	 */
	public void draw(Graphics g);

	/**
	 * 外形
	 * @return 外形
	 */
	public Shape getShape();

	public JSONObject toJSONObject() throws JSONException;
}
