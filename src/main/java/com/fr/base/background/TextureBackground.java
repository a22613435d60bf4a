package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.chart.core.ChartUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A texture: an image repeated over the area from the anchor rectangle of its TexturePaint.
 */
public class TextureBackground extends AbstractBackground {
	private static final long serialVersionUID = 1L;

	private transient TexturePaint texturePaint = null;

	public TextureBackground() {
	}

	public TexturePaint getTexturePaint() {
		return texturePaint;
	}

	public void setTexturePaint(TexturePaint texturePaint) {
		this.texturePaint = texturePaint;
	}

	/**
	 * Without a texture nothing is painted.
	 */
	public void paint(Graphics g, Shape s) {
		if (texturePaint == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint paint = g2d.getPaint();
		g2d.setPaint(texturePaint);
		g2d.fill(s);
		g2d.setPaint(paint);
	}

	public boolean equals(Object o) {
		if (!(o instanceof TextureBackground)) {
			return false;
		}
		TexturePaint other = ((TextureBackground) o).texturePaint;
		if (texturePaint == null || other == null) {
			return texturePaint == other;
		}
		return ComparatorUtils.equals(texturePaint.getAnchorRect(), other.getAnchorRect())
				&& ComparatorUtils.imageEquals(texturePaint.getImage(), other.getImage());
	}

	public int hashCode() {
		return texturePaint == null ? 0 : texturePaint.getAnchorRect().hashCode();
	}

	/**
	 * The anchor size ("width", "height") and the texture image; empty without a texture.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if (texturePaint != null) {
			Rectangle2D anchor = texturePaint.getAnchorRect();
			jo.put("width", anchor.getWidth());
			jo.put("height", anchor.getHeight());
			ChartUtils.image2JS(jo, texturePaint.getImage());
		}
		return jo;
	}

	public String getBackgroundType() {
		return "TextureBackground";
	}

	/**
	 * The texture travels as its image and its anchor rectangle after the default fields.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (texturePaint != null) {
			out.writeObject(new ImageSerializable(texturePaint.getImage()));
			out.writeObject(new Rectangle2D.Double(texturePaint.getAnchorRect().getX(), texturePaint.getAnchorRect().getY(),
					texturePaint.getAnchorRect().getWidth(), texturePaint.getAnchorRect().getHeight()));
		} else {
			out.writeObject(null);
		}
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		Object obj = in.readObject();
		if (obj != null) {
			BufferedImage image = toBufferedImage(((ImageSerializable) obj).getImage());
			Rectangle2D anchor = (Rectangle2D) in.readObject();
			texturePaint = new TexturePaint(image, anchor);
		}
	}

	private static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		return (BufferedImage) GraphHelper.createBufferedImageFromImage(image);
	}
}
