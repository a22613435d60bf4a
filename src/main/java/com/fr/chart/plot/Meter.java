/*
 * Draws a dial gauge into a rectangle and saves it to and loads it from XML. Each draw first
 * rebuilds the transient dial geometry with initTransientValue. It then moves the origin to the
 * bounds corner so every helper works in bounds-relative coordinates. The helpers run in a fixed
 * order: background, ticks and labels, interval rings, value text, needle, then title.
 * valueToAngle turns data values into arc degrees for all of them. clone copies the style, bounds
 * and title, so a copy can be edited without changing the original.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.DoubleDimension2D;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;

/**
 * Define a circular meter or dial.
 *
 */
public class Meter extends SoloGlyph {
    /**
     * Serialization version ID.
     */
    private static final long serialVersionUID = 3950923513149375891L;
    /**
     * Element name that writeXML opens and closes around the value, title, style and bounds
     * children.
     */
    public static final String XML_TAG = "Meter";
    // The value being displayed on the meter
    private double value;
    // The title of the meter
    private TextGlyph titleGlyph;
    private MeterStyle meterStyle;
    /**
     * Position and size in the caller's coordinate space; draw translates to its corner and reads
     * its width and height, so it must be set before drawing.
     */
    private Rectangle2D bounds;
    
    /**
     * Derived from bounds and style on every draw and read by all drawing helpers, so they hold no
     * meaning before the first draw and are not serialized.
     */
    private transient Rectangle2D meterArea;
    private transient double meterMiddleX;
    private transient double meterMiddleY;
    private transient double radius;
    private transient Rectangle2D roundBounds;
    /**
     * Creates a new meter.
     */

    public Meter() {

    }
    
    /**
     * draw later dereferences meterStyle without a check, so a usable meter needs a non-null style
     * here or through setMeterStyle.
     */
    public Meter(TextGlyph titleGlyph, double value, MeterStyle meterStyle) {
        setTitle(titleGlyph);
        setValue(value);
        this.meterStyle = meterStyle;
    }
    
    public void setBounds(Rectangle2D bounds){
    	this.bounds = bounds;
    }
    
    public Rectangle2D getBounds(){
    	return bounds;
    }
     
    /**
     * Draw the meter to the supplied graphics device.
     * 
     * 
     * @param g the graphics device.
     * 
     */
    @Override
    public void draw(Graphics g) {
    	
    	// Must come first because every helper below reads meterArea, meterMiddleX/Y, radius or
    	// roundBounds.
    	initTransientValue();
    	
    	Graphics2D g2 = (Graphics2D)g;
    	
    	
    	// Helpers draw relative to the bounds corner; the matching negative translate at the end
    	// restores the caller's origin.
    	g2.translate(bounds.getX(), bounds.getY());
    	
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	
        fillBackground(g2);
        
        drawTicks(g2);
        
        // Intervals are drawn in index order, so a later interval paints over an earlier one where
        // their ranges overlap.
        int len = meterStyle.getIntervalCount();
        for (int i = 0; i < len; i++) {
            MeterInterval interval = meterStyle.getInterval(i);
            drawArcForInterval(g2, interval);
        }

        drawValueLabel(g2);
        drawArrow(g2);
        
        if(getTitle() != null){
        	getTitle().draw(g2);
        }
        
        g2.translate(-bounds.getX(), -bounds.getY());
    }
    
