/*
 * Holds a legend's settings (position, font, item limit, visibility and auto-sizing) and turns
 * them into a LegendGlyph for a given array of legend items, cutting the array to the limit.
 * Settings persist as XML: writeXML puts them on an Attr child followed by the font, and readXML
 * accepts the position and limit either as attributes of the element itself or on Attr. clone
 * copies the font, and equals compares every setting.
 */
package com.fr.chart.legend;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.ChartModule;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.LegendGlyph;

/**
 * A legend contains <code>LegendItem</code>s, one for each series.
 * This class represents an entire legend.
 */
public class Legend extends ChartModule  {
	private static final long serialVersionUID = 1L;

	public static final String XML_TAG = "Legend";

	/**
	 * Legend位置
	 */
	private int position = 4;

	/**
	 * 字体对象
	 */
	private FRFont frFont;

	/**
	 * 图例最多显示数量
	 */
	private int maxShowLegendNumber = 10;

	/**
	 * 显示图例与否
	 */
	private boolean legendVisible = true;
	
	/**
	 * 自动调整图例宽度
	 */
	private boolean autoAdjustSize = false;
	
	/**
	 * Legend
	 */
	public Legend() {
		super();
		// Each new legend starts with the font from the shared default values rather than null.
		this.frFont = FRContext.getDefaultValues().getFRFont();
	}
	/**
	 * 返回位置定义
	 * 
	 * @return 位置
	 */
	public int getPosition() {
		return this.position;
	}

	/**
	 * 设置对象的位置
	 * @param pos 位置
	 */
	public void setPosition(int pos) {
		this.position = pos;
	}

	/**
	 * 返回属性用的字体
	 * 
	 * @return 图例的字体
	 */
	public FRFont getFRFont() {
		return this.frFont;
	}

	/**
	 * 设置属性用的字体
	 * @param arg 字体对象
	 */
	public void setFRFont(FRFont arg) {
		this.frFont = arg;
	}

	/**
	 * 创建基于这个类属性的Glyph.
	 * @param legendItems 系列的名字
	 * @return 生成的LegendGlyph
	 */
	public LegendGlyph createLegendGlyph(LegendItem[] legendItems) {
		// A hidden legend yields no glyph at all, so callers must handle null.
		if (!isLegendVisible()) {
			return null;
		}

		LegendGlyph legendGlyph;

		// 负数表示不限制图例个数
		if (this.maxShowLegendNumber >= 0 && this.maxShowLegendNumber < legendItems.length) {
			//生成新的legendItem.
			LegendItem[] newItems = new LegendItem[maxShowLegendNumber];
			// Only the first items are kept. With a limit of 10 and 14 items, items 0 to 9 are
			// used; a limit of 0 gives an empty array; a limit of -1, or 14 or more, passes all 14
			// through unchanged.
			for (int i = 0; i < this.maxShowLegendNumber; i++) {
				newItems[i] = legendItems[i];
			}
			
			legendGlyph = new LegendGlyph(newItems);
		} else {
			legendGlyph = new LegendGlyph(legendItems);
		}

		// The glyph receives this legend's font, info, position and auto-size flag; the item count
		// was already settled above.
		legendGlyph.setFont(this.frFont);
		legendGlyph.setInfo(getInfo());
		//绘制图例的位置
		legendGlyph.setPosition(this.position);
		
		legendGlyph.setAutoAdjustSize(autoAdjustSize);

		return legendGlyph;
	}

    /**
     * 去设置图例的个数，太多不能完全显示
     * @param maxShowLegendNumber 图例的个数
     */
	public void setMaxShowLegendNumber(int maxShowLegendNumber) {
		this.maxShowLegendNumber = maxShowLegendNumber;
	}

	/**
	 * 获取最大图例显示个数
     * @return 得到最大图例的个数
	 */
	public int getMaxShowLegendNumber() {
		return this.maxShowLegendNumber;
	}

	/**
	 * 去设置图例是否可见
	 * @param arg ture 可见, 图例显示.false.图例是不可见的
	 */
	public void setLegendVisible(boolean arg) {
		this.legendVisible = arg;
	}

	/**
	 * 是否要显示图例
	 * 
	 * @return Legend图例是否可见
	 */
	public boolean isLegendVisible() {
		return this.legendVisible;
	}

