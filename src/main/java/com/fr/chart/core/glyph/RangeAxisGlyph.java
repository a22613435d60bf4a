/*
 * Draws a horizontal value axis as a band and adds a left-to-right gradient behind it. The init
 * method sets the bounds and puts the origin at mid-height of the left edge. The drawTicks method
 * draws main and minor tick marks, an optional unit caption, the value labels and the alert-value
 * labels. The drawAxisGrid method draws minor grid lines, then main grid lines, then red alert
 * lines, and fills the gradient ground last. Log axes step by repeated powers of the tick length,
 * starting at the cross value. Linear axes step from minValue. The two gradient colors are carried
 * through XML, JSON and equals.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.core.ChartUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.core.FArray;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;

/**
 * A axis renderer.
 */
public class RangeAxisGlyph extends ValueAxisGlyph {

	private static final long serialVersionUID = -3771020074467579784L;

	/**
	 * Used as the element name in writeXML and returned by getJSAxisType as the JavaScript axis
	 * type.
	 */
	public static final String XML_TAG = "RangeAxisGlyph";

	// 渐变起始色(左侧)
	private Color leftColor = new Color(215, 214, 214);

	// 渐变终止色(右侧)
	private Color rightColor = new Color(240, 239, 239);

	public RangeAxisGlyph() {
	}

	public RangeAxisGlyph(Axis axis) {
		super(axis);
	}

	/**
	 * Sets the left color of the background gradient.
	 * 
	 * @param color
	 *            the left color
	 */
	public void setLeftColor(Color color) {
		this.leftColor = color;
	}

	/**
	 * Return the left color of the background gradient.
	 * 
	 * @return the left color
	 */
	public Color getLeftColor() {
		return this.leftColor;
	}

	/**
	 * Sets the right color of the background gradient.
	 * 
	 * @param color
	 *            the right color
	 */
	public void setRightColor(Color color) {
		this.rightColor = color;
	}

	/**
	 * Return the right color of the background gradient.
	 * 
	 * @return the right color
	 */
	public Color getRightColor() {
		return this.rightColor;
	}

	/**
	 * 初始化RangeAxisGlyph的attribute
	 * @param bounds 绘制区域
	 * @param unitSize 单位值的大小
	 */
	public void init(Rectangle2D bounds, double unitSize) {
		setBounds(bounds);
		setOrigin(new Point2D.Double(0.0, bounds.getHeight() / 2));
		setAxisLength(bounds.getWidth());
		setAxisGridLength(unitSize);
	}