    private void initTransientValue(){
        double top = 6;
        double bottom = 6;
        double padding = 2;

        // Coordinates are relative to the bounds, the graphics is already translated
        double x = 2 * padding + top / 2;
        double y = 2 * padding + bottom / 2;
        double w = bounds.getWidth() - 4 * padding - top;
        // For dials of 180 degrees or less that are not CIRCLE, the height gets an extra
        // height/1.25, so the square can extend below the bounds. Example with bounds 200x120, a
        // 180 degree PIE: x=y=7, w=186, h=106+96=202, minSize=186. The centre is then (100,108),
        // with radius 96.
        double h = bounds.getHeight() - 4 * padding - bottom + ((getMeterStyle().getMeterAngle() <= 180 && !getMeterStyle().getDialShape().equals("CIRCLE")) ? bounds.getHeight() / 1.25 : 0);

        double minSize = Math.min(w, h);
        
        Rectangle2D arcRect = new Rectangle2D.Double((x + x + w) / 2 - minSize / 2, (y + y + h) / 2 - minSize / 2, minSize, minSize);
        
        this.meterArea = arcRect;
        this.meterMiddleX = meterArea.getCenterX();
        this.meterMiddleY = meterArea.getCenterY();
        // The drawn radius is three pixels larger than the square, so the rim sits slightly
        // outside meterArea.
        this.radius = meterArea.getWidth() / 2.0 + 3;

        this.roundBounds = new Rectangle2D.Double(meterMiddleX - radius, meterMiddleY - radius, radius * 2, radius * 2);

    }
    
    /**
     * Fill the plot's background using colour(s) from the flavour.
     * 
     * 
     * @param g the graphics device.
     */

    private void fillBackground(Graphics g) {
    	Graphics2D g2 = (Graphics2D)g;

        Paint savePaint = g2.getPaint();

        // With no background colour the whole block is skipped, including the grey rim and inner
        // disc.
        Color dialBackgroundColour = meterStyle.getDialBackgroundColor();
        
        if (dialBackgroundColour != null) {
            // Fill the meter's background:
            g2.setPaint(dialBackgroundColour);

            double start = valueToAngle(meterStyle.getStartValue());
            // The extent is usually negative, which makes the arc sweep clockwise. Example: 180
            // degree meter, start=180, end=0, extent=-180.
            double angle = valueToAngle(meterStyle.getEndValue()) - start;
            int type;
            if (meterStyle.getDialShape().equals("PIE")) {
                if (meterStyle.getMeterAngle() > 180) {
                    // Beyond 180 degrees, a pie wedge would cut back through the centre, so a
                    // chord joins the two arc ends instead.
                    type = Arc2D.CHORD;
                } else {
                    type = Arc2D.PIE;
                }
                
            }
            else if (meterStyle.getDialShape().equals("CIRCLE")) {
                type = Arc2D.PIE;
                // CIRCLE ignores the value range and fills a full disc.
                angle = 360;
            }
            else {
                throw new IllegalStateException("DialShape not recognised.");
            }
 
            g2.fill(new Arc2D.Double(roundBounds, start, angle, type));
            
            // The paint stays this grey after the rim, so the inner fill at 189 is grey too, not
            // the background colour.
            g2.setPaint(new Color(182, 182, 182));
            Stroke saveStroke = g2.getStroke();
            g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.drawArc((int)(meterMiddleX - radius), (int)(meterMiddleY - radius), (int)(2 * radius), (int)(2 * radius), (int)start, (int)angle);
            g2.setStroke(saveStroke);

            // The inner disc radius 0.6r+1 matches where the interval rings start at 0.6r, so the
            // rings sit on the grey.
            double r = radius * 0.6 + 1;
            Rectangle2D.Double arcRect1 = new Rectangle2D.Double(meterMiddleX - r, meterMiddleY - r, r * 2, r * 2);
            g2.fill(new Arc2D.Double(arcRect1, start, angle, type));
        }
        
        // Reset paint:
        g2.setPaint(savePaint);
    }

    
    /** 
     * Draw the meter pointer.
     * 
     * 
     * @param g The graphics device for drawing the meter.
     */
    private void drawArrow(Graphics g) {
    	
    	Graphics2D g2 = (Graphics2D)g;

        // Store the current graphics settings.
        Paint saveBasePaint = g2.getPaint();
        Stroke saveBaseStroke = g2.getStroke();

        // Draw the needle's pivot point
        g2.setPaint(meterStyle.getNeedleColor());
        // The pivot radius is 10% of the dial radius, capped at 8 pixels; for r=96 that gives 8,
        // not 9.6.
        double pivotRadius = radius * 0.1 > 8.0? 8.0: radius * 0.1;
        Arc2D pivotArc = new Arc2D.Double(meterMiddleX - pivotRadius, 
                meterMiddleY - pivotRadius, 2 * pivotRadius, 2 * pivotRadius, 0, 360, Arc2D.CHORD);
        g2.fill(pivotArc);

        // The pivot is always drawn, but the needle only when the value lies within the start..end
        // range.
        if (getValue() >= meterStyle.getStartValue() && getValue() <= meterStyle.getEndValue()) {
            g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            double endX = meterMiddleX + radius * 0.975 * Math.cos(Math.PI * (valueToAngle(getValue()) / 180));
            // Sine is subtracted because screen y grows downward. Example: r=96, angle 90 puts the
            // tip at (cx, cy-93.6), and the tail (pivot+5=13 behind) at (cy+13).
            double endY = meterMiddleY - radius * 0.975 * Math.sin(Math.PI * (valueToAngle(getValue()) / 180));
            double startX = meterMiddleX - (pivotRadius + 5) * Math.cos(Math.PI * (valueToAngle(getValue()) / 180));
            double startY = meterMiddleY + (pivotRadius + 5) * Math.sin(Math.PI * (valueToAngle(getValue()) / 180));
            g2.draw(new Line2D.Double(startX, startY, endX, endY));
        }
        // Restore paint and stroke
        g2.setPaint(saveBasePaint);
        g2.setStroke(saveBaseStroke);
    }
    
