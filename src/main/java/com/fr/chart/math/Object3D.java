package com.fr.chart.math;

/**
 * A shape drawn in 3D through a projection.
 */
public interface Object3D {

	public Projection getProjection();

	public void setProjection(Projection projection);
}
