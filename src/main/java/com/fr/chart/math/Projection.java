/*
 * Maps 3D chart coordinates to 2D screen points and arcs for 3D plots. projectee and projecteeArc
 * first call calculateSINCOS, which recomputes the cached sines and cosines of elevation and
 * rotation only after setElevation or setRotation has raised need_cal. projectee then picks the
 * orthographic, perspective or default RIGHT_ANGLE formula by mode. readXML and writeXML persist
 * mode, elevation, rotation and focus, and equals compares those same four.
 */
package com.fr.chart.math;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

/**
 * 投影对象。三维图表中投影时使用的对象，包括投影模式，视点仰角、旋转角度，视点到屏幕的距离。
 */
public final class Projection implements XMLable {

	private static final long serialVersionUID = 1L;

	public static final String XML_TAG = "Projection";


	// 投影算法采用平面正交区域展开式
	// 世界坐标系中的任一点projection(x, y, z)到屏幕坐标系projectee(dx, dy)的projection算法为：
	// X = x * cos(θ) + z * sin(θ)
	// Y = -x * sin(α) * sin(θ) + y * cos(α) + z * sin(α) * cos(θ)
	// 其中α、θ分别为观察者角度和旋转角度

	/**
	 * 正交投影
	 */
	public static final byte ORTHO = 0;
	/**
	 * 透视投影
	 */
	public static final byte PERSPECTIVE = 1;

	public static final byte RIGHT_ANGLE = 2;

	private byte mode = RIGHT_ANGLE; // 投影类型

	private int elevation = 15; // 仰角
	private int rotation = 20; // 围绕Y轴的旋转角度

	private int focus = 800; // 焦距

	/**
	 * Starts true so that the first projection fills the four cached trig fields below.
	 */
	private boolean need_cal = true; // 计算flag

	private double sin_theta_alpha; // 仰角的正弦值
	private double cos_theta_alpha; // 仰角的余弦值
	private double sin_theta_beta; // 旋转角度的正弦值
	private double cos_theta_beta; // 旋转角度的余弦值

	public Projection() {

	}

	/**
	 * 获取焦距
	 * 
	 * @return 焦距
	 */
	public int getFocus() {
		return focus;
	}

	/**
	 * 设置焦距
	 * 
	 * @param f 焦距
	 */
	public void setFocus(int f) {
		// Focus is read directly at each projection and is not cached, so no invalidation is
		// needed.
		focus = f;
	}

	/**
	 * 获取旋转角度
	 * 
	 * @return 旋转角度
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * 设置旋转角度
	 * 
	 * @param x 旋转角度
	 */
	public void setRotation(int x) {
		rotation = x;

		// Forces the cached trig values to be recomputed on the next projection call; setElevation
		// does the same.
		if (!need_cal) {
			need_cal = true;
		}
	}

	/**
	 * 获取投影仰角
	 * 
	 * @return 仰角
	 */
	public int getElevation() {
		return elevation;
	}

	/**
	 * 设置投影仰角
	 * 
	 * @param e 仰角
	 */
	public void setElevation(int e) {
		elevation = e;

		if (!need_cal) {
			need_cal = true;
		}
	}

	/**
	 * 获取投影类型
	 * 
	 * @return byte mode 投影类型 ORTHO正交投影， PERSPECTIVE这是透视方式
	 */
	public byte getMode() {
		return mode;
	}

	/**
	 * 设置投影类型
	 * 
	 * @param model 投影类型
	 */
	public void setMode(byte model) {
		mode = model;
	}

	/**
	 * 世界坐标系到屏幕坐标系的转变
	 */
	public Point2D projectee(double x, double y, double z) {
		calculateSINCOS();

		if (mode == ORTHO) {
			return ortho_projectee(x, y, z);
		}

		if (mode == PERSPECTIVE) {
			return perspective_projectee(x, y, z);
		}

		if (mode == RIGHT_ANGLE) {
			return right_angle_projectee(x, y, z);
		}

		// Any other mode passes x and y through and ignores z.
		return new Point2D.Double(x, y);
	}

	/**
	 * 画弧
	 * 
	 * @param z
	 * @param radius
	 * @param startAngle
	 * @param extend
	 * @return
	 */
	public Arc2D projecteeArc(double z, double radius, double startAngle,
			double extend) {
		calculateSINCOS();

		// Depth scales the arc down: focus 800, elevation 30 (sine 0.5) and z 160 give 800 / 880,
		// about 0.91, while z 0 gives 1.
		double scale = focus / (focus + z * sin_theta_alpha);
		double width = 2 * radius * scale;
		double height = 2 * radius * scale * sin_theta_alpha;

		// The box is placed so the ellipse centre sits at x 0 and y z * cos(elevation) * scale,
		// with the height shrunk by the elevation sine. Radius 10, scale 1, elevation 30 and z 0
		// give box (-10, -5, 20, 10).
		double cx = -radius * scale;
		double cy = -radius * scale * sin_theta_alpha + z * cos_theta_alpha
				* scale;

		// Adding rotation to the start angle turns the slices with the view; Arc2D.PIE closes each
		// arc to the centre.
		return new Arc2D.Double(cx, cy, width, height, rotation + startAngle,
				extend, Arc2D.PIE);

	}

