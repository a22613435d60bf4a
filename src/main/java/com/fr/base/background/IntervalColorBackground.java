package com.fr.base.background;

import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 隔色背景对象
 *
 */
public class IntervalColorBackground extends AbstractBackground {
	private static final long serialVersionUID = -3686146578900215327L;
	/**
     * 隔色背景 的颜色
     */
	private Color bgColor;
	
	/**
	 * 波纹的位置，用1，2，3，4来表明四个方向
	 */
	private int position = 2;

	/**
	 * 隔色的长度
	 */
	private double intervalLength;
	
	/**
	 * 构造函数
	 */
	public IntervalColorBackground() {
	}
	
	public IntervalColorBackground(Color bgColor, int position){
		this.bgColor = bgColor;
		this.position = position;
	}
	/**
	 * The paint method of IntervalColorBackground
	 * 
	 * @param g the Graphics of the background
	 * @param s the shape
	 */
	public void paint(Graphics g, Shape s){		
        Graphics2D g2d = (Graphics2D) g;
        Paint paint = g2d.getPaint();
        double len = getIntervalLength();
        
        // Only rectangles are painted, and only once the interval length is positive. Other
        // cases get nothing, though the paint is still restored.
        if (s instanceof Rectangle2D && len > 0) {
            Rectangle2D r = (Rectangle2D) s;
            
            double width = r.getWidth();
            double height = r.getHeight();
            double left = r.getX();
            double top = r.getY();
            double bottom = r.getY() + r.getHeight();
            
            //以len为长度来填充隔色
            int times = ((int)(height/len))+1;
            int times1 = ((int)(width/len))+1;

        	// len is positive here, so the band counts are finite. For
        	// example, height 50 and len 20 give times 3. The bottom 20 px are filled, the next 20
        	// are skipped, and since 2 is even the top 10 px remainder is filled.
        	if(getPosition() == 2 || getPosition() == 4){
        		for(int i=0; i<times-1; i++){
        				if(i%2 == 0){
        					g2d.setPaint(bgColor);
        					GraphHelper.fillRect(g2d, left, bottom - (i+1) * len, width, len);
        				}
        		}
        		
        		// 剩余部分继续与相邻色带交替着色
        		if((times-1)%2 == 0){
        			g2d.setPaint(bgColor);
        			GraphHelper.fillRect(g2d, left, top,width,height - (times-1) * len);
        		}
        	}else{
        		// For example, width 50 and len 20 give strips at 0..20 filled, 20..40 skipped,
        		// and a 40..50 remainder filled.
        		for(int i=0; i<times1-1; i++){
        				if(i%2 == 0){
        					g2d.setPaint(bgColor);
        					GraphHelper.fillRect(g2d, left + (i) * len, top, len, height);
        				}
        		}
        		if((times1-1)%2 == 0){
        			g2d.setPaint(bgColor);
        			GraphHelper.fillRect(g2d, left + (times1-1)*len, top,width - (times1-1) * len, height);
        		}
        	}            
        }
        // The caller's paint is restored whether or not anything was drawn.
        g2d.setPaint(paint);
	}
	
	/**
	 * Set background color
	 * @param bg the color
	 */
	public void setColor(Color bg){
		bgColor = bg;
	}
	
	/**
	 * Get background color
	 * @return the background color
	 */
	public Color getColor(){
		return bgColor;
	}
	
	public void setPosition(int i){
		position = i;
	}
	
	public int getPosition(){
		return position;
	}

	/**
	 * @param d 隔色的长度
	 */
	public void setIntervalLength(double d) {
		this.intervalLength = d;
	}
	
	/**
	 * @return 隔色的长度
	 */
	public double getIntervalLength(){
		return intervalLength;
	}

    /**
     * Not supported for this background.
     *
     * @return null
     *
     * @throws JSONException never thrown here
     */
    public JSONObject toJSONObject() throws JSONException {
        // This background has no JSON form, and getBackgroundType likewise gives null.
        return null;
    }

    /**
     * BackgroundType
     *
     * @return null, no type is defined
     */
    public String getBackgroundType() {
        return null;
    }
}