    /**
     * Get the shape
     */
    public Shape getShape(){
    	return getBounds();
    }

    private double valueToAngle(double value) {
        // The start value maps to meterAngle/2+90 degrees and each unit then moves clockwise.
        // Example: angle 180, range 0..100 maps 0 to 180, 50 to 90 and 100 to 0. Example: angle
        // 270 maps the start to 225 and the end to -45. Start and end must differ, or the division
        // yields a non-finite angle.
        double angle = ((double)(getMeterStyle().getMeterAngle() / 2) + 90) - (value - getMeterStyle().getStartValue()) / (double)(getMeterStyle().getEndValue() - getMeterStyle().getStartValue()) * (double)getMeterStyle().getMeterAngle();

        return angle;
    }
    
    private void drawValueLabel(Graphics2D g2) {
        String valueString = "No value";
        
        Format format = meterStyle.getUnitFormat();
        if (format != null) {
        	// The value goes through Utils.doubleToString before formatting, and the units are
        	// appended after a single space.
        	valueString = format.format(Double.valueOf(Utils.doubleToString(getValue()))) + " " + meterStyle.getUnits();
        } else {
            // Just use the default format....
        	valueString = getValue() + " " + meterStyle.getUnits();
        }
        // The font is sized to fit a box of half the radius wide and a fifth of it high.
        TextAttr tAttr = new TextAttr(getFont(new Dimension((int)(radius * 0.5), (int)(radius * 0.2)), valueString));
        
        Dimension2D dim = TextGlyph.calculateTextDimension(valueString, tAttr);
        // The text sits below the centre by a tenth of the dial height, capped at 20. Example: a
        // 186-pixel dial gives 18.6. It is centred horizontally on the pivot.
        double height = meterArea.getHeight() / 10.0 > 20? 20: meterArea.getHeight() / 10.0;
        TextGlyph.drawLabel(g2, valueString, tAttr, new Rectangle2D.Double(meterMiddleX - dim.getWidth() / 2.0, meterMiddleY + height, dim.getWidth(), dim.getHeight()));
    }
    