	// 根据仰角和旋转角计算出对应的正弦和余弦值
	private void calculateSINCOS() {
		if (!need_cal) {
			return;
		}

		// 定义的是弧度
		sin_theta_alpha = Math.sin(Math.toRadians(elevation));
		cos_theta_alpha = Math.cos(Math.toRadians(elevation));
		// Rotation is negated, so rotation 20 gives sin_theta_beta of about -0.342.
		sin_theta_beta = Math.sin(Math.toRadians(-rotation));
		cos_theta_beta = Math.cos(Math.toRadians(-rotation));

		need_cal = false;
	}

	private Point2D perspective_projectee(double x, double y, double z) {
		double X = x * cos_theta_beta + z * sin_theta_beta;
		double Y = -x * sin_theta_alpha * sin_theta_beta + y * cos_theta_alpha
				+ z * sin_theta_alpha * cos_theta_beta;
		// k is focus over focus plus the point's depth term, so deeper points shrink; a zero depth
		// term gives k = 1, matching ortho_projectee.
		double k = focus
				/ (cos_theta_alpha * sin_theta_beta * x + sin_theta_alpha * y
						- cos_theta_alpha * cos_theta_beta * z + focus);

		return new Point2D.Float((float) (X * k), (float) (Y * k));
	}

	private Point2D ortho_projectee(double x, double y, double z) {
		double X = x * cos_theta_beta + z * sin_theta_beta;
		double Y = -x * sin_theta_alpha * sin_theta_beta + y * cos_theta_alpha
				+ z * sin_theta_alpha * cos_theta_beta;

		return new Point2D.Float((float) X, (float) Y);
	}

	private Point2D right_angle_projectee(double x, double y, double z) {
		// With the default elevation 15 and rotation 20, z = 100 shifts X by about -17.1 and Y by
		// about +12.9.
		double X = x + z * sin_theta_beta * 0.5;
		double Y = y + z * sin_theta_alpha * 0.5;

		return new Point2D.Float((float) X, (float) Y);
	}

	/**
	 * Reads the XML.
	 * 
	 * @param reader
	 *            the xml reader.
	 */
	public void readXML(XMLableReader reader) {
		// Absent attributes keep their current values. Elevation and rotation go through their
		// setters so the cache is invalidated, and non-numeric text throws NumberFormatException.
		if (reader.isAttr()) {
		    String attriputaValue;
			if ((attriputaValue = reader.getAttr("mode")) != null) {
				this.setMode(Byte.parseByte(attriputaValue));
			}
		    if((attriputaValue = reader.getAttr("elevation")) != null){
		        this.setElevation(Integer.parseInt(attriputaValue));
			}
		    if((attriputaValue = reader.getAttr("rotation")) != null){
		        this.setRotation(Integer.parseInt(attriputaValue));
			}
		    if((attriputaValue = reader.getAttr("focus")) != null){
		        this.setFocus(Integer.parseInt(attriputaValue));
			}
		}
	}



	/**
	 * Writes the XML.
	 * */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(Projection.XML_TAG).attr("mode", this.mode)
				.attr("elevation", this.elevation)
				.attr("rotation", this.rotation).attr("focus", this.focus)
				.end();
	}

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		// All fields are primitives, so the copy from super.clone shares nothing and keeps the
		// cached trig values valid.
		Projection projection = (Projection) super.clone();
		return projection;
	}
	
	
	public boolean equals(Object obj) {
		if (!(obj instanceof Projection)) {
			return false;
		}
		
		Projection proj = (Projection) obj;
		
		if (proj.getElevation() != this.getElevation()) {
			return false;
		}
		
		if (proj.getRotation() != this.getRotation()) {
			return false;
		}
		
		if (proj.getFocus() != this.getFocus()) {
			return false;
		}
		
		if (proj.getMode() != this.getMode()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 转为JSON对象。
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject toJSONObject() throws JSONException{
		// Unlike writeXML, this also exports need_cal and the trig fields, which are 0.0 on a new
		// instance until its first projection.
		JSONObject jo = new JSONObject();

		 jo.put("mode", mode);
		 jo.put("elevation", elevation);
		 jo.put("focus", focus);
		 jo.put("rotation", rotation);
		 jo.put("need_cal", need_cal);
		 jo.put("sin_theta_alpha", this.sin_theta_alpha);
		 jo.put("sin_theta_beta", this.sin_theta_beta);
		 jo.put("cos_theta_alpha", this.cos_theta_alpha);
		 jo.put("cos_theta_beta", this.cos_theta_beta);

		return jo;
	}
	
}
