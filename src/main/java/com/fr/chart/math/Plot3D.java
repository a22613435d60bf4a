package com.fr.chart.math;

/**
 * A plot drawn in 3D: its projection, depth and the gap between series.
 */
public interface Plot3D {

	public Projection getProjection();

	public void setProjection(Projection projection);

	public int getDeep();

	public void setDeep(int deep);

	public double getSeriesIntervalPercent();

	public void setSeriesIntervalPercent(double seriesIntervalPercent);
}
