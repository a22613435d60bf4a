package com.fr.base.background;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.ChartUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * Gradient for background.
 */
public class GradientBackground extends AbstractBackground {

	/** 从左到右*/
	public static int LEFT2RIGHT = 0;
	
	/** 从上到下*/
	public static int TOP2BOTTOM = 1;
	
	/** 方向*/
	private int direction =0;// default left to right

	/** 使用单元格的大小 */
    private boolean useCell = true;
    
    /** 是否是循环渐变*/
    private boolean cyclic = false;
    
    /** 开始位置*/
    private float begin = 0.0f;
    
    /**结束位置 */
    private float finish = 0.0f;
	
	/** 开始颜色*/
	private Color color1;
	
	/** 结束颜色*/
	private Color color2;

	/**
	 * construction methods
	 */
	public GradientBackground() {
		
	}

	/**
	 * 背景
	 * @param c1  color1
	 * @param c2  color2
	 * @param direction  方向
	 */
	public GradientBackground(Color c1, Color c2, int direction) {
		// Unlike setDirection, this stores the direction without checking it.
		color1 = c1;
		color2 = c2;
		this.direction = direction;		
	}
	
	/**
	 * 设置开始颜色
	 * @param c  开始颜色
	 */
	public void setColor1(Color c){
		color1 = c;
	}
	
	/**
	 * 返回开始颜色
	 * @return 开始颜色
	 */
	public Color getColor1(){
		return color1;
	}
	
	/**
	 * 设置结束颜色
	 * @param c 设置颜色2
	 */
	public void setColor2(Color c){
		color2 = c;
	}
	
	/**
	 * 返回结束颜色
	 * @return 颜色2
	 */
	public Color getColor2(){
		return color2;
	}
	
	/**
	 * 设置方向（left2right,top2bottom) 
	 * @param i 方向
	 */
	public void setDirection(int i){
		// Only LEFT2RIGHT and TOP2BOTTOM are accepted. Any other value is ignored and the current
		// direction stays.
		if(i !=LEFT2RIGHT && i!=TOP2BOTTOM){
			return;
		}
		direction = i;
	}
	
	/**
	 * 返回方向
	 * @return 方向
	 */
	public int getDirection(){
		return direction;
	}

	/**
	 * 是否使用单元格的大小
	 * @return 是否使用单元格大小
	 */
	public boolean isUseCell() {
		return useCell;
	}

	/**
	 * 设置是否使用单元格大小
	 * @param useCell true使用
	 */
	public void setUseCell(boolean useCell) {
		this.useCell = useCell;
	}

	/**
	 * 是否是循环渐变
	 * @return 是否是循环渐变
	 */
	public boolean isCyclic() {
		return cyclic;
	}

	/**
	 * 设置是否是循环渐变
	 * @param cyclic 渐变
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/**
	 * 设置开始位置
	 * @param i 起始位移
	 */
	public void setBeginPlace(float i){
		begin =i;
	}
	
	/**
	 * 返回开始位置
	 * @return 开始位置
	 */
	public float getBeginPlace(){
		return begin;
	}
	
	/**
	 * 设置结束位置
	 * @param i 终点位移
	 */
	public void setFinishPlace(float i){
		finish =i;
	}
	
	/**
	 * 返回结束位置
	 * @return 结束位置
	 */
	public float getFinishPlace(){
		return finish;
	}
	
	/**
	 * 填充背景多边形
	 * @param g 画板
	 * @param s 区域
	 */
	public void paint(Graphics g, Shape s) {
		Point2D.Float point1 = null;
		Point2D.Float point2 = null;
		
		// The gradient spans the shape's bounds along the chosen axis. For example, bounds x=10,
		// y=20, w=100, h=50 with LEFT2RIGHT run from (10,20) to (110,20).
		if (this.isUseCell()) {
			point1 = new Point2D.Float(s.getBounds().x, s.getBounds().y);			
			if (direction == LEFT2RIGHT) {
				point2 = new Point2D.Float((float)s.getBounds().x + s.getBounds().width, s.getBounds().y);
			} else if (direction == TOP2BOTTOM) {
				point2 = new Point2D.Float(s.getBounds().x, (float)s.getBounds().y + s.getBounds().height);	
			}
		} else {
			// begin and finish are absolute coordinates on the axis, not offsets from the bounds.
			// For example, begin=0 and finish=200 with LEFT2RIGHT run from (0,y) to (200,y)
			// whatever the shape's x.
			if (direction == LEFT2RIGHT) {
				point1 = new Point2D.Float(begin, s.getBounds().y);				
				point2 = new Point2D.Float(finish, s.getBounds().y);
			} else if (direction == TOP2BOTTOM) {
				point1 = new Point2D.Float(s.getBounds().x, begin);				
				point2 = new Point2D.Float(s.getBounds().x, finish);
			}		
		}
		
		// If either color is missing, nothing is painted, even though the points were already
		// worked out.
		if (color1 == null ||color2 == null ){
			return;
		}
		
		// When cyclic, the colors repeat back and forth past the end points. Otherwise the end
		// colors extend flat beyond them.
		GradientPaint gradientPaint = new GradientPaint(point1, color1, point2, color2, cyclic);
		
		// gradientPaint == null
		if (gradientPaint == null) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		Paint paint = g2d.getPaint();
		g2d.setPaint(gradientPaint);
		g2d.fill(s);
		// Put back the caller's paint so later drawing is unaffected.
		g2d.setPaint(paint);
	}
	
	/**
	 * 暂无实现
	 */
	public void toImage(){
	}

	/**
	 * 重写 equals
	 * @param ob 待比较的对象
	 * @return 相等则返回true 否则返回false
	 */
	public boolean equals(Object ob){
		if (!(ob instanceof GradientBackground)) {
			return false;
		}
			
			GradientBackground gb = (GradientBackground)ob;
			// Places are compared as exact floats. Colors are compared by ARGB value through
			// comparaColor.
			if (this.getBeginPlace() == gb.getBeginPlace()
					&& this.getFinishPlace() == gb.getFinishPlace()
						&& this.isCyclic() == gb.isCyclic()
							&& this.isUseCell() == gb.isUseCell()
								&& this.direction == gb.getDirection()
									&& comparaColor(this.getColor1(), gb.getColor1())
										&& comparaColor(this.getColor2(), gb.getColor2())){
				return true;												
			}
			return false;
	}
	
	/**
	 * 比较两个Color是否相等
	 * @param c1  颜色1
	 * @param c2  颜色2
	 * @return 相等则返回true 否则返回false
	 */
	public boolean comparaColor(Color c1, Color c2){
		// Two colors are equal when their packed sRGB ARGB ints match, alpha included. Two nulls
		// are equal, and exactly one null is not.
		if (c1 != null && c2 != null ){
			if (c1.getRGB() == c2.getRGB()){
				return true;
			}
			return false;
		}else{
			if(c1 == null && c2 == null ){
				return true;				
			}else{
				return false;
			}
		}		
	}

    /**
     * Returns the background to JSONObject.
     *
     * @return the background as JSONObject
     *
     * @throws JSONException if the JSON object cannot be built
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("direction", direction);
        jo.put("beginColor", ChartUtils.color2JS(color1));
        jo.put("endColor", ChartUtils.color2JS(color2));
        jo.put("begin", begin);
        jo.put("finish", finish);
        jo.put("cyclic", cyclic);
        jo.put("useCell", useCell);

        return jo;
    }

    /**
     * BackgroundType
     *
     * @return GradientBackground
     */
    public String getBackgroundType() {
        return "GradientBackground";
    }

}
