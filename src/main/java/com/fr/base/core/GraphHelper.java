package com.fr.base.core;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import com.fr.base.Style;

/**
 * Java2D helpers: lines in the report's line styles, images laid out in a box, text measures.
 * <p/>
 * Line styles (as the cell borders use them): 0 none, 1 thin, 2 medium, 3 dashed, 4 hair,
 * 5 thick, 6 double, 7 dotted, 8 medium dashed, 9 dash-dot, 10 medium dash-dot,
 * 11 dash-dot-dot, 12 medium dash-dot-dot, 13 slanted dash-dot, 14 dashed.
 * Image layouts: 0 tiled, 1 centred, 2 stretched over the box, 3 at its own size (placed by the
 * style's alignment when a style is given, else at the top left).
 */
public class GraphHelper {

	private static final int LINE_NONE = 0;
	private static final int LINE_DOUBLE = 6;

	private static final int IMAGE_TILED = 0;
	private static final int IMAGE_CENTER = 1;
	private static final int IMAGE_EXTEND = 2;
	private static final int IMAGE_DEFAULT = 3;

	private static final int[] LINE_SIZES = new int[]{0, 1, 2, 1, 1, 3, 3, 1, 2, 1, 2, 1, 2, 2, 1};

	private static final float[][] DASHES = new float[][]{
			null, null, null, {4f, 2f}, {1f, 1f}, null, null, {1f, 2f}, {6f, 3f}, {6f, 2f, 2f, 2f},
			{6f, 3f, 2f, 3f}, {6f, 2f, 2f, 2f, 2f, 2f}, {6f, 3f, 2f, 3f, 2f, 3f}, {6f, 2f, 2f, 2f}, {4f, 2f}
	};

	private static final float[] STROKE_WIDTHS = new float[]{1f, 1f, 2f, 1f, 1f, 3f, 1f, 1f, 2f, 1f, 2f, 1f, 2f, 2f, 1f};

	// used to measure fonts without a screen
	private static final Graphics2D MEASURE_GRAPHICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	private GraphHelper() {
	}

	/**
	 * The width in pixels a line of the style takes (0 for none).
	 */
	public static int getLineStyleSize(int lineStyle) {
		if (lineStyle < 0 || lineStyle >= LINE_SIZES.length) {
			return 1;
		}
		return LINE_SIZES[lineStyle];
	}

	/**
	 * The stroke that draws a line of the style (a thin one for an unknown style).
	 */
	public static Stroke getStroke(int lineStyle) {
		if (lineStyle <= 0 || lineStyle >= STROKE_WIDTHS.length) {
			return new BasicStroke(1f);
		}
		float[] dash = DASHES[lineStyle];
		if (dash == null) {
			return new BasicStroke(STROKE_WIDTHS[lineStyle], BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		}
		return new BasicStroke(STROKE_WIDTHS[lineStyle], BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}

	public static void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
		((Graphics2D) g).draw(new Line2D.Double(x1, y1, x2, y2));
	}

	/**
	 * Draws a line in the style; a double line is two thin lines one pixel apart on either side.
	 */
	public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int lineStyle) {
		if (lineStyle == LINE_NONE) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Stroke oldStroke = g2d.getStroke();
		g2d.setStroke(getStroke(lineStyle));
		if (lineStyle == LINE_DOUBLE) {
			double len = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
			double dx = len == 0 ? 0 : -(y2 - y1) / len;
			double dy = len == 0 ? 0 : (x2 - x1) / len;
			g2d.draw(new Line2D.Double(x1 + dx, y1 + dy, x2 + dx, y2 + dy));
			g2d.draw(new Line2D.Double(x1 - dx, y1 - dy, x2 - dx, y2 - dy));
		} else {
			g2d.draw(new Line2D.Double(x1, y1, x2, y2));
		}
		g2d.setStroke(oldStroke);
	}

	public static void draw(Graphics g, Shape shape) {
		((Graphics2D) g).draw(shape);
	}

