/*
 * Draws a chart legend: a bordered rectangle holding an array of LegendItem that share one font,
 * with layout and XML/JSON persistence. calculateBounds grows the font from size 1 until
 * prefferedSize reaches the width or height of a given area, then shrinks the area to that size
 * and centres it. refreshItemBounds places each item inside the current bounds, and draw paints
 * the items in the legend's own coordinates. Position values 1 and 3 give a horizontal row in the
 * sizing code, and any other value stacks items vertically. calculateBounds and the horizontal
 * sizing branch call methods on the font, so it must be set before them.
 */
package com.fr.chart.core.glyph;

import com.fr.base.ArrayUtils;
import com.fr.base.FRFont;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.legend.LegendItem;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 图例
 */
public class LegendGlyph extends RectangleGlyph {

	private static final long serialVersionUID = 8315404889874481890L;
	
	public static final int MARGIN = 2;
	public static final String XML_TAG = "LegendGlyph";
	
	private LegendItem[] items;
	private FRFont font;
	/**
	 * Default 4 falls into the vertical branch of prefferedSize and calculateBounds, because only
	 * 1 and 3 are treated as horizontal there.
	 */
	private int position=4;
	private boolean autoAdjustSize = false ;
	
	public LegendGlyph(){		
	}
	
	public LegendGlyph(LegendItem[] items){
		setItems(items);
	}
	
	/**
	 * 设置items
	 *
	 * @param items items
	 */
	public void setItems(LegendItem[] items) {
		this.items = items;
	}
	
	/**
	 * 获取items
	 *
	 * @return items
	 */
	public LegendItem[] getItems(){
		return items;
	}
	
	/**
	 * 设置字体
	 *
	 * @param font 字体
	 */
	public void setFont(FRFont font){
		this.font = font;
	}
	
	/**
	 * 获取字体
	 *
	 * @return 字体
	 */
	public FRFont getFont(){
		return font;
	}
	
	/**
	 * 设置位置
	 *
	 * @param position 位置
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * 获取位置
	 *
	 * @return 获取位置
	 */
	public int getPosition(){
		return position;
	}
	
	/**
	 * 设置是否为圆角
	 *
	 * @param flag 是否为圆角
	 */
	public void setRoundRect(boolean flag){
		setRoundBorder(flag);
	}
	
	/**
	 * 是否是圆角
	 *
	 * @return 是否是圆角
	 */
	public boolean isRoundRect(){
		return isRoundBorder();
	}
	
