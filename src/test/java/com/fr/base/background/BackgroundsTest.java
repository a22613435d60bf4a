package com.fr.base.background;

import com.fr.base.core.json.JSONObject;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import static org.junit.Assert.*;

/**
 * Every background paints its area and gives its JSON for the page. (Their XML round trip
 * through BaseXMLUtils is in com.fr.base.xml.XMLableReaderTest.)
 */
public class BackgroundsTest {
	private static BufferedImage paint(Background background, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(Color.gray);
		background.paint(g, new Rectangle(0, 0, width, height));
		// the caller's paint is put back
		assertEquals(Color.gray, g.getPaint());
		g.dispose();
		return image;
	}

	private static BufferedImage src(JSONObject jo) throws Exception {
		String src = jo.getString("src");
		assertTrue(src.startsWith("data:image/png;base64,"));
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(src.substring(22))));
	}

	@Test
	public void paintAndJSON() throws Exception {
		ColorBackground color = ColorBackground.getInstance(Color.red);
		assertSame(color, ColorBackground.getInstance(new Color(255, 0, 0)));
		assertEquals(Color.red.getRGB(), paint(color, 4, 4).getRGB(3, 3));
		assertEquals("rgb(255,0,0)", color.toJSONObject().getString("color"));
		assertEquals("ColorBackground", color.getBackgroundType());

		GradientBackground gradient = new GradientBackground(Color.red, Color.blue, GradientBackground.LEFT2RIGHT);
		gradient.setUseCell(true);
		BufferedImage image = paint(gradient, 100, 4);
		assertEquals(255, new Color(image.getRGB(0, 2)).getRed(), 5);
		assertEquals(255, new Color(image.getRGB(99, 2)).getBlue(), 5);
		gradient.setDirection(GradientBackground.TOP2BOTTOM);
		image = paint(gradient, 4, 100);
		assertEquals(255, new Color(image.getRGB(2, 99)).getBlue(), 5);
		JSONObject jo = gradient.toJSONObject();
		assertEquals(1, jo.getInt("direction"));
		assertEquals("rgb(0,0,255)", jo.getString("endColor"));
		assertTrue(jo.getBoolean("useCell"));

		PatternBackground pattern = new PatternBackground();
		pattern.setPatternIndex(6); // horizontal lines
		pattern.setForeground(Color.green);
		pattern.setBackground(Color.white);
		image = paint(pattern, 16, 16);
		assertEquals(Color.green.getRGB(), image.getRGB(5, 8));
		assertEquals(Color.white.getRGB(), image.getRGB(5, 9));
		jo = pattern.toJSONObject();
		assertEquals(6, jo.getInt("patternIndex"));
		assertEquals("rgb(0,255,0)", jo.getString("foreground"));
		BufferedImage tile = src(jo);
		assertEquals(8, tile.getWidth());
		assertEquals(Color.green.getRGB(), tile.getRGB(3, 2));
		assertEquals(Color.white.getRGB(), tile.getRGB(3, 3));

		BufferedImage checker = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		checker.setRGB(0, 0, Color.black.getRGB());
		checker.setRGB(1, 0, Color.yellow.getRGB());
		TextureBackground texture = new TextureBackground();
		assertEquals(0, paint(texture, 4, 4).getRGB(1, 1)); // nothing without a texture
		texture.setTexturePaint(new TexturePaint(checker, new Rectangle(0, 0, 2, 1)));
		image = paint(texture, 6, 2);
		assertEquals(Color.black.getRGB(), image.getRGB(4, 1));
		assertEquals(Color.yellow.getRGB(), image.getRGB(5, 1));
		jo = texture.toJSONObject();
		assertEquals(2, jo.getInt("width"));
		assertEquals(Color.yellow.getRGB(), src(jo).getRGB(1, 0));

		ImageBackground picture = new ImageBackground(checker);
		image = paint(picture, 6, 2);
		assertEquals(Color.yellow.getRGB(), image.getRGB(3, 1)); // layout 0: tiled
		jo = picture.toJSONObject();
		assertEquals(2, jo.getInt("imgWidth"));
		assertEquals(0, jo.getInt("layout"));
		assertEquals(Color.black.getRGB(), src(jo).getRGB(0, 0));

		// interval colour: from the bottom, bands of 20 filled and left in turn
		IntervalColorBackground interval = new IntervalColorBackground(Color.orange, 2);
		interval.setIntervalLength(20);
		image = paint(interval, 4, 50);
		assertEquals(Color.orange.getRGB(), image.getRGB(1, 45));
		assertEquals(0, image.getRGB(1, 25));
		assertEquals(Color.orange.getRGB(), image.getRGB(1, 5));
		interval.setPosition(1);
		image = paint(interval, 50, 4);
		assertEquals(Color.orange.getRGB(), image.getRGB(5, 1));
		assertEquals(0, image.getRGB(25, 1));
		assertEquals(Color.orange.getRGB(), image.getRGB(45, 1));
	}

	@Test(timeout = 10000)
	public void intervalColorWithoutLengthPaintsNothing() {
		// the interval length is 0 until set: painting gives up at once instead of looping
		assertEquals(0, paint(new IntervalColorBackground(Color.orange, 2), 4, 50).getRGB(1, 45));
		assertEquals(0, paint(new IntervalColorBackground(Color.orange, 1), 50, 4).getRGB(45, 1));
	}

	@Test
	public void imageBackgroundWithoutImageSerializes() throws Exception {
		ImageBackground empty = new ImageBackground(null, 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(empty);
		out.writeObject("next");
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ImageBackground read = (ImageBackground) in.readObject();
		assertNull(read.getImage());
		assertEquals(2, read.getLayout());
		assertEquals("next", in.readObject());
	}
}
