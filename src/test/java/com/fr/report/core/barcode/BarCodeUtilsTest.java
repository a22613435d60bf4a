package com.fr.report.core.barcode;

import com.fr.base.Style;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.*;

/**
 * Barcodes of cell values: made by type, drawn, and the errors of text a type can not encode.
 */
public class BarCodeUtilsTest {

	private static BarcodeAttr attr(int type) {
		BarcodeAttr attr = new BarcodeAttr();
		attr.setType(type);
		return attr;
	}

	/** The x positions of dark-to-light edges along the middle row, as a fingerprint of the bars. */
	private static String bars(BufferedImage img) {
		StringBuffer sb = new StringBuffer();
		int y = img.getHeight() / 2;
		boolean dark = false;
		for (int x = 0; x < img.getWidth(); x++) {
			boolean d = (img.getRGB(x, y) & 0xff) < 128;
			if (d != dark) {
				sb.append(x).append(',');
				dark = d;
			}
		}
		return sb.toString();
	}

	private static BufferedImage white(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	@Test
	public void makeAndDrawBarcodes() throws Exception {
		BarcodeImpl code128 = BarCodeUtils.getBarcodeImpl(attr(BarCodeUtils.CODE128), "Fig-42");
		assertTrue(code128.getWidth() > 20 && code128.getHeight() > 10);
		BufferedImage img = white(code128.getWidth() + 10, code128.getHeight() + 10);
		code128.draw(img.createGraphics(), 5, 5);
		String fig = bars(img);
		assertTrue(fig, fig.split(",").length > 20);

		// other text, other bars; no text draws the default text
		BarcodeImpl other = BarCodeUtils.getBarcodeImpl(attr(BarCodeUtils.CODE128), "Kiwi-17");
		img = white(other.getWidth() + 10, other.getHeight() + 10);
		other.draw(img.createGraphics(), 5, 5);
		assertFalse(fig.equals(bars(img)));
		assertEquals(BarCodeUtils.getBarcodeImpl(null, "0123456789").getWidth(), BarCodeUtils.getBarcodeImpl(null, null).getWidth());

		// wider bars make a wider code
		BarcodeAttr wide = attr(BarCodeUtils.CODE128);
		wide.setBarWidth(3);
		assertTrue(BarCodeUtils.getBarcodeImpl(wide, "Fig-42").getWidth() > code128.getWidth());

		// text a type can not encode
		try {
			BarCodeUtils.getBarcodeImpl(attr(BarCodeUtils.EAN13), "not digits");
			fail("EAN13 of letters");
		} catch (BarcodeException e) {
			assertNotNull(e.getMessage());
		}

		// the cell painter falls back to the default code for such text
		BufferedImage cell = white(300, 80);
		new BarcodePresent.BarcodePainter("not digits", attr(BarCodeUtils.EAN13)).paint(cell.createGraphics(), 300, 80, Style.DEFAULT_STYLE);
		BufferedImage fallback = white(300, 80);
		new BarcodePresent.BarcodePainter(null, new BarcodeAttr()).paint(fallback.createGraphics(), 300, 80, Style.DEFAULT_STYLE);
		assertTrue(bars(cell).length() > 0);
		assertEquals(bars(fallback), bars(cell));
	}
}