	public Object clone() throws CloneNotSupportedException {		
		// The font is cloned so that changing the copy's font leaves this legend's font as it was.
		Legend newLegend = (Legend) super.clone();

		if (getFRFont() != null) {
			newLegend.setFRFont((FRFont) getFRFont().clone());
		}
		return newLegend;
	}
	/**
	 * 读xml
     * @param reader 读xml的reader
	 */
	public void readXML(XMLableReader reader) {

		super.readXML(reader);

		// Attributes on the Legend element itself are read the same way as those on its Attr
		// child; only the Attr branch also reads visibility and auto-sizing.
		if (reader.isAttr()) {
			String position;
			if ((position = reader.getAttr("position")) != null) {
				// An unparsable position is not caught, so Integer.parseInt throws
				// NumberFormatException here.
				setPosition(Integer.parseInt(position));
			}

			String maxNum;
			if ((maxNum = reader.getAttr("legendNum")) != null) {
				// "3" stores 3, while "-5" and "abc" both store -1, which means no limit; the
				// caught exception just keeps the -1.
				int maxShowLegendNum = -1;
				try {
					int num = Integer.parseInt(maxNum);
					maxShowLegendNum = (num >= 0) ? num : -1;
				} catch (NumberFormatException e) {
					// ignore
				}
				setMaxShowLegendNumber(maxShowLegendNum);
			}

		}

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			if (BaseXMLUtils.isFRFontTagName(tagName)) {
				setFRFont(BaseXMLUtils.readFRFont(reader));

			}
			
			// The Attr child applies the same position and limit rules as above, plus the visible
			// and autoAdjustSize flags, which are true only for the text "true", ignoring case.
			if ("Attr".equals(tagName)) {
				String position;
				if ((position = reader.getAttr("position")) != null) {
					setPosition(Integer.parseInt(position));
				}

				String maxNum;
				if ((maxNum = reader.getAttr("legendNum")) != null) {
					int maxShowLegendNum = -1;
					try {
						int num = Integer.parseInt(maxNum);
						maxShowLegendNum = (num >= 0) ? num : -1;
					} catch (NumberFormatException e) {
						// ignore
					}
					setMaxShowLegendNumber(maxShowLegendNum);
				}

				String visible;
				if ((visible = reader.getAttr("visible")) != null) {
					setLegendVisible(Boolean.valueOf(visible).booleanValue());
				}
				String adjustSize;
				if ((adjustSize = reader.getAttr("autoAdjustSize")) != null) {
					setAutoAdjustSize(Boolean.valueOf(adjustSize).booleanValue());
				}
			}
		}
	}
	
	/**
	 * 写xml
     * @param writer 写xml的writer
	 */	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Legend");
		super.writeXML(writer);
		// Attr is written before the font, and readXML handles either tag in any order.
		writer.startTAG("Attr")
			.attr("position", getPosition())
			.attr("legendNum", getMaxShowLegendNumber())
			.attr("visible", legendVisible)
			.attr("autoAdjustSize", autoAdjustSize)
		.end();
		
		if (getFRFont() != null) {
			BaseXMLUtils.writeFRFont(writer, getFRFont());

		}
		writer.end();
	}
	

	
    /**
     * 比较两个Legend是否相等
     * @param o 比较的对象
     * @return 相等返回真
     */
    public boolean equals(Object o) {
    	if (!(o instanceof Legend)) {
			return false;
		}
		
		Legend legend = (Legend)o;
		
		// Every field is compared: the parent's state, visibility, limit, position, font through
		// Equals.equals, and auto-sizing.
		if (!super.equals(legend)) return false;

		if (legend.legendVisible != this.legendVisible) return false;
		
		if (legend.maxShowLegendNumber != this.maxShowLegendNumber) return false;
		
		if (legend.getPosition() != this.getPosition()) return false;
		if (!Equals.equals(legend.frFont, this.frFont)) return false;
		if (legend.autoAdjustSize != this.autoAdjustSize) return false;
    	return true;
    }
    
    /**
     * 设置图例面板是否自动调整大小
     * @param autoAdjustSize 是否自动调整图例面板大小
     */
    public void setAutoAdjustSize(boolean autoAdjustSize) {
        this.autoAdjustSize = autoAdjustSize;
    }
    
    /**
     * 返回图例面板是否自动调整
     * @return 是否自动调整面板大小
     * 
     */
    public boolean isAutoAdjustSize() {
        return this.autoAdjustSize;
    }
}
