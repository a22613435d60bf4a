/*
 * Lays out one flat pie per category, placed side by side across the bounds. Each slice is an
 * Arc2D.PIE whose extent is the absolute value's share of the category's absolute total, wrapped
 * in a ShapeGlyph and set as the data point's draw implementation. Labels of series whose position
 * code is 6 are fanned on a ring outside the pie and spread evenly within each quadrant, and they
 * get lead lines. For this, the transient quadrant counters filled by instancePieNumber must be
 * set before dealLabelBounds reads them, and getIndexNumber ranks each label within its quadrant.
 * Labels with other positions are centred on the slice bounds.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.axis.SeriesAttrContents;
import com.fr.chart.axis.SeriesAttrPosition;
import com.fr.chart.axis.SeriesAttrStyle;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.shape3d.Cylinder;

import java.awt.Graphics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class PiePlotGlyph extends PlotGlyph {
	
	private static final long serialVersionUID = 7862387644048932954L;

	public static final String XML_TAG = "PiePlotGlyph";

	//属性。
	private int startAngle = 100;
	/**
	 * separatePercent is the share of the radius by which each slice is pushed out along its
	 * mid-angle.
	 */
	private int separatePercent = 0;
	/* count the labels in each quadrant of the pie.
	 * oneNumber,twoNumber,threeNumber,fourNumber count quadrants one to four
	 */
	protected transient int oneNumber; 
	protected transient int twoNumber;
    protected transient int threeNumber;
	protected transient int fourNumber;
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
		//对每个分类分别布局一个饼
		for(int m=0; m< getCategoryCount(); m++){
		    // This call must come before dealLabelBounds below, which divides the quadrants by
		    // these counts.
		    instancePieNumber();
        	double ballSize = getPieDimension();
        	//radius代表饼图半径
			double radius = ballSize / (2.0 + 2 * getSeparatePercent() / 100.0);
			// Angles are in degrees, following Arc2D: they start at three o'clock and run
			// counter-clockwise.
			double angle = getStartAngle();
			for (int n = 0; n < getSeriesSize(); n++) {
				DataSeries s = getSeries(n);
				DataPoint dp =  s.getDataPoint(m);
		        if(dp.isValueIsNull()){
					continue;
				}
				double halfAngle;
				// The pie of category m is centred in its column. For example, width 600 with 3
				// categories gives m = 0 at x = 100.
				double tanslateX = (m + 0.5) * getBounds().getWidth() / getCategoryCount();
				Point2D.Double center = new Point2D.Double(tanslateX, getBounds().getHeight() / 2.0);
				Arc2D shape = getDataPointShape(center, n, m, angle, radius);
				ShapeGlyph pl = new ShapeGlyph(shape);
	        	pl.getInfo().dealCondition(getSeriesCollection(), n);
	             dp.setDrawImpl(pl);
	             	
	             TextGlyph tg = (TextGlyph) dp.getDataLabel();
	             halfAngle = getHalfAngle(angle, n, m);
	             // The label is placed from dp.getShape(), which is read after the draw
	             // implementation has been set.
	             dealLabelBounds(dp.getShape().getBounds2D(), center, halfAngle, n, m, tg, ballSize * 0.5);
	             dealLeadLine(shape, dp, tg, n, halfAngle);
	             
	             // Points skipped for a null value do not advance angle here.
	             angle += getPercent(n, m) * 360.0;
			}
		}
	}
	
	/**
	 * Resets the four counters, then counts non-empty labels of series at position 6 by the
	 * quadrant of their slice's mid-angle, for every category together. Java's % keeps the sign,
	 * so negative mid-angles and exactly 0 fall in no quadrant. For example, start 100 with a 0.25
	 * share gives a mid-angle of 145, which is quadrant two.
	 */
	protected void instancePieNumber(){
	    oneNumber = 0;
        twoNumber = 0;
        threeNumber = 0;
        fourNumber = 0;
        
        for(int m = 0; m< getCategoryCount(); m++){
            double angle = getStartAngle();
            for (int n = 0; n < getSeriesSize(); n++) {
                DataSeries s = getSeries(n);
                DataPoint dp =  s.getDataPoint(m);
                if(((SeriesAttrPosition)getSeriesCollection().getSeriesCondition(new SeriesAttrPosition(), n)).getPosition() == 6
                    && dp.getDataLabel() != null){
                    TextGlyph originTg = dp.getDataLabel();
                    if(originTg.getText() != null && originTg.getText().length() > 0){
                        double halfAngle = getHalfAngle(angle, n, m);
                        halfAngle = halfAngle % 360;
                        if(halfAngle <= 90d && halfAngle > 0){
                            oneNumber++;
                        } else if(halfAngle <= 180d && halfAngle > 90d){
                            twoNumber++;
                        } else if(halfAngle <= 270d && halfAngle > 180d){
                            threeNumber++;
                        } else if(halfAngle <= 360d && halfAngle > 270d) {
                            fourNumber++;
                        }
                    }
                }
                // Here angle advances for every series, including those whose label is not
                // counted.
                angle += getPercent(n, m) * 360.0;
            }
        }
    }
	
    protected double getPieDimension(){
        Rectangle2D rec = getBounds();
        // Each pie fits the smaller of its column width and the full height. For example, width
        // 600, 3 categories and height 150 give 150.
        return deal4BestRad(Math.min(rec.getWidth() / getCategoryCount(), rec.getHeight()));
    }
    
    /**
     * If any series places labels at position 6, the size is shrunk once to leave room for outside
     * labels. For example, 150 becomes (150 - 28) × 0.6 = 73.2. Otherwise rad is returned
     * unchanged.
     */
    protected double deal4BestRad(double rad){
        for (int n = 0; n < getSeriesSize(); n++) {
            DataLabelInfo pl = new DataLabelInfo();
            pl.dealCondition(getSeriesCollection(), n);
            if (pl != null && pl.getPosition() == 6) {
                rad = (rad - 28.0) * 0.6; //increase its beauty.
                return rad;
            }
        }
        return rad;
    }
	
	private Arc2D getDataPointShape(Point2D center, int n, int m, double angle, double rad){
		double distance = getSeparatePercent() / 100.0 * rad;
		double halfAngle = getHalfAngle(angle, n, m);
		// The arc's box is centred on the centre moved out by distance along the mid-angle, then
		// shifted by rad to its top-left corner. For example, centre (100, 75), rad 50 and
		// distance 0 give the box (50, 25, 100, 100).
		return new Arc2D.Double(center.getX() + distance * Math.cos(Math.toRadians(halfAngle)) 
	     		- rad,
	        	center.getY() - distance * Math.sin(Math.toRadians(halfAngle)) 
	     		- rad,
	        	2 * rad,
	        	2 * rad,
	        	angle,
	            getPercent(n, m) * 360.0,
	        	Arc2D.PIE);
	}
	
	/**
	 * 处理引导线。
	 */
	protected void dealLeadLine(Arc2D shape, DataPoint dp, TextGlyph tg, int n, double halfAngle){
		//关于引导线。
		SeriesAttrContents sc = (SeriesAttrContents) getSeriesCollection().getSeriesCondition(new SeriesAttrContents(), n);
		SeriesAttrPosition pos = (SeriesAttrPosition) getSeriesCollection().getSeriesCondition(new SeriesAttrPosition(), n);
		if(tg.getText() != null
			&& sc.isShowGuidLine() && tg.getBounds() != null
			&& pos.getPosition() == 6){
			Rectangle2D bounds = tg.getBounds();
			// The line starts at Cylinder.getArcPoint(shape, halfAngle).
			Point2D pieBounds = Cylinder.getArcPoint(shape, halfAngle);
			double x1 = pieBounds.getX();
			double y1 = pieBounds.getY();
			double x2 = bounds.getX();
			double y2 = bounds.getY();
			double bendX = 0, bendY = 0;
			double halfAngleNormal = halfAngle % 360;
			// In quadrants one and four the line enters the label at the middle of its left edge.
			// In quadrant two it enters at the middle of its right edge, and in quadrant three at
			// the top centre. Each time the bend is 4 pixels outside that edge.
			if( halfAngleNormal >= 0 && halfAngleNormal < 90){
				bendX = bounds.getX() - 4;
				bendY = bounds.getY() + bounds.getHeight() / 2;
				x2 = bounds.getX();
				y2 = bounds.getY() + bounds.getHeight() / 2;
			} else if (halfAngleNormal >= 90 && halfAngleNormal < 180){
				bendX = bounds.getX() + bounds.getWidth() + 4;
				bendY = bounds.getY() + bounds.getHeight() / 2;
				x2 = bounds.getX() + bounds.getWidth();
				y2 = bounds.getY() + bounds.getHeight() / 2;
			} else if (halfAngleNormal >= 180 && halfAngleNormal < 270){
			    bendX = bounds.getX() + bounds.getWidth() / 2;
				bendY = bounds.getY() - 4;
				x2 = bounds.getX() + bounds.getWidth() / 2;
				y2 = bounds.getY();
			} else if (halfAngleNormal >= 270 && halfAngleNormal < 360){
				bendX = bounds.getX() - 4;
				bendY = bounds.getY() + bounds.getHeight() / 2;
				x2 = bounds.getX();
				y2 = bounds.getY() + bounds.getHeight() / 2;
			}
			//引导线经过拐角点
			GeneralPath gp = new GeneralPath();
			gp.moveTo((float)x1, (float)y1);
			gp.lineTo((float)bendX, (float)bendY);
			gp.lineTo((float)x2, (float)y2);
			dp.setLeadLine(gp);
		}
	}
	
    /**
     * set the loction of the lable. 
     */
    protected void dealLabelBounds(Rectangle2D shape, Point2D center, double halfAngle, int n, int m, TextGlyph tg, double rad){
        //let label go out to rad * 1.5. 
        rad = rad * 1.5;
        
        double centerX = center.getX();
        double centerY = center.getY();
        String text = tg.getText();
        if(text != null && text.length() > 0){
            // The text is measured with the series' own text style.
            Dimension2D tgSize = TextGlyph.calculateTextDimension(text, ((SeriesAttrStyle)getSeriesCollection().getSeriesCondition(new SeriesAttrStyle(), n)).getTextAttr());
            if( ((SeriesAttrPosition)getSeriesCollection().getSeriesCondition(new SeriesAttrPosition(), n)).getPosition() == 6 ){
                halfAngle = halfAngle % 360;
                double degree = 0; //degree used to calc x,y of label
                double xadd = 0;
                // A label's angle is its quadrant's base plus 90 × rank / (count + 1), spreading
                // it apart from the others rather than placing it at its slice's mid-angle. For
                // example, two labels in quadrant one get 30 and 60 degrees. If no branch matches,
                // degree stays 0 and the label goes at three o'clock.
                if(halfAngle <= 90d && halfAngle > 0 && oneNumber > 0){
                    degree = 90d * getIndexNumber(m, 1, halfAngle) / (oneNumber + 1);
                } else if(halfAngle <= 180d && halfAngle > 90d && twoNumber > 0){
                    degree = 90 + 90d * getIndexNumber(m, 2, halfAngle) / (twoNumber + 1);
                } else if(halfAngle <= 270d && halfAngle > 180d && threeNumber > 0){
                    degree = 180 + 90d * getIndexNumber(m, 3, halfAngle) / (threeNumber + 1);
                } else if(halfAngle <= 360d && halfAngle > 270d && fourNumber > 0) {
                    degree = 270 + 90d * getIndexNumber(m, 4, halfAngle) / (fourNumber + 1);
                }
                double height = tgSize.getHeight();
                double width = tgSize.getWidth();
                double x = centerX + rad * Math.cos(Math.PI * degree / 180);
                double y = centerY - rad * Math.sin(Math.PI * degree / 180);
                // On the left half of the circle, the label is shifted left by its width so it
                // extends away from the pie.
                xadd = degree > 90d  && degree < 270d? - width : 0;
                tg.setBounds(new Rectangle2D.Double(xadd + x, y, width, height));
            }else{
                // For other positions, the label is centred on the given shape bounds.
                double x = shape.getX() + (shape.getWidth() - tgSize.getWidth()) / 2;
                double y = shape.getY() + (shape.getHeight() - tgSize.getHeight()) / 2;
                tg.setBounds(new Rectangle2D.Double(x, y, tgSize.getWidth(), tgSize.getHeight()));
            }
        }
    }
    
    /**
     * @param m category index
     * @param quadrant quadrant from 1 to 4
     * @param angle normalized half angle of the label
     * @return the exact position in a quadrant when sorted. 
     */
    protected int getIndexNumber(int m , int quadrant , double angle){
               
        // The rank starts at 1 and rises once for each labelled slice of the same category whose
        // mid-angle lies in the same quadrant and is smaller. Slices with equal mid-angles
        // therefore share a rank.
        int index = 1;
        // previous repeats the layout's running start angle, so each mid-angle matches the one
        // computed during layout.
        double previous = getStartAngle();
        for (int n = 0; n < getSeriesSize(); n++) {
            DataSeries s = getSeries(n);
            DataPoint dp =  s.getDataPoint(m);
            if(((SeriesAttrPosition)getSeriesCollection().getSeriesCondition(new SeriesAttrPosition(), n)).getPosition() == 6
                && dp.getDataLabel() != null){
                TextGlyph originTg = (TextGlyph) dp.getDataLabel();
                if(originTg.getText() != null
                    && originTg.getText().length() > 0){
                    double halfAngle = getHalfAngle(previous, n, m);
                    halfAngle = halfAngle % 360;
                    if( quadrant == 1 && angle < 90d && angle > 0 ){
                       if( angle > halfAngle && halfAngle > 0 ){
                           index++;      
                       }
                    }
                    if(quadrant == 2 && angle > 90d && angle < 180d){
                        if( angle > halfAngle && halfAngle > 90d ){
                            index++;      
                         }
                    }
                    if(quadrant == 3 && angle > 180d && angle < 270d){
                        if( angle > halfAngle && halfAngle > 180d ){
                           index++;      
                        }  
                    }
                    if(quadrant == 4 && angle > 270d && angle < 360d){
                        if( angle > halfAngle && halfAngle > 270d ){
                           index++;    
                        }   
                    }
                }
            }
            previous += getPercent(n, m) * 360.0;
        }
        return index;
    }
    
	protected double getHalfAngle(double angle, int n, int m){
    	// This returns the slice's mid-angle. For example, start 100 with a share of 0.25 gives
    	// 100 + 45 = 145.
    	return angle +  0.5 * getPercent(n,m) * 360;
    }
	
	/**
	 * 饼图中某分类下所有系列值的绝对值之和。
	 */
	private double getTotalValue(int m){
		double totalValue = 0;
		for (int n = 0; n < getSeriesSize(); n++) {
			DataSeries s = getSeries(n);
			DataPoint dp =  s.getDataPoint(m);
			// Values are summed as magnitudes, so negative values still give slices of positive
			// size.
			totalValue += Math.abs( dp.getValue());
		}
		return totalValue;
	}
	
	protected double getPercent(int n, int m){
		DataSeries s = getSeries(n);
		DataPoint dp =  s.getDataPoint(m);
		// For values 30, -10 and 60 the total is 100 and the shares are 0.3, 0.1 and 0.6. If every
		// value in the category is zero, this is 0 / 0 and yields NaN.
		return Math.abs( dp.getValue() ) / getTotalValue(m);
	}
	
	/**
	 * 饼图开始画的角度。
	 * @param startAngle 开始角度
	 */
	public void setStartAngle(int startAngle){
		this.startAngle = startAngle;
	}
	
	public int getStartAngle(){
		return startAngle;
	}
	
	public void setSeparatePercent(int separatePercent){
		this.separatePercent = separatePercent;
	}
	
	public int getSeparatePercent(){
		return separatePercent;
	}
	
	public void draw(Graphics g){
		// drawInfo runs before the inherited draw, so what it paints lies beneath what super.draw
		// paints.
		drawInfo(g);
		super.draw(g);
	}
	
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		
		// startAngle and separatePercent are written as attributes of one Attr element, after the
		// inherited state.
		writer.startTAG("Attr").attr("startAngle", startAngle)
			.attr("separatePercent", separatePercent)
			.end();
		
		writer.end();
	}
	
	public void readXML(XMLableReader reader){
		super.readXML(reader);
		if(reader.isChildNode()){
			String name = reader.getTagName();
			if(name.equals("Attr")){
				String value = null;
				if((value = reader.getAttr("startAngle")) != null){
					// An attribute that is not an integer makes Integer.valueOf throw
					// NumberFormatException. A missing attribute keeps the current value.
					startAngle = Integer.valueOf(value);
				}
				if((value = reader.getAttr("separatePercent")) != null){
					separatePercent = Integer.valueOf(value);
				}
			}
		}
	}
	
	/**
	 * 重写Object的equals类
	 * @param obj 被比较的对象
	 * @return 两个对象是否相等。
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof PiePlotGlyph)) return false;
		PiePlotGlyph dest = (PiePlotGlyph)obj;
		if(!super.equals(dest)) return false;
		// The transient quadrant counters are left out of equality.
		if(dest.startAngle != startAngle) return false;
		if(dest.separatePercent != separatePercent) return false;
		return true;
	}
	
	public Object clone() throws CloneNotSupportedException{
		// All added fields are primitives, so the inherited clone already copies them.
		PiePlotGlyph asg = (PiePlotGlyph)super.clone();
		return asg;
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = super.toJSONObject();
		jo.put("startAngle", getStartAngle());
		jo.put("separatePercent", separatePercent);
		return jo;
	}

	@Override
	public String getPlotGlyphType() {
		return "PiePlotGlyph";
	}
}