	/**
	 * A legend offers no children for selection, so callers always get an empty iterator.
	 */
	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}
	
	/**
	 * 绘制图像
	 *
	 * @param g 画笔
	 */
	public void draw(Graphics g){
		// super.draw paints the background and border first, so the items appear on top of it.
		super.draw(g);
		Graphics2D g2d=(Graphics2D)g;
		Shape cp=g2d.getClip();
		// The clip is narrowed to the legend bounds so an item cannot paint outside the box.
		g2d.clip(getBounds());
		// After this translation, item bounds set by refreshItemBounds are read relative to the
		// legend's top-left corner.
		g2d.translate(bounds.getX(),bounds.getY());		
		if(getItems()!=null){
			for(int i=0;i<getItems().length;i++){
				getItems()[i].draw(g2d,font);
			}
		}
		// Undo the translation and restore the caller's clip, so the Graphics is handed back as it
		// was received.
		g2d.translate(-bounds.getX(),-bounds.getY());
		g2d.setClip(cp);
	}
	
	/**
	 * 获取prefferedSize
	 *
	 * @return 首选size
	 */
	public Dimension2D prefferedSize() {
		
		// A null or empty item array gives a 0x0 size, so calculateBounds and refreshItemBounds
		// also return early in that case.
		if(ArrayUtils.isEmpty(this.getItems())){
			return new Dimension();
		}
		// 边和元素间的间隔
		int margin = MARGIN * 2;
		double w,h;
		double marginRatio = 0.2;
		//确认背景框线宽度
		int filk=GraphHelper.getLineStyleSize(this.getBorderStyle());
		if(position==1 || position==3){
			// 横向排列
			double wtotal=0;
			double maxh=0;
			for(int i=0;i<getItems().length;i++){
				Dimension2D d2d=getItems()[i].prefferedSize(font);
				wtotal+=d2d.getWidth();
				maxh = Math.max(maxh, d2d.getHeight());
			}
			// Example with two 30x12 items, font size 10 and border 1: w = 2 + 2*4 + 60*1.2 = 82,
			// h = 4 + max(12, 2+10) = 16; the font-based term keeps the row at least 1.2 font
			// sizes tall.
			w=filk*2+getItems().length*margin+wtotal*(marginRatio+1);
			h=margin + Math.max(maxh, marginRatio*font.getSize() + font.getSize());
		}else{
			// 纵向排列
			double htotal=0;
			double maxwidth=0;
			for(int i=0;i<getItems().length;i++){
				Dimension2D d2d=getItems()[i].prefferedSize(font);
				htotal+=d2d.getHeight();
				maxwidth = Math.max(maxwidth, d2d.getWidth());
			}
			// Example with two 30x12 items and border 1: h = 24*1.2 + 2*4 + 2 = 38.8, which
			// becomes 38 at the cast below, and w = 30*1.2 + 4 + 2 = 42.
			h=htotal*(1+marginRatio)+getItems().length*margin+filk*2;
			w=maxwidth*(marginRatio+1)+margin + filk * 2;
		}
		return new Dimension((int)w,(int)h);
	}
	
	/**
	 * Changes both the font and the passed rectangle in place; the rectangle ends up with the
	 * legend's preferred size, centred on the axis across the layout direction.
	 */
	public void calculateBounds(Rectangle2D rec2d){
		if(ArrayUtils.isEmpty(this.getItems())){
			return;
		}	
		Dimension2D dd = null;
		// Restarting from size 1 makes repeated calls give the same result regardless of the font
		// size left by a previous call.
		font = font.applySize(1);
		// 逐步增大字体，直到首选尺寸达到给定区域的宽或高
		while (true) {
			Dimension2D d= prefferedSize();
			dd = d;
			// An area with zero or negative width or height stops the loop at size 1. Otherwise
			// the last size that crossed a limit is kept, so the result can slightly exceed the
			// area.
			if(d.getHeight() >= rec2d.getHeight() || d.getWidth() >= rec2d.getWidth()){
				break;				
			}else {
				font = font.applySize(font.getSize()+1);
			}
		}
		if (position != 1 && position != 3) {
			// In the vertical layout x is kept and the box is centred vertically; with a height of
			// 100 and a preferred height of 40, y moves down by 30.
			rec2d.setFrame(rec2d.getX(), rec2d.getY()+(rec2d.getHeight()-dd.getHeight())/2, dd.getWidth(), dd.getHeight());
		} else {
			// In the horizontal layout y is kept and the box is centred horizontally.
			rec2d.setFrame(rec2d.getX()+(rec2d.getWidth()-dd.getWidth())/2, rec2d.getY(), dd.getWidth(), dd.getHeight());
		}
	}
	
	/**
	 * 刷新ItemBounds
	 */
	public void refreshItemBounds(){
		if(getItems() == null || getItems().length <= 0) {
			return;
		}
		// The row height is the font line height, raised to at least the point size at the max
		// below.
		int fontmatrixheight=GraphHelper.getFontMetrics(font).getHeight();
		int filk=GraphHelper.getLineStyleSize(this.getBorderStyle());
		// The usable inner area excludes the border line on both sides.
		double width=bounds.getWidth()-filk*2;
		double height= bounds.getHeight()-filk*2;
		
		fontmatrixheight=Math.max(fontmatrixheight, font.getSize());
		
		double wtotal=0;
		for(int i=0;i<getItems().length;i++){
			Dimension2D d2d=getItems()[i].prefferedSize(font);
			wtotal+=d2d.getWidth();	
		}
		double xrem=0;
		double xincrement,yrem;
		
		// All items fit in one row: the spare width is split equally per item, and the spare
		// height is clamped at 0 and later centred.
		if(wtotal<width){
			xincrement=(width-wtotal)/getItems().length;
			yrem=height-fontmatrixheight;
			yrem=Math.max(0, yrem);
		}else{		
			// 先考虑宽度,一行能容纳几个元素就有几个元素
			double maxWidthItem = 0;
			for(LegendItem item : getItems()) {
				maxWidthItem = Math.max(item.prefferedSize(font).getWidth(), maxWidthItem);
			}
			// A widest item of almost zero width would make the per-row division blow up, so item
			// bounds are left unchanged.
			if(maxWidthItem < 0.1) {
				return;
			}
			
			// 一行可以容纳的元素项
			int itemNumInRow = Math.max(1, (int) (width / maxWidthItem));
			// Ceiling division: 7 items with 3 per row gives 2 rows, then 3.
			int rowCount = getItems().length / itemNumInRow;
			if(rowCount * itemNumInRow < getItems().length) {
				rowCount++;
			}
			// yrem is the spare height of each row; half of it goes above each row through the
			// yrem / 2 term.
			yrem=(height/rowCount-Math.max(fontmatrixheight, font.getSize()));
			yrem=Math.max(0, yrem);
			xincrement = width / itemNumInRow;
			
			for(int index = 0; index < getItems().length; index++) {
				int column = index % itemNumInRow;
				int row = index / itemNumInRow;
				
				// Each item is centred in its column cell using the widest item's width. Its
				// bounds are a square of font-size side, anchored at the computed x and y.
				getItems()[index].setBounds(new Rectangle((int)(column * xincrement + 
						(xincrement - maxWidthItem) / 2 + filk),
						(int)(row * fontmatrixheight + row * yrem + filk + yrem / 2),
						font.getSize(), font.getSize()));
			}
			
			return;
		}
		// The x of item i is the sum of the widths before it plus i full gaps plus half a gap.
		// With width 100 and items 30 and 40, the gap is 15, so x is 7.5 and 52.5, plus the
		// border.
		double tmpxlisa=0;
		for(int i=0;i<getItems().length;i++){
			getItems()[i].setBounds(new Rectangle((int)(tmpxlisa+xincrement/2+xincrement*i+filk),
					(int)(yrem/2+filk),font.getSize(),font.getSize()));
			Dimension2D d2d=getItems()[i].prefferedSize(font);
			tmpxlisa+=d2d.getWidth();	

		}		
	}

	
	/**
	 * 读取XML
	 *
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {
		// super.readXML runs first for each node, so shared attributes are read before the tags
		// handled here.
		super.readXML(reader);
		if(reader.isChildNode()){
			String tagName=reader.getTagName();
			if(tagName.equals("FRFont")){
				this.font = BaseXMLUtils.readFRFont(reader);
			}else
			if(tagName.equals("Items")){
				// Each LegendItem child grows the array by one and is appended after any items
				// already set, so reading into a glyph that already has items keeps them.
				reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						if(reader.isChildNode()){
							if(reader.getTagName().equals("LegendItem")){
								final LegendItem lItem=(LegendItem)reader.readXMLObject(new LegendItem());
								if(LegendGlyph.this.items==null){
									LegendGlyph.this.items=new LegendItem[]{lItem};
								}else{
									LegendItem[] li=items;
									LegendGlyph.this.items=new LegendItem[li.length+1];
									System.arraycopy(li, 0, LegendGlyph.this.items, 0, li.length);
									LegendGlyph.this.items[li.length]=lItem;
								}
							}							
						}						
					}
				});
			}else
				if("Position".equals(tagName)){
					// Both a Position child and an Attr child can set the position, and the later
					// one in the document wins; a value that is not a number makes parseInt throw
					// NumberFormatException.
					String location=reader.getAttr("value");
					if(location!=null){
						setPosition(Integer.parseInt(location));
					}
			}else
					if("Attr".equals(tagName)){
						String location=reader.getAttr("position");
						String autoAdjustSize = reader.getAttr("autoAdjustSize");
						if(location!=null){
							setPosition(Integer.parseInt(location));
						}
						if(autoAdjustSize != null) {
							this.setAutoAdjustSize(Boolean.valueOf(autoAdjustSize));
						}
			}
		}
	}
	
	/**
	 * 写XML
	 *
	 * @param writer XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The layout written here (Attr, then optional FRFont and Items) matches the tags readXML
		// accepts.
		writer.startTAG(XML_TAG);		
		super.writeXML(writer);	
		writer.startTAG("Attr")
			.attr("position", position)
			.attr("autoAdjustSize", autoAdjustSize)
			.end();
		
		if(getFont()!=null){
			BaseXMLUtils.writeFRFont(writer, getFont());
		}
		
		if(getItems()!=null&&getItems().length>0){
			writer.startTAG("Items");
			for(int i=0;i<getItems().length;i++){
				getItems()[i].writeXML(writer);
			}			
			writer.end();
		}		
		writer.end();
	}
	
	/**
	 * A null item array and an empty one are not equal; items are compared in order.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof LegendGlyph)) {
			return false;
		}
		
		LegendGlyph lg = (LegendGlyph)obj;
		if(! super.equals(lg)) {
			return false;
		}
		
		if(!Equals.equals(lg.font, font)){
			return false;
		}
		if(lg.position != position){
			return false;
		}
		if(lg.autoAdjustSize != autoAdjustSize ){
			return false;
		}
		
		if(lg.getItems() != null && getItems() != null ){
			if(lg.getItems().length != getItems().length){
				return false;
			}
			for(int i = 0; i < lg.getItems().length; i++){
				if(!Equals.equals(lg.getItems()[i], getItems()[i])){
					return false;
				}
			}
		} else if (lg.getItems() == null && getItems() != null ||
				lg.getItems() != null && getItems() == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Font and items are left out of the JSON when null or empty, while position and
	 * autoAdjustSize are always written.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject object = super.toJSONObject();
		object.put("position", position);
		object.put("autoAdjustSize", autoAdjustSize);
		if(font != null){
			object.put("font", font.toJSONObject());
		}		
		if(items != null && items.length > 0){
			JSONArray arrayItems = new JSONArray();
			for(int i = 0; i < items.length; i++){
				arrayItems.put(items[i].toJSONObject());
			}
			object.put("items", arrayItems);
		}
		return object;
	}

	public void setAutoAdjustSize(boolean autoAdjustSize) {
		this.autoAdjustSize = autoAdjustSize;
	}

	public boolean isAutoAdjustSize() {
		return autoAdjustSize;
	}
	
	
}
