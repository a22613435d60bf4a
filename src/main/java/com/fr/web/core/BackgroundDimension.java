package com.fr.web.core;

/**
 * 画背景图片的大小(像素).
 */
public interface BackgroundDimension {
	public int getWidth();

	public int getHeight();
}
