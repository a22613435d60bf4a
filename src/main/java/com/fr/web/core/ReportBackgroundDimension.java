package com.fr.web.core;

/**
 * 给定宽高的背景大小.
 */
public class ReportBackgroundDimension implements BackgroundDimension {
	private int width;
	private int height;

	public ReportBackgroundDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
