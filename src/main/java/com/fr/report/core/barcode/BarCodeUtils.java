package com.fr.report.core.barcode;

import com.fr.report.cellElement.BarcodeAttr;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;

/**
 * Makes the barcode of a text according to a cell's barcode attributes.
 */
public class BarCodeUtils {
	public static final int CODE39 = 0;
	public static final int CODE39_EXTENDED = 1;
	public static final int CODE128 = 2;
	public static final int CODE128A = 3;
	public static final int CODE128B = 4;
	public static final int CODE128C = 5;
	public static final int CODABAR = 6;
	public static final int EAN13 = 7;
	public static final int UPCA = 8;
	public static final int INT2OF5 = 9;
	public static final int STD2OF5 = 10;
	public static final int EAN128 = 11;
	public static final int PDF417 = 12;
	public static final int POSTNET = 13;
	public static final int BOOKLAND = 14;

	/**
	 * The text drawn when there is no text to encode.
	 */
	private static final String DEFAULT_TEXT = "0123456789";

	private BarCodeUtils() {
	}

	public static BarcodeImpl getBarcodeImpl(BarcodeAttr attr, String text) throws BarcodeException {
		if (attr == null) {
			attr = new BarcodeAttr();
		}
		if (text == null || text.length() == 0) {
			text = DEFAULT_TEXT;
		}
		Barcode barcode;
		try {
			barcode = createBarcode(attr.getType(), text);
		} catch (net.sourceforge.barbecue.BarcodeException e) {
			throw new BarcodeException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new BarcodeException("Invalid barcode text: " + text, e);
		}
		if (attr.getBarWidth() > 0) {
			barcode.setBarWidth(attr.getBarWidth());
		}
		if (attr.getBarHeight() > 0) {
			barcode.setBarHeight(attr.getBarHeight());
		}
		barcode.setDrawingText(attr.isDrawingText());
		return new BarcodeImpl(barcode);
	}

	private static Barcode createBarcode(int type, String text) throws net.sourceforge.barbecue.BarcodeException {
		switch (type) {
			case CODE39_EXTENDED:
				return BarcodeFactory.createCode39(text, true);
			case CODE128:
				return BarcodeFactory.createCode128(text);
			case CODE128A:
				return BarcodeFactory.createCode128A(text);
			case CODE128B:
				return BarcodeFactory.createCode128B(text);
			case CODE128C:
				return BarcodeFactory.createCode128C(text);
			case CODABAR:
				return BarcodeFactory.createCodabar(text);
			case EAN13:
				return BarcodeFactory.createEAN13(text);
			case UPCA:
				return BarcodeFactory.createUPCA(text);
			case INT2OF5:
				return BarcodeFactory.createInt2of5(text);
			case STD2OF5:
				return BarcodeFactory.createStd2of5(text);
			case EAN128:
				return BarcodeFactory.createEAN128(text);
			case PDF417:
				return BarcodeFactory.createPDF417(text);
			case POSTNET:
				return BarcodeFactory.createPostNet(text);
			case BOOKLAND:
				return BarcodeFactory.createBookland(text);
			case CODE39:
			default:
				return BarcodeFactory.createCode39(text, false);
		}
	}
}