    /**
     * Draw a ring around the meter to represent an interval.
     * 
     * 
     * @param g2 The graphics device for drawing the meter.
     */
    private void drawArcForInterval(Graphics2D g2, MeterInterval meterInterval) {

        // Store the current graphics settings.
        Paint saveBasePaint = g2.getPaint();
        Stroke saveBaseStroke = g2.getStroke();

        g2.setPaint(meterInterval.getBackgroundColor());
        double startAngle = valueToAngle(meterInterval.getBeginValue());
        double endAngle = valueToAngle(meterInterval.getEndValue());

        g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        
        float initPosition = (float) (radius * 0.6);
        
        // The thick ring is built from concentric 2-pixel open arcs one pixel apart, from 0.6r
        // outward for outlineSize pixels. Example: the default 10 gives ten arcs. A size of zero
        // or less draws nothing.
        for(float i = initPosition; i < radius * 0.6 + meterInterval.getOutlineSize(); i += 1) {
        	Rectangle2D.Double arcRect1 = new Rectangle2D.Double(meterMiddleX - i, meterMiddleY - i, i * 2, i * 2);
            g2.draw(new Arc2D.Double(arcRect1, startAngle, endAngle - startAngle, Arc2D.OPEN));
        }

        // Restore paint and stroke
        g2.setStroke(saveBaseStroke);
        g2.setPaint(saveBasePaint);
    }
    
    private void drawTicks(Graphics2D g2) {
        double tickValue;
        double tickSize = meterStyle.getTickSize();
        // A tick size of zero draws no ticks and no labels.
        if (tickSize == 0) {
            return;
        }
        // Draw lines in the outer ring of the plot.
        // Store the current graphics settings.
        Paint saveBasePaint = g2.getPaint();

        g2.setPaint(meterStyle.getTickColor());

        double min = meterStyle.getStartValue();
        double max = meterStyle.getEndValue();
        FRFont labelFont = getTickLabelFont();

        // Major ticks start 8 pixels inside the rim, or at 95% of the radius once that is smaller
        // (for radius above 160). Example: r=96 gives 88.
        double r2 = radius - 8 < 0.95 * radius? radius - 8: 0.95 * radius;
        // Draw major ticks and labels
        BigDecimal num = new BigDecimal(Double.toString(min)).subtract(new BigDecimal(Double.toString(tickSize)));
        for (tickValue = min; tickValue <= max; tickValue += tickSize) {
            // Draw value
            num = num.add(new BigDecimal(Double.toString(tickSize)));
            drawTickLine(g2, tickValue, r2, meterStyle.getTickColor());
            // Labels sit at 85% of the radius, inside the major tick marks.
            double r3 = radius * 0.85;
            drawTickLabel(g2, num.doubleValue(), r3, labelFont);
        }

        // Draw minor ticks
        r2 = radius - 5 < 0.95 * radius? radius - 5: 0.95 * radius;
        int m =  5;
        // Five minor steps per major step. Example: tickSize 10 gives minors every 2.
        double increment = (double) tickSize / (double)m;
        for (tickValue = min; tickValue <= max; tickValue += increment) {
            // Skip the positions of the major ticks.
            if ((tickValue - min) % tickSize != 0.0) {
                drawTickLine(g2, tickValue, r2, meterStyle.getTickColor());
            }
        }

        // Restore paint
        g2.setPaint(saveBasePaint);
    }
    
    private void drawTickLine(Graphics2D g2, double tickValue, double startRadius, Color tickColor) {

        // Store the current graphics settings.
        Paint saveBasePaint = g2.getPaint();

        g2.setPaint(tickColor);

        // Draw value
        double angle = valueToAngle(tickValue);

        // Each tick runs from startRadius out to one pixel inside the rim, along the value's
        // angle.
        double endX = meterMiddleX + (radius - 1) * Math.cos(Math.PI * (angle / 180));
        double endY = meterMiddleY - (radius - 1) * Math.sin(Math.PI * (angle / 180));

        double startX = meterMiddleX + startRadius * Math.cos(Math.PI * (angle / 180));
        double startY = meterMiddleY - startRadius * Math.sin(Math.PI * (angle / 180));

        g2.draw(new Line2D.Double(startX, startY, endX, endY));

        // Restore paint

        g2.setPaint(saveBasePaint);
    }
    
