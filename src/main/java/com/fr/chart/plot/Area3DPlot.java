/*
 * Holds a 3D area chart's Projection, depth and series interval percent on top of CategoryPlot's
 * settings. createPlotGlyph builds an Area3DPlotGlyph, installs the base settings and these three
 * values, then calls installAxisGlyph; the three factory methods below return 3D axis glyph
 * variants. readXML and writeXML keep the values as Area3DAttr and Projection children of a Plot
 * element, and clone and equals cover the same fields.
 */
package com.fr.chart.plot;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.Area3DPlotGlyph;
import com.fr.chart.core.glyph.AreaCategory3DAxisGlyph;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.DateAxis3DGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ValueAxis3DGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.chart.math.Plot3D;
import com.fr.chart.math.Projection;
import com.fr.data.ChartData;

public class Area3DPlot extends CategoryPlot implements Plot3D {
	private static final long serialVersionUID = -2168856417697999430L;

	private Projection projection = new Projection();

	private double seriesIntervalPercent = 1.0;


	private int deep = -1; // -1: not set, not written to XML

	public PlotGlyph createPlotGlyph(ChartData data) {
		Area3DPlotGlyph plot = new Area3DPlotGlyph();
		
		install4PlotGlyph(plot, data);
		installAxisGlyph(plot, data);
		
		return plot;
	}
	
	public void install4PlotGlyph(Area3DPlotGlyph plotGlyph, ChartData data){
		super.install4PlotGlyph(plotGlyph, data);
		// The glyph receives this plot's own Projection instance, not a copy.
		plotGlyph.setProjection(projection);
		plotGlyph.setDeep(deep);
		plotGlyph.setSeriesIntervalPercent(seriesIntervalPercent);
	}
	/**
	 * Legend line icons here use only the colour condition for the series at index.
	 */
	protected void dealCondition(LineMarkerIcon line,int index){
		dealColorCondition(line, index);
	}

	public ValueAxisGlyph createValueAxisGlyph() {
		return new ValueAxis3DGlyph(valueAxis);
	}

	public CategoryAxisGlyph createCategoryAxisGlyph() {
		return new AreaCategory3DAxisGlyph(categoryAxis);
	}
	
	public CategoryAxisGlyph createDateAxisGlyph(){
		return new DateAxis3DGlyph(categoryAxis);
	}
	
	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}

	public int getDeep() {
		return this.deep;
	}

	public void setSeriesIntervalPercent(double seriesIntervalPercent) {
		this.seriesIntervalPercent = seriesIntervalPercent;
	}

	public double getSeriesIntervalPercent() {
		return this.seriesIntervalPercent;
	}

	/**
	 * Reads the xml.
	 * 
	 * @param reader
	 *            the xml reader.
	 */
	public void readXML(XMLableReader reader) {
        // The parent reads its own attributes and children first; this method then handles only
        // the Projection and Area3DAttr child nodes.
        super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
	        String attriputaValue;
			if (Projection.XML_TAG.equals(tagName)) {
				// A Projection child replaces the current instance with a freshly read one, so any
				// attribute not present takes Projection's default.
				this.projection = (Projection) reader.readXMLObject(new Projection());
			} else if (("Area3DAttr").equals(tagName)){
			    // Missing attributes keep their current values, so deep stays -1 when absent; a
			    // non-numeric value throws NumberFormatException.
			    if((attriputaValue = reader.getAttr("seriesIntervalPercent")) != null){
			        this.seriesIntervalPercent = Double.parseDouble(attriputaValue);
			    }
			    if((attriputaValue = reader.getAttr("deep")) != null){
			        this.deep = Integer.parseInt(attriputaValue);
			    }
			}
		}
	}
	
	/**
	 * Writes the xml.
	 * */
	public void writeXML(XMLPrintWriter writer) {
		// The Plot element wraps the parent's output, the Area3DAttr element and the Projection
		// element; the first end() closes Area3DAttr and the last closes Plot.
		writer.startTAG("Plot");
		super.writeXML(writer);
		writer.startTAG("Area3DAttr").attr("seriesIntervalPercent",this.seriesIntervalPercent);
		if(this.deep != -1){
			writer.attr("deep",this.deep);
		}
		writer.end();
        if (projection != null) {
            projection.writeXML(writer);
        }
        
		writer.end();
	}

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		Area3DPlot plot = (Area3DPlot) super.clone();

		// The Projection is cloned so that changing the copy's projection leaves this plot's
		// untouched.
		if (projection != null) {
			plot.projection = (Projection) projection.clone();
		}

		return plot;
	}
	
	
	public boolean equals(Object obj) {
		if (!(obj instanceof Area3DPlot)) {
			return false;
		}
		
		Area3DPlot plot = (Area3DPlot) obj;
		if (!super.equals(plot)) {
			return false;
		}
		
		// Compares deep, seriesIntervalPercent and the projection after the parent's fields; the
		// doubles are compared exactly.
		if(plot.getDeep() != this.getDeep()){
			return false;
		}
		
		if(plot.getSeriesIntervalPercent() != this.getSeriesIntervalPercent()){
			return false;
		}
		
		if (!Equals.equals(plot.projection, this.projection)) {
			return false;
		}
		
		return true;
	}
}
