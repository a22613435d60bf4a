package com.fr.base.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Shared constants of the core.
 */
public class BaseCoreConstants {

	/**
	 * The font render context to measure text with (no scaling, no anti-aliasing, whole-pixel metrics),
	 * the same as GraphHelper.getFontMetrics, by which PaintUtils wraps text into the measured width.
	 */
	public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(new AffineTransform(), false, false);

	private static Image defaultImage;

	private BaseCoreConstants() {
	}

	/**
	 * The picture shown for a binary value that cannot be read: a grey box with a cross.
	 */
	public static synchronized Image getDefaultImage() {
		if (defaultImage == null) {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setColor(Color.gray);
			g2d.setStroke(new BasicStroke(1f));
			g2d.drawRect(0, 0, 15, 15);
			g2d.drawLine(3, 3, 12, 12);
			g2d.drawLine(12, 3, 3, 12);
			g2d.dispose();
			defaultImage = image;
		}
		return defaultImage;
	}
}
