/*
 * Base for plots that pair a category axis glyph with a value axis glyph and coordinate the two.
 * layoutAxisGlyph shrinks the plot bounds for axis labels, calculates both axes, and sizes
 * interval-color background bands from the value axis unit. layout3DAxisGlyph instead gives both
 * axes one shared Cubic built from the plot size. draw paints both axes in plot-local coordinates
 * before the superclass draws. Axes and the stacked flag go through XML, JSON, clone and equals,
 * and readXML picks the concrete axis class from the element tag.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.Background;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.math.Plot3D;
import com.fr.chart.shape3d.Cubic;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CategoryPlotGlyph extends PlotGlyph{
	private static final long serialVersionUID = 4363652839224475272L;
	public static final String XML_TAG="CategoryPlotGlyph";
    /** 坐标轴图形对象. */
    protected ValueAxisGlyph valueAxisGlyph;
    /** 坐标轴图形对象. */
    protected CategoryAxisGlyph categoryAxisGlyph;
	// 标记是否堆积
	protected boolean isStacked = false;

    /**
     * 计算坐标轴图形的有关信息
     */
    public void layoutAxisGlyph() {
        // One rectangle goes through both label adjustments before either axis is calculated, and
        // is then stored back with setBounds.
        Rectangle2D rectTmp = getBounds();
		categoryAxisGlyph.dealPlotBoundsWithAxisLabel(rectTmp);
		valueAxisGlyph.dealPlotBoundsWithAxisLabel(rectTmp);
        this.categoryAxisGlyph.calculateAxisGlyph(rectTmp);
        this.valueAxisGlyph.calculateAxisGlyph(rectTmp);
        setBounds(rectTmp);

        // Each band spans one value-axis unit: unit 20 with unitLen 2 gives bands of length 40.
        Background bg = getInfo().getBackground();
        if (bg instanceof IntervalColorBackground) {
			((IntervalColorBackground) bg).setIntervalLength(valueAxisGlyph.getUnit() * valueAxisGlyph.getUnitLen());
        }

    }
    
    public void layout3DAxisGlyph() {
        // Requires the subclass to implement Plot3D; otherwise the cast throws ClassCastException.
        Plot3D plot3d = (Plot3D)this;
        double boundsWidth = getBounds().getWidth();

        double boundsHeight = getBounds().getHeight();
        //以绘图区的宽高构造3D立方体
        Cubic cubic = new Cubic(0.0d, 0.0d, boundsWidth, boundsHeight);
        int deep = plot3d.getDeep();

        // A depth of -1 means the depth equals the plot width.
        if (deep == -1) {
            deep = (int)boundsWidth;
        }

        //3D横向柱状图的进深需单独处理
        if (this instanceof Bar3DPlotGlyph && ((Bar3DPlotGlyph)this).isHorizontalDrawBar()) {
            deep = 100;
        }

        cubic.setDeep(deep);
        cubic.setProjection(plot3d.getProjection());
        cubic.setInfo(this.getInfo());
        //设置3D图标实体的显示面
        cubic.setCovers(new byte[]{5, 2, 1});
        // The category glyph must be a CategoryAxis3DGlyph or DateAxis3DGlyph, and the value glyph
        // a ValueAxis3DGlyph; any other type throws ClassCastException.
        if (this.categoryAxisGlyph instanceof CategoryAxis3DGlyph) {
            ((CategoryAxis3DGlyph)this.categoryAxisGlyph).setCubic(cubic);
        } else {
            ((DateAxis3DGlyph)this.categoryAxisGlyph).setCubic(cubic);
        }
        ((ValueAxis3DGlyph)this.valueAxisGlyph).setCubic(cubic);
    }

    /**
     * The superclass's children come first, then the value axis, then the category axis; null axes
     * are left out.
     */
    public Iterator selectableChildren() {
        List temp = new ArrayList();
        if (this.valueAxisGlyph != null) {
            temp.add(this.valueAxisGlyph);
        }
        if (this.categoryAxisGlyph != null) {
            temp.add(this.categoryAxisGlyph);
        }

        return new IteratorChain(new Iterator[]{
                super.selectableChildren(), temp.iterator()
        });
    }

    public void draw(Graphics g) {
        Graphics2D gg = (Graphics2D)g;
        // Both axes are drawn relative to the plot origin; translating back before super.draw
        // restores the caller's coordinate space.
        gg.translate(getBounds().getX(), getBounds().getY());
        if (this.valueAxisGlyph != null) {
            this.valueAxisGlyph.draw(g);
        }
        if(categoryAxisGlyph != null) {
            this.categoryAxisGlyph.draw(g);

        }
        gg.translate(-getBounds().getX(), -getBounds().getY());
        super.draw(gg);
    }
    
    /**
     * On a percentage axis the value is divided by the sum of absolute values at the same index
     * across all series. For values 2, -3 and 5 the sum is 10, giving 0.2, -0.3 and 0.5. A zero
     * sum returns 0.
     */
    public double getDataPointPercentValue(int seriesIndex, int inext) {
        ValueAxis valueAxis = (ValueAxis)valueAxisGlyph.getAxis();
        double value = getSeries(seriesIndex).getDataPoint(inext).getValue();
        if (!valueAxis.isPercentage()) {
            return value;
        }
        
        double sum = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            sum += Math.abs(getSeries(i).getDataPoint(inext).getValue());
        }
        if (sum == 0) {
            return 0.0D;
        }
        
        return value / sum;
    }

    public void setValueAxisGlyph(ValueAxisGlyph valueAxisGlyph) {
        this.valueAxisGlyph = valueAxisGlyph;
    }

    public ValueAxisGlyph getValueAxisGlyph() {
        return this.valueAxisGlyph;
    }

    public void setCategoryAxisGlyph(CategoryAxisGlyph categoryAxisGlyph) {
        this.categoryAxisGlyph = categoryAxisGlyph;
    }

    public CategoryAxisGlyph getCategoryAxisGlyph() {
        return this.categoryAxisGlyph;
    }

	// 设置是否堆积
	public void setStacked(boolean stacked) {
		isStacked = stacked;
	}

	public boolean isStacked() {
		return this.isStacked;
	}

	/**
	 * Both axis glyphs are compared by value together with the stacked flag.
	 */
	public boolean equals(Object o){
		if (!(o instanceof CategoryPlotGlyph)) {
			return false;
		}
		CategoryPlotGlyph cpg = (CategoryPlotGlyph)o;
		if (!super.equals(cpg)) {
			return false;
		}
		if (cpg.isStacked != this.isStacked) {
			return false;
		}
		if(!Equals.equals(cpg.categoryAxisGlyph,this.categoryAxisGlyph)){
			return false;
		}
		if(!Equals.equals(cpg.valueAxisGlyph,this.valueAxisGlyph)){
			return false;
		}
		return true;
	}

    /**
     * Each axis writes its own element, and readXML uses that element's tag to rebuild the
     * matching class.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr")
                .attr("stacked", this.isStacked)
                .end();
        if (this.valueAxisGlyph != null) {
            this.valueAxisGlyph.writeXML(writer);
        }
        if (this.categoryAxisGlyph != null) {
            this.categoryAxisGlyph.writeXML(writer);
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                String isStacked;
                if ((isStacked = reader.getAttr("stacked")) != null) {
                    // Any text other than "true" (case ignored) reads as false.
                    this.isStacked = Boolean.valueOf(isStacked);
                }
            } else if (tagName.equals("ValueAxisGlyph")) {
                ValueAxisGlyph valueAxisGlyph = new ValueAxisGlyph();
                this.valueAxisGlyph = (ValueAxisGlyph)reader.readXMLObject(valueAxisGlyph);
            } else if (tagName.equals("CategoryAxisGlyph")) {
                CategoryAxisGlyph categoryAxisGlyph = new CategoryAxisGlyph();
                // Elements with tags not listed here are ignored and leave the current axes
                // unchanged.
                this.categoryAxisGlyph = (CategoryAxisGlyph)reader.readXMLObject(categoryAxisGlyph);
            } else if (tagName.equals(ValueAxis3DGlyph.XML_TAG)) {
                // the axis subclasses wrap their superclass element in their own tag
                this.valueAxisGlyph = (ValueAxisGlyph)reader.readXMLObject(new ValueAxis3DGlyph());
            } else if (tagName.equals(CategoryAxis3DGlyph.XML_TAG)) {
                this.categoryAxisGlyph = (CategoryAxisGlyph)reader.readXMLObject(new CategoryAxis3DGlyph());
            } else if (tagName.equals(AreaCategory3DAxisGlyph.XML_TAG)) {
                this.categoryAxisGlyph = (CategoryAxisGlyph)reader.readXMLObject(new AreaCategory3DAxisGlyph());
            } else if (tagName.equals(AreaCategoryAxisGlyph.XML_TAG)) {
                this.categoryAxisGlyph = (CategoryAxisGlyph)reader.readXMLObject(new AreaCategoryAxisGlyph());
            } else if (tagName.equals(DateAxis3DGlyph.XML_TAG)) {
                this.categoryAxisGlyph = (CategoryAxisGlyph)reader.readXMLObject(new DateAxis3DGlyph());
            } else if (tagName.equals(DateAxisGlyph.XML_TAG)) {
                this.categoryAxisGlyph = (CategoryAxisGlyph)reader.readXMLObject(new DateAxisGlyph());
            }
        }
    }

    /**
     * The axis glyphs are cloned too, so editing a clone's axes does not change this plot.
     */
    public Object clone() throws CloneNotSupportedException {
        CategoryPlotGlyph plotGlyphClone = (CategoryPlotGlyph)super.clone();
        if (this.valueAxisGlyph != null) {
            plotGlyphClone.valueAxisGlyph = (ValueAxisGlyph)this.valueAxisGlyph.clone();
        }
        if (this.categoryAxisGlyph != null) {
            plotGlyphClone.categoryAxisGlyph = (CategoryAxisGlyph)this.categoryAxisGlyph.clone();
        }
        return plotGlyphClone;
    }

    /**
     * @return 返回对象的json串
     * @throws com.fr.base.core.json.JSONException
     */
    public JSONObject toJSONObject() throws JSONException {

        JSONObject jo = super.toJSONObject();
        jo.put("isStacked", this.isStacked);
        
        if (categoryAxisGlyph != null) {
            // Each axis's type name goes next to its JSON, so whoever reads it can tell which
            // glyph class built it.
            jo.put("categoryGlyphType", categoryAxisGlyph.getJSAxisType());
            jo.put("categoryAxisGlyph", categoryAxisGlyph.toJSONObject());
        }
        if (valueAxisGlyph != null) {
            jo.put("valueGlyphType", valueAxisGlyph.getJSAxisType());
            jo.put("valueAxisGlyph", valueAxisGlyph.toJSONObject());
        }

        return jo;
    }
}