	/**
	 * Draws the outline of shape in the line style.
	 */
	public static void draw(Graphics g, Shape shape, int lineStyle) {
		if (lineStyle == LINE_NONE || shape == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Stroke oldStroke = g2d.getStroke();
		g2d.setStroke(getStroke(lineStyle));
		g2d.draw(shape);
		g2d.setStroke(oldStroke);
	}

	public static void fill(Graphics g, Shape shape) {
		((Graphics2D) g).fill(shape);
	}

	public static void drawRect(Graphics g, double x, double y, double width, double height) {
		((Graphics2D) g).draw(new Rectangle2D.Double(x, y, width, height));
	}

	public static void fillRect(Graphics g, double x, double y, double width, double height) {
		((Graphics2D) g).fill(new Rectangle2D.Double(x, y, width, height));
	}

	/**
	 * Fills the pie of the ellipse in the box from startAngle over arcAngle (degrees).
	 */
	public static void fillArc(Graphics g, double x, double y, double width, double height, double startAngle, double arcAngle) {
		((Graphics2D) g).fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	public static void drawString(Graphics g, String str, double x, double y) {
		if (str == null) {
			return;
		}
		((Graphics2D) g).drawString(str, (float) x, (float) y);
	}

	/**
	 * Draws text centred on (x, y), turned by rotation degrees (the Graphics' sense of turning).
	 */
	public static void drawRotatedString(Graphics g, String str, double x, double y, double rotation) {
		if (str == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform old = g2d.getTransform();
		FontMetrics fm = g2d.getFontMetrics();
		Rectangle2D bounds = fm.getStringBounds(str, g2d);
		g2d.translate(x, y);
		g2d.rotate(Math.toRadians(rotation));
		g2d.drawString(str, (float) (-bounds.getWidth() / 2), (float) (-bounds.getHeight() / 2 + fm.getAscent()));
		g2d.setTransform(old);
	}

	public static FontMetrics getFontMetrics(Font font) {
		synchronized (MEASURE_GRAPHICS) {
			return MEASURE_GRAPHICS.getFontMetrics(font);
		}
	}

	public static double stringWidth(String str, Font font, FontRenderContext frc) {
		if (str == null || str.length() == 0) {
			return 0;
		}
		return font.getStringBounds(str, frc).getWidth();
	}

	/**
	 * The size of the box around the text turned by rotation degrees.
	 */
	public static Dimension2D stringDimension(String str, Font font, double rotation, FontRenderContext frc) {
		Rectangle2D bounds = font.getStringBounds(str == null ? "" : str, frc);
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		double radians = Math.toRadians(rotation);
		double cos = Math.abs(Math.cos(radians));
		double sin = Math.abs(Math.sin(radians));
		return new DoubleDimension2D(w * cos + h * sin, w * sin + h * cos);
	}

	/**
	 * A transparent ARGB image; sizes below 1 count as 1.
	 */
	public static BufferedImage createBufferedImage(int width, int height) {
		return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public static BufferedImage createBufferedImage(int width, int height, int imageType) {
		return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
	}

	/**
	 * The image itself when it is a BufferedImage, else an ARGB copy of it.
	 */
	public static BufferedImage createBufferedImageFromImage(Image image) {
		if (image == null) {
			return null;
		}
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		waitForImage(image);
		BufferedImage bi = createBufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi.createGraphics();
		g2d.drawImage(image, 0, 0, null);
		g2d.dispose();
		return bi;
	}

	/**
	 * Waits until the image is loaded (or failed to load).
	 */
	public static void waitForImage(Image image) {
		if (image == null || image instanceof BufferedImage) {
			return;
		}
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Object lock = new Object();
		ImageObserver observer = new ImageObserver() {
			public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
				synchronized (lock) {
					lock.notifyAll();
				}
				return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
			}
		};
		synchronized (lock) {
			while (!toolkit.prepareImage(image, -1, -1, observer)) {
				int flags = toolkit.checkImage(image, -1, -1, observer);
				if ((flags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
					break;
				}
				try {
					lock.wait(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Paints image in the box (0, 0, width, height) by layout; imageWidth and imageHeight above 0
	 * give the size to draw it at, else its own size is used.
	 */
	public static void paintImage(Graphics g, int width, int height, Image image, Style style, int layout,
								  int imageWidth, int imageHeight) {
		paintImage2(g, width, height, image, style, layout, imageWidth, imageHeight, 0, 0);
	}

	/**
	 * As paintImage; a tiled image leaves hGap and vGap pixels between the copies.
	 */
	public static void paintImage2(Graphics g, int width, int height, Image image, Style style, int layout,
								   int imageWidth, int imageHeight, int hGap, int vGap) {
		if (image == null) {
			return;
		}
		waitForImage(image);
		int iw = imageWidth > 0 ? imageWidth : image.getWidth(null);
		int ih = imageHeight > 0 ? imageHeight : image.getHeight(null);
		if (iw <= 0 || ih <= 0) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		if (layout == IMAGE_TILED) {
			int stepX = iw + Math.max(hGap, 0);
			int stepY = ih + Math.max(vGap, 0);
			for (int y = 0; y < height; y += stepY) {
				for (int x = 0; x < width; x += stepX) {
					g2d.drawImage(image, x, y, iw, ih, null);
				}
			}
		} else if (layout == IMAGE_CENTER) {
			g2d.drawImage(image, (width - iw) / 2, (height - ih) / 2, iw, ih, null);
		} else if (layout == IMAGE_EXTEND) {
			g2d.drawImage(image, 0, 0, width, height, null);
		} else {
			int x = 0;
			int y = 0;
			if (style != null) {
				int horizontal = style.getHorizontalAlignment();
				if (horizontal == 0) {
					x = (width - iw) / 2;
				} else if (horizontal == 4) {
					x = width - iw;
				}
				int vertical = style.getVerticalAlignment();
				if (vertical == 0) {
					y = (height - ih) / 2;
				} else if (vertical == 3) {
					y = height - ih;
				}
			}
			g2d.drawImage(image, x, y, iw, ih, null);
		}
	}
}