	/**
	 * Draw ticks.
	 * 
	 * @param g
	 *            the graphics
	 */
	public void drawTicks(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		BasicStroke secondStroke = new BasicStroke(valueAxis.getSecStroke(),
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
		BasicStroke mainStroke = new BasicStroke(valueAxis.getMainStroke(),
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
		// Log mode needs a step greater than 1; with a step of 1 or less the logarithm is not
		// positive, so these branches are skipped entirely.
		if (valueAxis.isLog()) {
			// 绘制大刻度
			if (tickLength > 1) {
				double axisValue = getCrossValue();
				// exp is the logarithm of the cross value in base tickLength, so each pass raises
				// the value by one power. Example: cross value 1 and tickLength 10 give ticks at
				// 1, 10, 100 and so on up to maxValue.
				double exp = Math.log(axisValue) / Math.log(tickLength);
				while (axisValue <= maxValue) {
					Line2D line = getTickLine(axisValue, valueAxis.getTickLength(),
							valueAxis.getTickMarkType());
					if (valueAxis.getTickLength() != 0
							&& valueAxis.getMainStroke() != 0) {
						// 如果tick的长度为0,stroke为0,则不需要绘制
						drawTickLine(g, line, mainStroke);
					}
					exp++;
					axisValue = Math.exp(exp * Math.log(tickLength));
				}
			}
			// 绘制小刻度
			if (smallTickLength > 1) {
				double axisValue = getCrossValue();
				double exp = Math.log(axisValue) / Math.log(smallTickLength);
				while (axisValue <= maxValue) {
					// 在大tick处已经进行了绘制
					if ((axisValue - getCrossValue()) / smallTickLength != 5) {
						Line2D line = getTickLine(axisValue,
								valueAxis.getSecTickLength(), valueAxis.getSecTickMarkType());
						if (valueAxis.getSecTickLength() != 0
								&& valueAxis.getSecStroke() != 0) {
							// 如果tick的长度为0,stroke为0,则不需要绘制
							drawTickLine(g, line, secondStroke);
						}
					}
					exp++;
					axisValue = Math.exp(exp * Math.log(smallTickLength));
				}
			}

		} else {
			// Starts at minValue itself, matching the labels below.
			for (double v = minValue; tickLength > 0 && v <= maxValue; v += tickLength) {
				Line2D line = getTickLine(v, valueAxis.getTickLength(), valueAxis.getTickMarkType());
				drawTickLine(g, line, mainStroke);
			}

			for (double v = minValue; smallTickLength > 0 && v <= maxValue; v += smallTickLength) {
				// Uses the floating remainder to skip positions that already carry a main tick.
				// Example: main step 20 and minor step 5 draw at 5, 10 and 15 and skip 20. A zero
				// main step makes the remainder NaN, so every minor position is drawn.
				if ((v - minValue) % tickLength != 0) {
					Line2D line = getTickLine(v, valueAxis.getSecTickLength(), valueAxis.getSecTickMarkType());
					drawTickLine(g, line, secondStroke);
				}
			}

		}

		// 显示单位
		double divideUnit = 1.0D;
		String unit = valueAxis.getShowUnit();
		// A non-null unit draws a fixed-position caption above the band and sets the divisor that
		// every label below is scaled by.
		if (unit != null) {
			divideUnit = ValueAxis.getDivideUnit(unit);
			TextGlyph textglyph = new TextGlyph(Inter.getLocText("Unit")
					+ ":" + unit, null);
			textglyph.setBounds(new Rectangle(-0, -45, 100, 20));
			textglyph.draw(g2d);
		}

		// Building the BigDecimal from Double.toString keeps a step such as 0.1 as its decimal
		// text, not its binary expansion.
		BigDecimal tickBD = new BigDecimal(Double.toString(tickLength));
		if (valueAxis.isLog()) {
			// 绘制大刻度上的label, 当tickLength大于1时
			if (tickLength > 1) {
				// The BigDecimal supplies the label text while the double labelValue places it;
				// both are multiplied by the step on each pass.
				BigDecimal labelBD = new BigDecimal(Double.toString(getCrossValue()));
				double labelValue = getCrossValue();
				while (labelValue <= maxValue) {
					// 需要根据单位缩小数据
					BigDecimal unitedBD = labelBD.multiply(new BigDecimal(Double.toString(1/divideUnit)));

					Format format = getAxis().getFormat();
					String finalLabel;
					// When the axis has a Format it is applied to the scaled number; otherwise the
					// BigDecimal text is shown as is.
					if (format != null) {
						finalLabel = format.format(Double.valueOf(unitedBD.toString()));
					} else {
						finalLabel = unitedBD.toString();
					}
					drawLabel(g, labelValue, 0.0, finalLabel);
					labelBD = labelBD.multiply(tickBD);
					labelValue *= tickLength;
				}
			}
		} else {
			// 不是对数情况下绘制main tick上的label
			BigDecimal labelBD = new BigDecimal(Double.toString(minValue));
			// Text and position advance separately. Example: with min 0 and step 0.1, adding
			// doubles reaches 0.30000000000000004, while the BigDecimal reads 0.3.
			double labelValue = minValue;
			while (tickLength > 0 && labelValue <= maxValue) {
                // 需要根据单位缩小数据
                BigDecimal unitedBD = labelBD.multiply(new BigDecimal(Double.toString(1/divideUnit)));

				Format format = getAxis().getFormat();
				String finalLabel;
                if (format != null) {
                    finalLabel = format.format(Double.valueOf(unitedBD.toString()));
                } else {
                    finalLabel = unitedBD.toString();
                }
                
				drawLabel(g, labelValue, 0.0, finalLabel);
				labelBD = labelBD.add(tickBD);
				labelValue += tickLength;
			}
		}
		//绘制越界值
		if (valueAxis.hasAlertValue()){
			Object alertV = valueAxis.getAlertValue();
			if (alertV!=null){
				if (alertV instanceof Formula){
					double w = (maxValue-minValue)/4; 
					drawAlertValueLabel(g,w, 0.0, Inter.getLocText("ChartF-Alert"));
				}else if (alertV instanceof FArray){
					FArray alarray = (FArray)alertV;
					for (int j = 0;j<alarray.length();j++){
						Number number = Utils.string2Number((alarray.elementAt(j).toString()));
						if (number!=null){//如果是数字
							double value = number.doubleValue();
							if (value>=getMinValue()&&value<=getMaxValue()){
								drawAlertValueLabel(g,value, 0.0, alarray.elementAt(j).toString());
							}
						}
					}
				}else {
					Number number =  Utils.string2Number(alertV.toString());
					if (number!=null){//如果是数字
						double value = number.doubleValue();
						if (value>=getMinValue()&&value<=getMaxValue()){
							drawAlertValueLabel(g, value, 0.0, alertV.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Draw the grid lines, the alert value lines and the axis ground.
	 * 
	 * @param g
	 *            the java.awt.Graphics
	 */
	protected void drawAxisGrid(Graphics g) {
		// Each section saves the stroke and paint and restores them afterwards, so the caller's
		// Graphics2D state is unchanged.
		Graphics2D g2d = (Graphics2D) g;
		// small tick
		if (getAxis().getSecondGridStyle() != 0
				&& this.smallTickLength > 0) {
			Stroke temp = g2d.getStroke();
			Paint paint = g2d.getPaint();
			g2d.setStroke(GraphHelper.getStroke(getAxis().getSecondGridStyle()));
			g2d.setPaint(getAxis().getSecondGridColor());
			if (valueAxis.isLog()) {
				if (smallTickLength > 1) {
					double axisValue = getCrossValue();
					double exp = Math.log(axisValue)
							/ Math.log(smallTickLength);
					while (axisValue <= maxValue) {
						// 主刻度与当前副刻度重合的话,则跳过
						if ((axisValue - getCrossValue()) / smallTickLength != 5) {
							Line2D[] line = getGridLine(axisValue);
							for (int i = 0; i < line.length; i++) {
								g2d.draw(line[i]);
							}
						}
						exp++;
						axisValue = Math.exp(exp * Math.log(smallTickLength));
					}
				}
			} else {
				// Linear grid lines start one step past minValue, so there is none at the left
				// edge. Unlike drawTicks, this loop does not skip positions that coincide with
				// main steps.
				for (double v = minValue + smallTickLength; v <= maxValue; v += smallTickLength) {
					Line2D[] line = getGridLine(v);
					for (int i = 0; i < line.length; i++) {
						g2d.draw(line[i]);
					}
				}
			}
			g2d.setPaint(paint);
			g2d.setStroke(temp);
		}

		// main tick
		if (getAxis().getMainGridStyle() != 0 && tickLength > 0) {
			Stroke temp = g2d.getStroke();
			Paint paint = g2d.getPaint();
			g2d.setStroke(GraphHelper.getStroke(getAxis().getMainGridStyle()));
			g2d.setPaint(getAxis().getMainGridColor());
			if (valueAxis.isLog()) {
				if (tickLength > 1) {
					double axisValue = getCrossValue();
					double exp = Math.log(axisValue) / Math.log(tickLength);
					while (axisValue <= maxValue) {
						Line2D[] line = getGridLine(axisValue);
						for (int i = 0; i < line.length; i++) {
							g2d.draw(line[i]);
						}
						exp++;
						axisValue = Math.exp(exp * Math.log(tickLength));
					}
				}

			} else {
				// Main grid lines also start one step past minValue.
				for (double v = minValue + tickLength; v <= maxValue; v += tickLength) {
					Line2D[] line = getGridLine(v);
					for (int i = 0; i < line.length; i++) {
						g2d.draw(line[i]);
					}
				}
			}
			g2d.setPaint(paint);
			g2d.setStroke(temp);
		}
		
		//绘制越界
		if (valueAxis.hasAlertValue()){
			Paint paint = g2d.getPaint();
			g2d.setPaint(Color.RED);
			Object alertV = valueAxis.getAlertValue();
			if (alertV!=null){
				if (alertV instanceof Formula){
					double w = (maxValue-minValue)/4; 
					Line2D[] line = getGridLine(w);
					for (int i = 0; i < line.length; i++) {
						g2d.draw(line[i]);
					}
				}else if (alertV instanceof FArray){
					FArray alarray = (FArray)alertV;
					for (int j = 0;j<alarray.length();j++){
						Number number = Utils.string2Number((alarray.elementAt(j).toString()));
						if (number!=null){//如果是数字
							double value = number.doubleValue();
							if (value<=getMaxValue()&&value>=getMinValue()){
								Line2D[] line = getGridLine(value);
								for (int i = 0; i < line.length; i++) {
									g2d.draw(line[i]);
								}
							}
						}
					}
				}else {
					String alertValue = alertV.toString();
					if (Utils.string2Number(alertValue)!= null){//如果是数字
						double value = Utils.string2Number(alertValue).doubleValue();
						if (value<=getMaxValue()&&value>=getMinValue()){
							Line2D[] line = getGridLine(value);
							for (int i = 0; i < line.length; i++) {
								g2d.draw(line[i]);
							}
						}
					}
				}
			}
			g2d.setPaint(paint);
		}
		// The gradient ground is filled after all grid and alert lines.
		drawAxisGround(g2d);
	}

	/**
	 * Draw the axis ground of range attr.
	 * 
	 * @param g
	 *            the java.awt.Graphics
	 */
	protected void drawAxisGround(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Paint old = g2.getPaint();
		// The gradient runs along the mid-height line from x 0 to axisLength. The cyclic flag
		// makes the colors repeat back and forth beyond those two points.
		g2.setPaint(new GradientPaint(new Point2D.Double(0, getBounds().getHeight() / 2), getLeftColor(),
				new Point2D.Double(axisLength, getBounds().getHeight() / 2), getRightColor(), true));
		// Covers the whole band height over the axis length only, starting at the local origin
		// (0,0).
		g2.fill(new Rectangle2D.Double(0.0, 0.0, axisLength, getBounds().getHeight()));
		g2.setPaint(old);
	}

	/**
	 * Return the grid line at the given value.
	 * 
	 * @param value
	 *            the data value
	 * @return the grid line
	 */
	protected Line2D[] getGridLine(double value) {
		Point2D p = getPoint2DForSelf(value);
		// A vertical segment through the value's point, axisGridLength tall and centered on it,
		// returned as a one-element array for the grid loops above.
		Line2D line = new Line2D.Double(p.getX(), p.getY() - getAxisGridLength()
				/ 2, p.getX(), p.getY() + getAxisGridLength() / 2);
		return new Line2D[] { line };
	}

	/**
	 * Draw label.
	 * 
	 * @param g
	 *            the Graphics
	 * @param value
	 *            the data value
	 * @param position
	 *            the offset added to the data value
	 * @param labelString
	 *            the label string
	 */
	protected void drawLabel(Graphics g, double value, double position,
			String labelString) {
		// The position argument is added to the value before mapping it to a point; every caller
		// here passes 0.0.
		Point2D p = getPoint2DForSelf(value + position);
		TextAttr labelTextAttr = getAxis().getTextAttr();
		if (labelTextAttr == null) {
			labelTextAttr = new TextAttr();
		}
		Dimension2D labelSize = TextGlyph.calculateTextDimension(labelString, labelTextAttr);
		Rectangle2D.Double labelArea = null;
		
		// Code 0 hides labels. Code 1 puts the label below the band and codes 2 or 3 put it above.
		// Example: point (100,15), band height 30 and a 40x12 label give (80,30,40,12) for code 1
		// and (80,−12,40,12) for codes 2 and 3. Any other code leaves labelArea null.
		int position1 = valueAxis.getAxisLabelPosition();
		if (position1 == 0){
			return;
		}else if (position1 == 1) {
			labelArea = new Rectangle2D.Double(p.getX() - labelSize.getWidth()
					/ 2, p.getY() + getBounds().getHeight() / 2, labelSize
					.getWidth(), labelSize.getHeight());
		}else if (position1 == 2 || position1 == 3) {
			labelArea = new Rectangle2D.Double(p.getX() - labelSize.getWidth()/ 2, 
					p.getY() - getBounds().getHeight() / 2- labelSize.getHeight(), 
					labelSize.getWidth(), labelSize.getHeight());
		}
		
		TextGlyph.drawLabel(g, labelString, labelTextAttr, labelArea);
	}
	/**
	 * Like drawLabel, but uses a fixed red font and puts the label's left edge at the point
	 * instead of centering it on the point.
	 */
	private void drawAlertValueLabel(Graphics g, double value, double position,
			String labelString) {
		
		Point2D p = getPoint2DForSelf(value + position);
		
		
		TextAttr labelTextAttr = new TextAttr();
		labelTextAttr.setFRFont(FRFont.getInstance("SimSun", 12, 12, Color.red));
		Dimension2D labelSize = TextGlyph.calculateTextDimension(labelString, labelTextAttr);
		Rectangle2D.Double labelArea = null;
		
		int position1 = valueAxis.getAxisLabelPosition();
		if (position1 == 0){
			return;
		}else if (position1 == 1) {
			labelArea = new Rectangle2D.Double(p.getX() , p.getY() + getBounds().getHeight() / 2, 
					labelSize.getWidth(), labelSize.getHeight());
		}else if (position1 == 2 || position1 == 3) {
			labelArea = new Rectangle2D.Double(p.getX() , 
					p.getY() - getBounds().getHeight() / 2- labelSize.getHeight(), 
					labelSize.getWidth(), labelSize.getHeight());

		}
		TextGlyph.drawLabel(g, labelString, labelTextAttr, labelArea);
	}
	/**
	 * Read xml.
	 * 
	 * @param reader
	 *            The node reader.
	 */
	public void readXML(XMLableReader reader) {
        // The superclass reads first; this method then handles only a Color child node. A missing
        // attribute keeps the current color.
        super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Glyph attribute area.
			if (tagName.equals("Color")) {
				String attrValue;
				if ((attrValue = reader.getAttr("leftColor")) != null) {
					// The attribute is a packed ARGB integer; the true flag keeps its alpha bits,
					// matching the getRGB value that writeXML writes.
					setLeftColor(new Color(Integer.parseInt(attrValue), true));
				}
				if ((attrValue = reader.getAttr("rightColor")) != null) {
					setRightColor(new Color(Integer.parseInt(attrValue), true));
				}
			}
		}
	}

	/**
	 * Write xml.
	 * 
	 * @param writer
	 *            The xml writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// main tag
		writer.startTAG(XML_TAG);

		// body
        super.writeXML(writer);

		// Written after the superclass body inside the XML_TAG element. A null color is left out,
		// so reading the XML back keeps the field's default color.
		writer.startTAG("Color");
		// left color
		if (leftColor != null) {
			writer.attr("leftColor", getLeftColor().getRGB());
		}
		// right color
		if (rightColor != null) {
			writer.attr("rightColor", getRightColor().getRGB());
		}
		writer.end();

		writer.end();
	}

	/**
	 * Requires the same type and superclass equality, then compares each gradient color, with two
	 * nulls counting as equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RangeAxisGlyph)) {
			return false;
		}
		RangeAxisGlyph compared = (RangeAxisGlyph) obj;
		if (!super.equals(compared)) {
			return false;
		}
		// left color
		if (compared.getLeftColor() != null) {
			if (!compared.getLeftColor().equals(getLeftColor())) {
				return false;
			}
		} else if (getLeftColor() != null) {
			return false;
		}
		// right color
		if (compared.getRightColor() != null) {
			if (!compared.getRightColor().equals(getRightColor())) {
				return false;
			}
		} else if (getRightColor() != null) {
			return false;
		}

		return true;
	}
	
	/**
	 * 序列化为JSON
	 * @return 系列化的JSON
	 */
	public JSONObject toJSONObject() throws JSONException {
		// Adds each gradient color only when it is non-null, converted with ChartUtils.color2JS.
		JSONObject jo = super.toJSONObject();
		if (leftColor != null) {
			jo.put("leftColor", ChartUtils.color2JS(leftColor));
		}
		if (rightColor != null) {
			jo.put("rightColor", ChartUtils.color2JS(rightColor));
		}

		return jo;
	}
	
	public String getJSAxisType() {
		return XML_TAG;
	}
}