    private void drawTickLabel(Graphics2D g2, double tickValue, double radius, FRFont font) {

        // Save original Font object
        Font originalFont = g2.getFont();
        
        // When labels are hidden, font may be null, because getTickLabelFont returns null then. It
        // is only applied inside this check.
        if (meterStyle.isTickLabelsVisible()) {
        	double angle = this.valueToAngle(tickValue);
        	String valueStr;
        	if (meterStyle.getUnitFormat() != null) {
        		valueStr = meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(tickValue))).toString();
        	}
        	else {
        		valueStr = Utils.doubleToString(tickValue);
        	}

        	g2.setFont(font);
        	Rectangle2D labelBounds = getTextBounds(valueStr, g2, g2.getFontMetrics());

        	double x = meterMiddleX + radius * Math.cos(Math.PI * (angle / 180));
        	double y = meterMiddleY - radius * Math.sin(Math.PI * (angle / 180));
        	// At the top the label is centred and lowered by a quarter of its height. On the right
        	// half (angle below 90 or above 270, including negative angles) it is centred at the
        	// point. Otherwise it is centred and lowered by half its height.
        	if (angle == 90 || angle == 270) {
        		x -= labelBounds.getWidth() / 2;
        		y += labelBounds.getHeight() / 4;
        	} else if (angle < 90 || angle > 270) {
        		x -= labelBounds.getWidth() / 2;
        	} else if (angle > 90 || angle < 270) {
        		y += labelBounds.getHeight() / 2;
        		x -= labelBounds.getWidth() / 2;
        	}
        	g2.drawString(valueStr, (float)x, (float)y);
        }
        
        g2.setFont(originalFont);
    }
    
    private FRFont getTickLabelFont() {
        FRFont tickLabelFont = null;
        double tickSize = meterStyle.getTickSize();
        // Returns null when labels are hidden or tickSize is zero; drawTickLabel never applies the
        // font in those cases.
        if (!meterStyle.isTickLabelsVisible() || tickSize == 0) {
            return tickLabelFont;
        }
        double min = meterStyle.getStartValue();
        double max = meterStyle.getEndValue();
        
        DoubleDimension2D dimension = new DoubleDimension2D(radius * 0.2, radius * 0.2);
        FRFont tempFont;
        // Find the smallest font that fits every major tick label
        BigDecimal num = new BigDecimal(Double.toString(min)).subtract(new BigDecimal(Double.toString(tickSize)));
        // Walks the same major ticks as drawTicks and keeps the smallest font chosen for any
        // label, so all labels share one size.
        for (double tickValue = min; tickValue <= max; tickValue += tickSize) {
            // get value
            num = num.add(new BigDecimal(Double.toString(tickSize)));
            String valueStr;
            if (meterStyle.getUnitFormat() != null) {
            	valueStr = meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(num.doubleValue()))).toString();
            } else {
                valueStr = Utils.doubleToString(num.doubleValue());
            }
            
            tempFont = getFont(dimension, valueStr);
            // The first tick seeds the result, so later comparisons never see null.
            if (tickValue == min) {            	
            	tickLabelFont = tempFont;
            }
            else {
            	if (tempFont.getSize() < tickLabelFont.getSize()) {
            		tickLabelFont = tempFont;
            		}
            	}            
        }
    
        return tickLabelFont;
    }
    
    private FRFont getFont(Dimension2D dimension, String value) {
       
		// Starts at 6 points. The size grows one point at a time while the text is strictly
		// smaller than the box in both width and height. It stops by returning at 12, so results
		// range from 6 to 12.
		FRFont tmpFont = FRContext.getDefaultValues().getFRFont().applySize(6); 
		
		Dimension2D dim = TextGlyph.calculateTextDimension(value, new TextAttr(tmpFont));

    	while (dim.getHeight() < dimension.getHeight() && dim.getWidth() < dimension.getWidth()) {
    		tmpFont = tmpFont.applySize(tmpFont.getSize() + 1);
    		dim = TextGlyph.calculateTextDimension(value, new TextAttr(tmpFont));
    		if(tmpFont.getSize() > 11){
    			return tmpFont;
    		}
    	}
    	
    	return tmpFont;
    }
    
    private Rectangle2D getTextBounds(final String text, final Graphics2D g2, final FontMetrics fontMetrics) {

        final Rectangle2D stringBounds = fontMetrics.getStringBounds(text, g2);
        LineMetrics lineMetrics = fontMetrics.getFont().getLineMetrics(text, g2.getFontRenderContext());
        // Keeps the string's width and origin but replaces the height with the font's line height.
        stringBounds.setRect(stringBounds.getX(), stringBounds.getY(), stringBounds.getWidth(), lineMetrics.getHeight());
        return stringBounds;

    }

    /**
     * Sets the meter style
     * @param style the meter style
     */
    public void setMeterStyle(MeterStyle style) {
        this.meterStyle = style;
    }
    
    public MeterStyle getMeterStyle() {
    	return this.meterStyle;
    }

    /**
     * Sets the current data value to be displayed on the meter.
     * 
     * @param value the value.
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Return the current value of data being displayed on the meter.
     * 
     * @return the value
     */
    public double getValue() {
        return this.value;
    }

    /**
     * Sets the meter's title.
     * 
     * @param title the new title glyph.
     */

    public void setTitle(TextGlyph title) {
        titleGlyph = title;
    }

    /**
     * Returns the current title. Will be null when no title is displayed.
     * 
     * @return the title
     */
    public TextGlyph getTitle() {
        return titleGlyph;
    }

    @Override
    public void readXML(XMLableReader reader) {
		// Only child elements are handled; unrecognised tags are ignored. A malformed value
		// attribute makes Double.valueOf throw NumberFormatException.
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if (tag.equals("Value")) {
				String valXMLAttribute = null;
				if ((valXMLAttribute = reader.getAttr("value")) != null) {
					this.setValue(Double.valueOf(valXMLAttribute));
				}
			} else if (tag.equals("TextGlyph")) {
				this.titleGlyph = (TextGlyph)reader.readXMLObject(new TextGlyph());
			} else if (tag.equals("MeterStyle")) {
				this.setMeterStyle((MeterStyle) reader.readXMLObject(new MeterStyle()));
			} else if (tag.equals("Bounds")) {
				setBounds(ReportXMLUtils.readBounds(reader));
			}
		}

    }    

    @Override
    public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// value
		writer.startTAG("Value").attr("value", this.getValue()).end();
		if(this.getTitle() != null){
			getTitle().writeXML(writer);
		}
		if(this.meterStyle != null){
			meterStyle.writeXML(writer);
		}
		if(this.bounds != null){
			ReportXMLUtils.writeBounds(writer, bounds);
		}

		writer.end();
    }
    
    /**
     * Tests this <code>Meter</code> instance for equality with an arbitrary object.
     *
     * @param obj the object (<code>null</code> permitted).
     *
     * @return A boolean.
     */
    @Override
	public boolean equals(Object obj) {

        if (!(obj instanceof Meter)) {
            return false;
        }
        Meter that = (Meter) obj;
        
        if(!Equals.equals(that.getBounds(), this.getBounds())) return false;

        // A primitive comparison, so NaN values never match and 0.0 equals -0.0.
        if (that.getValue() != this.getValue()) {
            return false;
        }

        if (!Equals.equals(that.getMeterStyle(), this.getMeterStyle())) {
            return false;
        }

        if (!Equals.equals(that.getTitle(), this.getTitle())) {
            return false;
        }

        return true;

    }
    
    @Override
	public Object clone() throws CloneNotSupportedException{
		// super.clone shares references, so the style, bounds and title are replaced with copies.
		// The transient geometry is copied as is and rebuilt on the next draw.
		Meter meter = (Meter)super.clone();
		if(meterStyle != null){
			meter.setMeterStyle((MeterStyle)meterStyle.clone());
		}
		if(bounds != null){
			meter.setBounds((Rectangle2D)bounds.clone());
		}
		if(titleGlyph != null){
			meter.setTitle((TextGlyph)titleGlyph.clone());
		}
		return meter;
	}


}
