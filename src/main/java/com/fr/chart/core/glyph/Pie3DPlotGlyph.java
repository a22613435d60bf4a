/*
 * Lays out a 3D pie per category as a Pie3D made of Cylinder slices, reusing the inherited share,
 * mid-angle, label and lead-line calculations from PiePlotGlyph. depth sets the cylinder height
 * and projection is handed to the Pie3D and to every cylinder. For each category, the Pie3D is set
 * as the draw implementation of only one data point. XML adds an Attr element with depth and a
 * Projection element to the inherited output. supportJSDrawing reports false.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.math.Projection;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.shape3d.Cylinder;
import com.fr.chart.shape3d.Pie3D;

import java.awt.geom.Point2D;

public class Pie3DPlotGlyph extends PiePlotGlyph {

	private static final long serialVersionUID = -8454922131125531977L;

	public static final String XML_TAG = "Pie3DPlotGlyph";

	private int depth = 20;
	private Projection projection = new Projection();

	public boolean supportJSDrawing(){
		return false;
	}
	
	/**
	 * 布局。
	 */
	public void layoutAxisGlyph(){
		//饼图图没坐标轴.
	}

	/**
	 * 布局。
	 */
	public void layoutDataSeriesGlyph(){
		// instancePieNumber runs again for every category because its quadrant counts are read by
		// dealLabelBounds inside the loop.
		for(int m=0; m< getCategoryCount(); m++)	{
			instancePieNumber();
        	double ballSize = getPieDimension();
			//radius代表饼图半径
			double radius = ballSize / (2.0 + 2 * getSeparatePercent() / 100.0);
			double angle = getStartAngle();
			//distance代表饼块分离的距离
			double distance = getSeparatePercent() / 100.0 * radius;

			Pie3D pie3D = new Pie3D();
			pie3D.setProjection(getProjection());
			boolean pieAttached = false;
			for (int n = 0; n < getSeriesSize(); n++) {
				DataSeries s = getSeries(n);
                DataPoint dp = s.getDataPoint(m);
                if(dp.isValueIsNull()){
					continue;
				}
             	// halfAngle is the slice's mid-angle. The cylinder is pushed out along it and the
             	// label is placed by it.
             	double halfAngle = getHalfAngle(angle, n, m);
				// Categories sit side by side. For example, width 600 with 3 categories puts
				// category 1's centre at x = 1.5 × 200 = 300.
				double tanslateX = (m + 0.5) * getBounds().getWidth() / getCategoryCount();
				Point2D.Double center = new Point2D.Double(tanslateX, getBounds().getHeight() / 2.0);
				Cylinder cylinder = new Cylinder(0, getDepth(), radius);
				cylinder.setX(center.getX() + distance * Math.cos(Math.toRadians(halfAngle)));
				// Subtracting the sine moves the slice up for angles above 0, since screen y grows
				// downward.
				cylinder.setY(center.getY() - distance * Math.sin(Math.toRadians(halfAngle)));
				cylinder.setStart(angle);
				// The extent is the slice's share of 360 degrees, and angle then advances by the
				// same amount (see the end of the loop), so slices sit edge to edge. Points
				// without a value are skipped before angle moves.
				cylinder.setExtent(getPercent(n, m) * 360);
				cylinder.setProjection(getProjection());
				cylinder.getColorInfo().dealCondition(getSeriesCollection(), n);
             	pie3D.addCylinder(cylinder);
				// One Pie3D holds every cylinder of this category and is attached only to the
				// first data point of this category that has a value.
				if (!pieAttached) {
					dp.setDrawImpl(pie3D);
					pieAttached = true;
				}
				
				TextGlyph tg = dp.getDataLabel();
				// Label placement is measured from the bounds of the cylinder's top face.
				dealLabelBounds(cylinder.top().getBounds2D(), center, halfAngle, n, m, tg, ballSize * 0.5);
				dealLeadLine(cylinder.top(), dp, tg, n, halfAngle);
				angle += getPercent(n, m) * 360.0;
			}
		}
	}
	
	/**
	 * 设置Projection.
	 */
	public void setProjection(Projection p){
    	projection = p;
    }

	/**
	 * 返回Projection.
	 * @return 返回当前Projection.
	 */
    public Projection getProjection(){
    	return projection;
    }
    /**
	 * 设置厚度。
	 */
	public void setDepth(int depth){
		this.depth = depth;
	}
	
	public int getDepth(){
		return depth;
	}
	
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG(XML_TAG);
		super.writeXML(writer);

		writer.startTAG("Attr").attr("depth", depth).end();
		if(projection != null){
			projection.writeXML(writer);
		}
		writer.end();
	}
	
	public void readXML(XMLableReader reader){
		super.readXML(reader);
		if(reader.isChildNode()){
			String name = reader.getTagName();
			if(name.equals("Attr")){
				String value = null;
				if((value = reader.getAttr("depth")) != null){
					// A depth attribute that is not an integer makes Integer.valueOf throw
					// NumberFormatException.
					depth = Integer.valueOf(value);
				}
			} else if(name.equals("Projection")){
				projection = (Projection) reader.readXMLObject(new Projection());
			}
		}
	}
	
	/**
	 * 重写Object的equals类
	 * @param obj 被比较的对象
	 * @return 两个对象是否相等。
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof Pie3DPlotGlyph)) return false;
		Pie3DPlotGlyph dest = (Pie3DPlotGlyph)obj;
	    if(!super.equals(dest)) return false;
		if(dest.depth != depth) return false;
		if(!Equals.equals(dest.projection, projection)) return false;
		return true;
	}
	
	public Object clone() throws CloneNotSupportedException{
		Pie3DPlotGlyph asg = (Pie3DPlotGlyph)super.clone();
		// The projection is cloned so the copy does not share it with this glyph.
		if(projection != null) asg.projection = (Projection) projection.clone();
		return asg;
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = super.toJSONObject();
		// depth is always written. projection is written through its own toJSONObject.
		jo.put("depth", depth);
		jo.put("projection", projection.toJSONObject());
		return jo;
	}


}
