package com.fr.chart.plot;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;

import java.awt.Color;
import java.io.Serializable;

/**
 * One colored band on the meter, covering beginValue to endValue.
 */
public class MeterInterval implements Serializable, XMLable {

	/**
	 * Element name; readXML applies attributes only when the current tag matches it.
	 */
	public static final String XML_TAG = "MeterInterval";

	/**
	 * Serialization version number
	 */
    private static final long serialVersionUID = 1530982090622488257L;
    
    // The label for the range
    private String label;

    // The range
    private double beginValue;
    private double endValue;
    
    /** The background color (<code>null</code> permitted). */
    private Color backgroundColor = Color.BLACK;
    
    /** The outline color. */
    private Color outlineColor = Color.WHITE;

    /** The outline size. */
    private float outlineSize = 10f;
    
    public MeterInterval() {

    }

    /**
     * Creates an interval with a label and a range.
     * 
     * @param label  the label (<code>null</code> not permitted).
     * @param beginValue  the beginning value of the interval.
     * @param endValue  the end value of the interval (not less than <code>beginValue</code>).
     *
     */
    public MeterInterval(String label, double beginValue, double endValue) {
        if (label == null) {
            throw new IllegalArgumentException("Null 'label' argument.");
        }
        // Only this constructor enforces begin not greater than end; the setters and readXML do
        // not check.
        if (beginValue > endValue) {
            throw new IllegalArgumentException("Null 'range' argument.");
        }
        this.label = label;
        this.beginValue = beginValue;
        this.endValue = endValue;
    }
    
    /**
     * Return the label for this interval.
     *
     * @return the label.
     *
     * @see #setLabel(String)
     */
    public String getLabel() {
        return this.label;
    }
    
    /**
     * Set the label for the interval
     * @param label
     */
    public void setLabel(String label) {
        if (label == null) {
            // A null label is stored as an empty string.
            this.label = "";
        }
        else {
            this.label = label;
        }
    }

    /**
     * Return the beginning value of the interval.
     *
     * @return the beginning value of the interval.
     *
     * @see #setBeginValue(double)
     */
    public double getBeginValue() {
        return this.beginValue;
    }

    /**
     * Sets the beginning value of the interval.
     *
     * @param beginValue  the beginning value of the interval.
     *
     * @see #getBeginValue()
     */
    public void setBeginValue(double beginValue) {
        this.beginValue = beginValue;
    }

    /**
     * Return the end value of the interval.
     *
     * @return the end value of the interval.
     *
     * @see #setEndValue(double)
     */
    public double getEndValue() {
        return this.endValue;
    }

    /**
     * Sets the end value of the interval.
     *
     * @param endValue  the end value of the interval.
     *
     * @see #getEndValue()
     */
    public void setEndValue(double endValue) {
        this.endValue = endValue;
    }
    
    /**
     * Sets the size of the outline displayed for the interval range.
     *
     * @param size  the size.
     *
     * @see #getOutlineSize()
     */
    public void setOutlineSize(float size) {
        this.outlineSize = size;
    }

    /**
     * Returns the size of the outline that is displayed for the interval range.
     *
     * @return The size of the outline.
     *
     * @see #setOutlineSize(float)
     */
    public float getOutlineSize() {
        return this.outlineSize;
    }
    
    /**
     * Sets the outline color.
     *
     * @param paint  the paint (<code>null</code> permitted).
     *
     * @see #getOutlineColor()
     */
    public void setOutlineColor(Color paint) {
        this.outlineColor = paint;
    }

    /**
     * Return the paint used to draw the outline, or null if none.
     *
     * @return The outline color.
     *
     * @see #setOutlineColor(Color)
     */
    public Color getOutlineColor() {
        return this.outlineColor;
    }


	/**
	 * Sets the paint for the background.
	 * 
	 * @param paint
	 *            the paint (<code>null</code> permitted).
	 * 
	 * @see #getBackgroundColor()
	 */
	public void setBackgroundColor(Color paint) {
		this.backgroundColor = paint;
	}

	/**
	 * Returns the paint used to paint the background.
	 * 
	 * @return The paint (possibly <code>null</code>).
	 * 
	 * @see #setBackgroundColor(Color)
	 */
	public Color getBackgroundColor() {
		return this.backgroundColor;
	}
    
    public void writeXML(XMLPrintWriter writer){
        // The attribute key "backgroudColor" must stay identical to the one readXML reads, or
        // stored colors are lost. Colors are written as ARGB integers, including alpha.
        writer.startTAG(XML_TAG)
              .attr("label", getLabel())
              .attr("beginValue", getBeginValue())
              .attr("endValue", getEndValue());
        if (getBackgroundColor() != null) {
            writer.attr("backgroudColor", getBackgroundColor().getRGB());
        }
        if (getOutlineColor() != null) {
            writer.attr("outlineColor", getOutlineColor().getRGB());
        }
        writer.attr("outlineSize", getOutlineSize())
              .end();
    }
    
    public void readXML(XMLableReader reader) { 
		if (XML_TAG.equals(reader.getTagName())) {
			String attrValue = null;
			if ((attrValue = reader.getAttr("label")) != null) {
				this.setLabel(attrValue);
			}
			// Each attribute is optional; when absent the current value, such as the default
			// colors, is kept.
			if ((attrValue = reader.getAttr("beginValue")) != null) {
			    this.setBeginValue(Double.parseDouble(attrValue));
			}
			if ((attrValue = reader.getAttr("endValue")) != null) {
			    this.setEndValue(Double.parseDouble(attrValue));
			}
			if ((attrValue = reader.getAttr("backgroudColor")) != null) {
				// The true flag keeps the alpha channel written by getRGB.
				this.setBackgroundColor(new Color(Integer.parseInt(attrValue), true));
			}
			if ((attrValue = reader.getAttr("outlineColor")) != null) {
				this.setOutlineColor(new Color(Integer.parseInt(attrValue), true));
			}
			if ((attrValue = reader.getAttr("outlineSize")) != null) {
			    this.setOutlineSize(Float.parseFloat(attrValue));
			}
		}
	}
    
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
	public boolean equals(Object obj) {

        if (!(obj instanceof MeterInterval)) {
            return false;
        }
        MeterInterval that = (MeterInterval) obj;

        if (!Equals.equals(that.backgroundColor, this.backgroundColor)) {
            return false;
        }
        
        // Exact double comparison of the range ends.
        if(that.getBeginValue() != this.getBeginValue()){
            return false;
        }
        
        if(that.getEndValue() != this.getEndValue()){
            return false;
        } 
        
        if (!Equals.equals(that.label, this.label)) {
            return false;
        }
        
        if(!Equals.equals(that.outlineColor, this.outlineColor)){
            return false;
        }
        
        if(that.getOutlineSize() != this.getOutlineSize()){
            return false;
        }
        
        return true;

    }
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = new JSONObject();
		
		jo.put("beginValue", beginValue);
		jo.put("endValue", endValue);
		// The label key is omitted when no label is set.
		if(label != null){
			jo.put("label", label);
		}
		jo.put("outlineSize", outlineSize);
		jo.put("outlineColor", ChartUtils.color2JS(outlineColor));
		jo.put("backgroundColor", ChartUtils.color2JS(backgroundColor));
		
		return jo;
	}
}
