/*
 * Draws a 3D cylinder, or a wedge of one, as a chart glyph. The top face is the projected arc at
 * depth level start_y and the bottom face is the arc at start_y plus the whole-number part of
 * depth, each shifted on screen by x and y. draw paints the bottom, then one outline per level in
 * between, then the top. back() and front() find the hidden and visible parts of the curved wall
 * by testing the start and end angles against a front/back split taken from the projection, then
 * join quadrilaterals built by getSideArea. CylinderSide orders cut faces by angle, and the XML,
 * JSON and equals methods cover the geometry and the projection.
 */
package com.fr.chart.shape3d;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ColorInfo;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class Cylinder extends SoloGlyph implements Object3D {

	private static final long serialVersionUID = 5570356712828640455L;

	/**
	 * writeXML wraps the Attr and Projection children in this tag; readXML reacts only to the
	 * child tags, so this name is never checked when reading.
	 */
	public final static String XML_TAG = "Cyliner";

	/**
	 * Depth level of the top arc; getArc2D adds its layer offset to this, so the bottom lies at
	 * start_y + (int) depth.
	 */
	private double start_y = 0;

	/**
	 * Screen offset added to the bounds of every projected arc or ellipse; the += onto an int
	 * Rectangle field drops any fraction.
	 */
	private double x;

	private double y;

	/**
	 * Start angle and sweep in degrees, handed unchanged to projecteeArc; the sign of extent picks
	 * the branch family in back() and front().
	 */
	private double start = 0;

	private double extent = 360;

	/**
	 * Number of one-unit layers from top to bottom; draw and bottom() truncate it to an int.
	 */
	private double depth = 60;

	/**
	 * Radius given to projecteeArc; isInner and get_sin_theta also read it, so it changes the
	 * front/back split as well as the size.
	 */
	private float R = 60;

	private Projection projection = new Projection();

	private ColorInfo colorInfo = new ColorInfo();

	public Cylinder() {

	}

	public Cylinder(double start_y, double depth, double R) {
		super();
		this.setStart_y(start_y);
		this.setDepth(depth);
		this.setR((float)R);
	}

	/**
	 * Painting order matters: the bottom is filled first, each middle layer is painted over the
	 * one below it, and the top is filled last so it covers the upper edge of the side. The
	 * previous Paint is restored at the end because setColor replaces it.
	 */
	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Paint old_paint = g2d.getPaint();
		// 先画bottom
		Color fill_color = colorInfo.getSeriesColor().darker();
		g2d.setColor(fill_color);
		g2d.fill(bottom());
		// Runs from level depth-1 down to 1, skipping 0 and depth because top and bottom are
		// filled. With depth 60 there are 59 outlines, each one unit lighter per channel, so a
		// channel can rise by at most 59 before reaching the 255 cap.
		for (int i = (int) getDepth() - 1; i > 0; i--) {
			fill_color = colorPlus(fill_color);
			g2d.setColor(fill_color);
			g2d.draw(getArc2D(i));
		}
		// 然后画top
		g2d.setColor(colorInfo.getSeriesColor().brighter());
		g2d.fill(top());
		g2d.setPaint(old_paint);
	}

	/**
	 * Raises each channel by one and caps it at 255; the three-argument Color constructor gives an
	 * opaque colour.
	 */
	private Color colorPlus(Color c) {
		return new Color(Math.min(c.getRed() + 1, 255), Math.min(c.getGreen() + 1, 255),
				Math.min(c.getBlue() + 1, 255));
	}

	/**
	 * 返回bottom的圆弧
	 * 
	 * @return bottom的圆弧
	 */
	public Arc2D bottom() {
		// Uses the same int truncation of depth as draw and getShape, so every bottom face lies on
		// one level.
		return getArc2D((int) getDepth());
	}

	/**
	 * 3D圆柱的后面面的图形区域
	 * 
	 * @return 后面面区域
	 */
	public Area back() {
		// OPEN arcs keep the path iterators from adding chord or pie lines, so only the curves are
		// traced.
		Arc2D top_arc2d = top();
		top_arc2d.setArcType(Arc2D.OPEN);
		Arc2D bottom_arc2d = bottom();
		bottom_arc2d.setArcType(Arc2D.OPEN);

		double angle_start = top_arc2d.getAngleStart();
		double angle_extent = top_arc2d.getAngleExtent();
		double angle_end = angle_start + angle_extent;
		// In the inner case the hidden wall is a band: the path follows the top curve, draws a
		// line to the bottom arc's end point, then follows the bottom arc backwards. The reversed
		// start and sweep make that curve run from angle_end back to angle_start.
		if (isInner()) {
			GeneralPath gp = new GeneralPath();
			PathIterator pi = top_arc2d.getPathIterator(null);
			gp.append(pi, true);

			gp.lineTo((float) bottom_arc2d.getEndPoint().getX(), (float) bottom_arc2d.getEndPoint().getY());
			bottom_arc2d.setAngleStart(angle_end);
			bottom_arc2d.setAngleExtent(-angle_extent);
			pi = bottom_arc2d.getPathIterator(null);
			gp.append(pi, true);

			return new Area(gp);
		}

		// Full 360-degree ellipses give the outline of the whole cylinder. top_left and top_right
		// are the upper corners of the top ellipse's box, and bottom_left and bottom_right are the
		// lower corners of the bottom box; getSideArea crosses these two lines.
		Rectangle r = projection.projecteeArc(this.getStart_y(), this.getR(), 0, 360d).getBounds();
		r.x += x;
		r.y += y;
		Ellipse2D top_ellipse = new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		Point2D.Double top_left = new Point2D.Double(top_ellipse.getX(), top_ellipse.getY());
		Point2D.Double top_right = new Point2D.Double(top_ellipse.getMaxX(), top_ellipse.getY());

		r = projection.projecteeArc(this.getStart_y() + (int) getDepth(), this.getR(), 0, 360d).getBounds();
		r.x += x;
		r.y += y;
		Ellipse2D bottom_ellipse = new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		Point2D.Double bottom_left = new Point2D.Double(bottom_ellipse.getX(), bottom_ellipse.getMaxY());
		Point2D.Double bottom_right = new Point2D.Double(bottom_ellipse.getMaxX(), bottom_ellipse.getMaxY());

		// This quadrilateral joins the horizontal diameters of the two ellipses. Joined with both
		// ellipses, it forms the full silhouette.
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) top_ellipse.getX(), (float) top_ellipse.getCenterY());
		gp.lineTo((float) top_ellipse.getMaxX(), (float) top_ellipse.getCenterY());
		gp.lineTo((float) bottom_ellipse.getMaxX(), (float) bottom_ellipse.getCenterY());
		gp.lineTo((float) bottom_ellipse.getX(), (float) bottom_ellipse.getCenterY());
		gp.closePath();

		Area whole_area = new Area(top_ellipse);
		whole_area.add(new Area(gp));
		whole_area.add(new Area(bottom_ellipse));

		// Silhouette minus the bottom ellipse is the part that can hide behind the visible wall.
		// The final result is clipped to it.
		Area erase_arc_area = new Area(whole_area);
		erase_arc_area.subtract(new Area(bottom_ellipse));

		Area area = null;
		// isAngleAtFront tests sin(angle) < sin(y_angle), so the front/back borders are y_angle
		// and 180 - y_angle, and the front span is 180 + 2*y_angle degrees. Example: sinθ 0.5
		// gives y_angle -30, so the front runs from 210 to 330 (120 degrees) and the back covers
		// the other 240.
		double y_angle = Math.toDegrees(Math.asin(-get_sin_theta()));
		// For a clockwise sweep the angles decrease. From a front start the sweep enters the back
		// at 180 - y_angle. A sweep that starts and ends in front covers the whole back only if
		// its size is at least the front span; otherwise no back wall shows and area stays null.
		if (angle_extent < 0) {
			if (isAngleAtFront(angle_start)) {
				if (!isAngleAtBack(angle_end)) {
					if (!(angle_extent > -(180 + 2 * y_angle))) {
						area = erase_arc_area;
					}
				} else {
					area = getSideArea(top_arc2d, bottom_arc2d, 180 - y_angle, angle_end, top_left, top_right, bottom_left,
							bottom_right);
				}
			} else {
				// From a back start: if the sweep ends in the back and is shorter than the back
				// span, it stays in the back. A longer one has wrapped through the front and
				// leaves two back pieces. If it ends in front, it leaves the back at y_angle.
				if (!isAngleAtFront(angle_end)) {
					if (angle_extent > -(180 - 2 * y_angle)) {
						area = getSideArea(top_arc2d, bottom_arc2d, angle_start, angle_end, top_left, top_right, bottom_left,
								bottom_right);
					} else {
						Area temp = getSideArea(top_arc2d, bottom_arc2d, y_angle, angle_start, top_left, top_right, bottom_left,
								bottom_right);
						Area temp1 = getSideArea(top_arc2d, bottom_arc2d, angle_end, 180 - y_angle, top_left, top_right,
								bottom_left, bottom_right);
						area = new Area(temp);
						area.add(temp1);
					}
				} else {
					area = getSideArea(top_arc2d, bottom_arc2d, angle_start, y_angle, top_left, top_right, bottom_left,
							bottom_right);
				}
			}
		} else if (angle_extent > 0) {
			// Mirror of the clockwise case for increasing angles: from the front the sweep enters
			// the back at y_angle and leaves it at 180 - y_angle.
			if (isAngleAtFront(angle_start)) {
				if (!isAngleAtBack(angle_end)) {
					if (!(angle_extent < (180 + 2 * y_angle))) {
						area = erase_arc_area;
					}
				} else {
					area = getSideArea(top_arc2d, bottom_arc2d, y_angle, angle_end, top_left, top_right, bottom_left,
							bottom_right);
				}
			} else {
				if (!isAngleAtFront(angle_end)) {
					if (angle_extent < (180 - 2 * y_angle)) {
						area = getSideArea(top_arc2d, bottom_arc2d, angle_end, angle_start, top_left, top_right, bottom_left,
								bottom_right);
					} else {
						Area temp = getSideArea(top_arc2d, bottom_arc2d, 180 - y_angle, angle_start, top_left, top_right,
								bottom_left, bottom_right);
						Area temp1 = getSideArea(top_arc2d, bottom_arc2d, y_angle, angle_end, top_left, top_right, bottom_left,
								bottom_right);
						area = new Area(temp);
						area.add(temp1);
					}
				} else {
					area = getSideArea(top_arc2d, bottom_arc2d, 180 - y_angle, angle_start, top_left, top_right, bottom_left, bottom_right);
				}
			}
		}
		// An extent of zero, or a case with no back wall, gives an empty Area. Otherwise, clipping
		// trims the quadrilaterals that getSideArea stretched out to the box lines.
		if (area == null) {
			area = new Area();
		} else {
			area.intersect(erase_arc_area);
		}

		return area;
	}

	/**
	 * 前面面的图形区域
	 * 
	 * @return 前面面的区域
	 */
	public Area front() {
		// In the inner view no front wall is drawn, since back() covers the wall as a band.
		if (isInner()) {
			return new Area();
		}

		Rectangle r = projection.projecteeArc(this.getStart_y(), this.getR(), 0, 360d).getBounds();
		r.x += x;
		r.y += y;
		Ellipse2D top_ellipse = new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		Point2D.Double top_left = new Point2D.Double(top_ellipse.getX(), top_ellipse.getY());
		Point2D.Double top_right = new Point2D.Double(top_ellipse.getMaxX(), top_ellipse.getY());

		r = projection.projecteeArc(this.getStart_y() + (int) getDepth(), this.getR(), 0, 360d).getBounds();
		r.x += x;
		r.y += y;
		Ellipse2D bottom_ellipse = new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		Point2D.Double bottom_left = new Point2D.Double(bottom_ellipse.getX(), bottom_ellipse.getMaxY());
		Point2D.Double bottom_right = new Point2D.Double(bottom_ellipse.getMaxX(), bottom_ellipse.getMaxY());

		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) top_ellipse.getX(), (float) top_ellipse.getCenterY());
		gp.lineTo((float) top_ellipse.getMaxX(), (float) top_ellipse.getCenterY());
		gp.lineTo((float) bottom_ellipse.getMaxX(), (float) bottom_ellipse.getCenterY());
		gp.lineTo((float) bottom_ellipse.getX(), (float) bottom_ellipse.getCenterY());
		gp.closePath();

		Area whole_area = new Area(top_ellipse);
		whole_area.add(new Area(gp));
		whole_area.add(new Area(bottom_ellipse));

		// The part visible below the top face: silhouette minus the top ellipse.
		Area erase_arc_area = new Area(whole_area);
		erase_arc_area.subtract(new Area(top_ellipse));

		Arc2D top_arc2d = top();
		top_arc2d.setArcType(Arc2D.OPEN);
		Arc2D bottom_arc2d = bottom();
		bottom_arc2d.setArcType(Arc2D.OPEN);

		double angle_start = top_arc2d.getAngleStart();
		double angle_extent = top_arc2d.getAngleExtent();
		double angle_end = angle_start + angle_extent;
		Area area = null;
		double y_angle = Math.toDegrees(Math.asin(-get_sin_theta()));
		// Same classification as back() with the roles swapped. A sweep that starts and ends in
		// front and is shorter than the front span shows only that stretch. A longer one wraps
		// through the back and shows two front pieces.
		if (angle_extent < 0) {
			if (isAngleAtFront(angle_start)) {
				if (!isAngleAtBack(angle_end)) {
					if (angle_extent > -(180 + 2 * y_angle)) {
						area = getSideArea(top_arc2d, bottom_arc2d, angle_end, angle_start, top_left, top_right, bottom_left,
								bottom_right);
					} else {
						Area temp = getSideArea(top_arc2d, bottom_arc2d, 180 - y_angle, angle_start, top_left, top_right,
								bottom_left, bottom_right);
						Area temp1 = getSideArea(top_arc2d, bottom_arc2d, angle_end, y_angle, top_left, top_right, bottom_left,
								bottom_right);
						area = new Area(temp);
						area.add(temp1);
					}
				} else {
					area = getSideArea(top_arc2d, bottom_arc2d, 180 - y_angle, angle_start, top_left, top_right, bottom_left,
							bottom_right);
				}
			} else {
				// From a back start that ends in the back, the whole front shows only if the sweep
				// is at least the back span long.
				if (!isAngleAtFront(angle_end)) {
					if (!(angle_extent > -(180 - 2 * y_angle))) {
						area = erase_arc_area;
					}
				} else {
					area = getSideArea(top_arc2d, bottom_arc2d, angle_end, y_angle, top_left, top_right, bottom_left,
							bottom_right);
				}
			}
		} else if (angle_extent > 0) {
			if (isAngleAtFront(angle_start)) {
				if (!isAngleAtBack(angle_end)) {
					if (angle_extent < (180 + 2 * y_angle)) {
						area = getSideArea(top_arc2d, bottom_arc2d, angle_end, angle_start, top_left, top_right, bottom_left,
								bottom_right);
					} else {
						Area temp = getSideArea(top_arc2d, bottom_arc2d, 180 - y_angle, angle_end, top_left, top_right,
								bottom_left, bottom_right);
						Area temp1 = getSideArea(top_arc2d, bottom_arc2d, angle_start, y_angle, top_left, top_right, bottom_left,
								bottom_right);
						area = new Area(temp);
						area.add(temp1);
					}
				} else {
					area = getSideArea(top_arc2d, bottom_arc2d, angle_start, y_angle, top_left, top_right, bottom_left,
							bottom_right);
				}
			} else {
				if (!isAngleAtFront(angle_end)) {
					if (!(angle_extent < (180 - 2 * y_angle))) {
						area = erase_arc_area;
					}
				} else {
					area = getSideArea(top_arc2d, bottom_arc2d, 180 - y_angle, angle_end, top_left, top_right, bottom_left,
							bottom_right);
				}
			}
		}
		if (area == null) {
			area = new Area();
		} else {
			area.intersect(erase_arc_area);
		}

		return area;
	}

	/**
	 * 返回top的圆弧
	 * 
	 * @return top的圆弧
	 */
	public Arc2D top() {
		return getArc2D(0);
	}

	/**
	 * 返回与起点边相连的多边形
	 * 
	 * @return 起点相边的多边形
	 */
	public GeneralPath getStartSide() {
		Arc2D top_arc2d = this.top();
		Arc2D bottom_arc2d = this.bottom();
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) bottom_arc2d.getCenterX(), (float) bottom_arc2d.getCenterY());
		gp.lineTo((float) bottom_arc2d.getStartPoint().getX(), (float) bottom_arc2d.getStartPoint().getY());
		gp.lineTo((float) top_arc2d.getStartPoint().getX(), (float) top_arc2d.getStartPoint().getY());
		gp.lineTo((float) top_arc2d.getCenterX(), (float) top_arc2d.getCenterY());
		gp.closePath();
		return gp;
	}

	/**
	 * 返回与终点边相连的多边形
	 * 
	 * @return 终点边相连的多边形
	 */
	public GeneralPath getEndSide() {
		Arc2D top_arc2d = this.top();
		Arc2D bottom_arc2d = this.bottom();
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) bottom_arc2d.getCenterX(), (float) bottom_arc2d.getCenterY());
		gp.lineTo((float) bottom_arc2d.getEndPoint().getX(), (float) bottom_arc2d.getEndPoint().getY());
		gp.lineTo((float) top_arc2d.getEndPoint().getX(), (float) top_arc2d.getEndPoint().getY());
		gp.lineTo((float) top_arc2d.getCenterX(), (float) top_arc2d.getCenterY());
		gp.closePath();
		return gp;
	}

	/**
	 * acc is a layer offset added to start_y. The arc is re-set on its integer bounds, which
	 * getBounds rounds outward, moved by x and y, and keeps its angles and arc type.
	 */
	private Arc2D getArc2D(int acc) {
		Arc2D arc2d = projection.projecteeArc(this.getStart_y() + acc, this.getR(), start, extent);
		Rectangle r = arc2d.getBounds();
		r.x += x;
		r.y += y;
		arc2d.setArc(r, arc2d.getAngleStart(), arc2d.getAngleExtent(), arc2d.getArcType());
		return arc2d;
	}

	/**
	 * Only the top and bottom curves, appended unconnected; the side lines are not part of this
	 * shape.
	 */
	public Shape getShape() {
		GeneralPath gp = new GeneralPath();
		Arc2D aa = getArc2D(0);
		gp.append(aa, false);
		aa = getArc2D((int) getDepth());
		gp.append(aa, false);
		return gp;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setColorInfo(ColorInfo colorInfo) {
		this.colorInfo = colorInfo;
	}

	public ColorInfo getColorInfo() {
		return colorInfo;
	}

	public void setStart_y(double start_y) {
		this.start_y = start_y;
	}

	public double getStart_y() {
		return start_y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getX() {
		return x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getY() {
		return y;
	}

	/**
	 * 
	 * @return the start.
	 */
	public double getStart() {
		return start;
	}

	/**
	 * Sets the start to the specified value.
	 * 
	 * @param start
	 *            the start value.
	 */
	public void setStart(double start) {
		this.start = start;
	}

	public void setExtent(double extent) {
		this.extent = extent;
	}

	public double getExtent() {
		return extent;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	public double getDepth() {
		return depth;
	}

	public void setR(float r) {
		R = r;
	}

	public float getR() {
		return R;
	}

	/**
	 * 获取圆弧上的点
	 * 
	 * @param arc2d
	 *            圆弧
	 * @param angle
	 *            角度，逆时针方向的
	 * @return 圆弧上的点
	 */
	public static Point2D getArcPoint(Arc2D arc2d, double angle) {
		// The angle is negated because screen y grows downward. Angle 0 maps to the right middle
		// of the frame. Angle 90 gives cos 0 and sin -1, which is the top centre (x + width/2, y).
		double x = arc2d.getX() + (0.5 + 0.5 * Math.cos(Math.toRadians(-angle))) * arc2d.getWidth();
		double y = arc2d.getY() + (0.5 + 0.5 * Math.sin(Math.toRadians(-angle))) * arc2d.getHeight();
		return new Point2D.Double(x, y);
	}

	/**
	 * 获取扇形穿过一个角度后形成的面
	 * 
	 * @param top_arc
	 *            扇形上面的圆弧
	 * @param bottom_arc
	 *            扇形下面的圆弧
	 * @param angle1
	 *            角度
	 * @param angle2
	 *            角度
	 * @param top_left
	 *            上面圆弧左边的点
	 * @param top_right
	 *            上面圆弧右边的点
	 * @param bottom_left
	 *            下面圆弧左边的点
	 * @param bottom_right
	 *            下面圆弧右边的点
	 * @return 扇形穿过一个角度后形成的面
	 */
	public static Area getSideArea(Arc2D top_arc, Arc2D bottom_arc, double angle1, double angle2, Point2D top_left, Point2D top_right,
			Point2D bottom_left, Point2D bottom_right) {
		// For each angle, the line through the matching points on the top and bottom arcs is
		// crossed with the upper box line and the lower box line. The result is a quadrilateral
		// spanning the full height, which callers clip afterwards. If ChartUtils.intersectsPoint
		// returns null for any of the four crossings, the result is empty.
		Point2D arc_point1 = getArcPoint(top_arc, angle1);
		Point2D arc_point2 = getArcPoint(bottom_arc, angle1);
		Point2D angle1_point1 = ChartUtils.intersectsPoint(arc_point1, arc_point2, top_left, top_right);
		Point2D angle1_point2 = ChartUtils.intersectsPoint(arc_point1, arc_point2, bottom_left, bottom_right);

		arc_point1 = getArcPoint(top_arc, angle2);
		arc_point2 = getArcPoint(bottom_arc, angle2);
		Point2D angle2_point1 = ChartUtils.intersectsPoint(arc_point1, arc_point2, top_left, top_right);
		Point2D angle2_point2 = ChartUtils.intersectsPoint(arc_point1, arc_point2, bottom_left, bottom_right);

		if (angle1_point1 == null || angle1_point2 == null || angle2_point1 == null || angle2_point2 == null) {
			return new Area();
		}
		GeneralPath gp = new GeneralPath();
		gp.moveTo((float) angle1_point1.getX(), (float) angle1_point1.getY());
		gp.lineTo((float) angle1_point2.getX(), (float) angle1_point2.getY());
		gp.lineTo((float) angle2_point2.getX(), (float) angle2_point2.getY());
		gp.lineTo((float) angle2_point1.getX(), (float) angle2_point1.getY());
		gp.closePath();
		return new Area(gp);
	}

	/**
	 * Example: focus 120 and R 60 give f = 1 and a limit of sqrt(2) - 1 ≈ 0.414, so the inner view
	 * applies once cos(elevation) ≤ 0.414, which is about 65.5 degrees or higher.
	 */
	private boolean isInner() {
		int elevation = this.projection.getElevation();
		double f = this.projection.getFocus() / (float) (2 * this.getR());
		double elevation2 = Math.sqrt(1 + f * f) - f;
		if (Math.cos(Math.toRadians(elevation)) <= elevation2) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isAngleAtFront(double angle) {
		// Example with sinθ 0.5: an angle of 270 has sin -1 < -0.5, so it is front; 90 has sin 1,
		// so it is back.
		if (Math.sin(Math.toRadians(angle)) < -get_sin_theta()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isAngleAtBack(double angle) {
		return !isAngleAtFront(angle);
	}

	/**
	 * R·sin²(e) / (cos(e)·focus). Example: elevation 30, R 60, focus 120 gives 60·0.25/(0.866·120)
	 * ≈ 0.144, so y_angle ≈ -8.3 and the front span ≈ 163.4 degrees.
	 */
	private double get_sin_theta() {
		double elevation = Math.toRadians(this.projection.getElevation());
		int focus = this.projection.getFocus();
		return this.getR() * Math.pow(Math.sin(elevation), 2) / (Math.cos(elevation) * focus);
	}

	/**
	 * Sorts one cut face of a cylinder, the start edge when isStart is true and the end edge
	 * otherwise, by how far its edge angle lies from 90 degrees.
	 */
	public static class CylinderSide implements Comparable {
		Cylinder cylinder;

		boolean isStart;

		public CylinderSide(Cylinder cylinder, boolean isStart) {
			this.cylinder = cylinder;
			this.isStart = isStart;
		}

		public int compareTo(Object o) {
			CylinderSide ss = (CylinderSide) o;
			double start1 = isStart ? this.cylinder.getStart() : this.cylinder.getStart() + this.cylinder.getExtent();
			double start2 = ss.isStart ? ss.cylinder.getStart() : ss.cylinder.getStart() + ss.cylinder.getExtent();

			// The distance from 90 is folded into 0..180. Angle 0 gives 90, 270 gives 180, 450
			// gives 0, and -90 gives 180.
			double abs_angle1 = (Math.abs((start1 - 90)) % 360);
			double abs_angle2 = (Math.abs(start2 - 90) % 360);

			double angle1 = abs_angle1 > 180 ? 360 - abs_angle1 : abs_angle1;
			double angle2 = abs_angle2 > 180 ? 360 - abs_angle2 : abs_angle2;

			// On a near tie, under 0.05 degrees, each edge is moved one degree into its own wedge:
			// the start edge in the direction of the extent, and the end edge back against it.
			// This orders faces that share an edge by the side their wedge lies on. A zero extent
			// leaves the angle unchanged.
			if (Math.abs(angle1 - angle2) < 0.05) {
				if (this.cylinder.getExtent() != 0) {
					if (isStart) {
						start1 = this.cylinder.getStart() + this.cylinder.getExtent() / Math.abs(this.cylinder.getExtent());
					} else {
						start1 = this.cylinder.getStart() + this.cylinder.getExtent() - this.cylinder.getExtent()
								/ Math.abs(this.cylinder.getExtent());
					}
				}

				if (ss.cylinder.getExtent() != 0) {
					if (ss.isStart) {
						start2 = ss.cylinder.getStart() + ss.cylinder.getExtent() / Math.abs(ss.cylinder.getExtent());
					} else {
						start2 = ss.cylinder.getStart() + ss.cylinder.getExtent() - ss.cylinder.getExtent()
								/ Math.abs(ss.cylinder.getExtent());
					}
				}

				abs_angle1 = (Math.abs((start1 - 90)) % 360);
				abs_angle2 = (Math.abs(start2 - 90) % 360);

				angle1 = abs_angle1 > 180 ? 360 - abs_angle1 : abs_angle1;
				angle2 = abs_angle2 > 180 ? 360 - abs_angle2 : abs_angle2;
			}

			if (angle1 < angle2) {
				return -1;
			} else if (angle1 > angle2) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * 读取xml
	 * 
	 * @param reader
	 *            读取xml
	 */
	public void readXML(XMLableReader reader) {

		// Called for each child node. Attributes missing from Attr keep their current values.
		// Numbers are parsed with Double.valueOf, or Float.valueOf for r.
		if (reader.isChildNode()) {
			String tag_name = reader.getTagName();
			if (tag_name.equals("Attr")) {
				String att = null;
				if ((att = reader.getAttr("start_y")) != null) {
					this.setStart_y(Double.valueOf(att).doubleValue());
				}
				if ((att = reader.getAttr("x")) != null) {
					this.setX(Double.valueOf(att).doubleValue());
				}
				if ((att = reader.getAttr("y")) != null) {
					this.setY(Double.valueOf(att).doubleValue());
				}
				if ((att = reader.getAttr("start")) != null) {
					this.setStart((Double.valueOf(att)).doubleValue());
				}
				if ((att = reader.getAttr("extent")) != null) {
					this.setExtent(Double.valueOf(att).doubleValue());
				}
				if ((att = reader.getAttr("depth")) != null) {
					this.setDepth(Double.valueOf(att).doubleValue());
				}
				if ((att = reader.getAttr("r")) != null) {
					this.setR(Float.valueOf(att).floatValue());
				}
			} else if (tag_name.equals("Projection")) {
				// A Projection child replaces the whole projection object. colorInfo is neither
				// read nor written in XML, so it keeps the value the object already has.
				Projection projection = (Projection) reader.readXMLObject(new Projection());
				this.setProjection(projection);
			}
		}
	}

	/**
	 * 写入xml
	 * 
	 * @param writer
	 *            写入xml
	 */

	public void writeXML(XMLPrintWriter writer) {
		// Attribute names match those readXML expects; the radius is written as lower-case "r".
		writer.startTAG(XML_TAG).startTAG("Attr").attr("start_y", this.getStart_y()).attr("x", this.getX())
				.attr("y", this.getY()).attr("start", this.getStart()).attr("extent", this.getExtent())
				.attr("depth", this.getDepth()).attr("r", this.getR()).end();
		if (this.getProjection() != null) {
			this.projection.writeXML(writer);
		}
		writer.end();
	}

	/**
	 * 两个圆柱是否相等
	 * 
	 * @param obj
	 *            圆柱
	 * @return 相等返回true，不相等返回false
	 */
	public boolean equals(Object obj) {
		// Compares the seven numbers exactly and the projection through Equals.equals; colorInfo
		// takes no part.
		if (!(obj instanceof Cylinder)) {
			return false;
		}
		Cylinder cl = (Cylinder) obj;
		if (cl.getStart_y() != this.getStart_y())
			return false;
		if (cl.getX() != this.getX())
			return false;
		if (cl.getY() != this.getY())
			return false;
		if (cl.getStart() != this.getStart())
			return false;
		if (cl.getExtent() != this.getExtent())
			return false;
		if (cl.getDepth() != this.getDepth())
			return false;
		if (cl.getR() != this.getR())
			return false;
		if (!Equals.equals(cl.getProjection(), this.getProjection()))
			return false;
		return true;
	}
	
	@Override
	public JSONObject toJSONObject() throws JSONException {
		// Adds the seven geometry values to the superclass JSON, with the radius under "R" rather
		// than the XML's "r". Projection and colorInfo are nested only when they are not null.
		JSONObject chartJSON = super.toJSONObject();
		
		chartJSON.put("start", this.start);
		chartJSON.put("x", this.x);
		chartJSON.put("start_y", this.start_y);
		chartJSON.put("y", this.y);
		chartJSON.put("depth", this.depth);
		chartJSON.put("extent", this.extent);
		chartJSON.put("R", this.R);
		
		if (projection != null) {
			chartJSON.put("projection", projection.toJSONObject());
		}
		if (colorInfo != null) {
			chartJSON.put("colorInfo", colorInfo.toJSONObject());
		}
		return chartJSON;
	}
}
