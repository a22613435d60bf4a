package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.ChartUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A two-colour pattern: an 8 by 8 tile, chosen by patternIndex, repeated over the area. The
 * set pixels of the tile take the foreground colour, the others the background colour.
 */
public class PatternBackground extends AbstractBackground {
	private static final long serialVersionUID = 1L;

	/**
	 * The tiles, one byte per row, the highest bit is the left pixel.
	 */
	private static final int[][] PATTERNS = new int[][]{
			{0x00, 0x44, 0x00, 0x11, 0x00, 0x44, 0x00, 0x11}, // 5% dots
			{0x88, 0x00, 0x22, 0x00, 0x88, 0x00, 0x22, 0x00}, // 10% dots
			{0x88, 0x22, 0x88, 0x22, 0x88, 0x22, 0x88, 0x22}, // 20% dots
			{0xAA, 0x44, 0xAA, 0x11, 0xAA, 0x44, 0xAA, 0x11}, // 30% dots
			{0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55}, // 50% dots
			{0xEE, 0xBB, 0xEE, 0xBB, 0xEE, 0xBB, 0xEE, 0xBB}, // 70% dots
			{0xFF, 0x00, 0xFF, 0x00, 0xFF, 0x00, 0xFF, 0x00}, // horizontal lines
			{0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA}, // vertical lines
			{0x88, 0x44, 0x22, 0x11, 0x88, 0x44, 0x22, 0x11}, // down diagonal
			{0x11, 0x22, 0x44, 0x88, 0x11, 0x22, 0x44, 0x88}, // up diagonal
			{0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // grid
			{0x81, 0x42, 0x24, 0x18, 0x18, 0x24, 0x42, 0x81}, // diagonal cross
			{0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00}, // wide horizontal
			{0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC}, // wide vertical
			{0xCC, 0x66, 0x33, 0x99, 0xCC, 0x66, 0x33, 0x99}, // wide down diagonal
			{0x33, 0x66, 0xCC, 0x99, 0x33, 0x66, 0xCC, 0x99}, // wide up diagonal
			{0xF0, 0xF0, 0xF0, 0xF0, 0x0F, 0x0F, 0x0F, 0x0F}, // large checker
			{0xAA, 0x55, 0xAA, 0x55, 0x55, 0xAA, 0x55, 0xAA}, // small checker
			{0x10, 0x10, 0x10, 0xFF, 0x10, 0x10, 0x10, 0x10}, // plus grid
			{0x80, 0x41, 0x22, 0x14, 0x08, 0x14, 0x22, 0x41}, // trellis
	};

	private int patternIndex = 0;
	private Color foreground = Color.black;
	private Color background = Color.white;

	public PatternBackground() {
	}

	/**
	 * An index outside the patterns is taken modulo their count.
	 */
	public int getPatternIndex() {
		return patternIndex;
	}

	public void setPatternIndex(int patternIndex) {
		this.patternIndex = patternIndex;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	/**
	 * @return the 8 by 8 tile in the two colours; a null colour leaves its pixels transparent.
	 */
	private BufferedImage createTile() {
		int[] rows = PATTERNS[Math.abs(patternIndex) % PATTERNS.length];
		BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		int fg = foreground == null ? 0 : foreground.getRGB();
		int bg = background == null ? 0 : background.getRGB();
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				boolean set = (rows[y] & (0x80 >> x)) != 0;
				tile.setRGB(x, y, set ? fg : bg);
			}
		}
		return tile;
	}

	public void paint(Graphics g, Shape s) {
		Graphics2D g2d = (Graphics2D) g;
		Paint paint = g2d.getPaint();
		g2d.setPaint(new TexturePaint(createTile(), new Rectangle(0, 0, 8, 8)));
		g2d.fill(s);
		g2d.setPaint(paint);
	}

	public boolean equals(Object o) {
		if (!(o instanceof PatternBackground)) {
			return false;
		}
		PatternBackground other = (PatternBackground) o;
		return this.patternIndex == other.patternIndex
				&& ComparatorUtils.equals(this.foreground, other.foreground)
				&& ComparatorUtils.equals(this.background, other.background);
	}

	public int hashCode() {
		return patternIndex ^ (foreground == null ? 0 : foreground.hashCode()) ^ (background == null ? 0 : background.hashCode());
	}

	/**
	 * patternIndex, the two colours and the tile as an image, which the page repeats.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("patternIndex", patternIndex);
		if (foreground != null) {
			jo.put("foreground", ChartUtils.color2JS(foreground));
		}
		if (background != null) {
			jo.put("background", ChartUtils.color2JS(background));
		}
		ChartUtils.image2JS(jo, createTile());
		return jo;
	}

	public String getBackgroundType() {
		return "PatternBackground";
	}
}
