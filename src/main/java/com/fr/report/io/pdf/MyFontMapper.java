package com.fr.report.io.pdf;

import com.fr.base.FRContext;
import com.fr.third.com.lowagie.text.pdf.BaseFont;
import com.fr.third.com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Font;
import java.io.File;
import java.util.logging.Level;

/**
 * Maps AWT fonts to PDF fonts by the font files found in the folders inserted, writing TrueType
 * fonts with Unicode (Identity-H) encoding. A font that is not found, or that cannot show Chinese
 * text, is replaced by the default font: {@link #defaultFont} when set, else a CJK TrueType
 * font of the system (found by path).
 */
public class MyFontMapper extends DefaultFontMapper {

	/**
	 * The font for text no other font can show; set by the exporters for Asian locales.
	 */
	public static BaseFont defaultFont = null;

	// CJK font files of common systems, tried in order ("file,n" is the n-th font of a collection).
	private static final String[] SYSTEM_CJK_FONTS = {
			"/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc,0",
			"/usr/share/fonts/truetype/wqy/wqy-microhei.ttc,0",
			"/usr/share/fonts/truetype/arphic/uming.ttc,0",
			"/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc,2",
			"/usr/share/fonts/opentype/noto/NotoSerifCJK-Regular.ttc,2",
			"C:\\Windows\\Fonts\\simsun.ttc,0",
			"C:\\WINNT\\Fonts\\simsun.ttc,0",
			"/System/Library/Fonts/STHeiti Light.ttc,0"
	};

	// a character of Chinese text, to test whether a font can show it
	private static final char CJK_SAMPLE = '\u4e2d';

	private static BaseFont systemCJKFont = null;
	private static boolean systemCJKFontSearched = false;

	public BaseFont awtToPdf(Font font) {
		BaseFont baseFont = null;
		BaseFontParameters p = findParameters(font);
		if (p != null) {
			String fileName = p.fontName.toLowerCase();
			boolean trueType = fileName.endsWith(".ttf") || fileName.endsWith(".otf") || fileName.indexOf(".ttc,") != -1;
			try {
				baseFont = BaseFont.createFont(p.fontName, trueType ? BaseFont.IDENTITY_H : p.encoding,
						p.embedded, p.cached, p.ttfAfm, p.pfb);
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, "Cannot load the font " + p.fontName, e);
			}
		}

		if (baseFont != null && baseFont.charExists(CJK_SAMPLE)) {
			return baseFont;
		}
		BaseFont cjkFont = getCJKFont();
		if (cjkFont != null) {
			return cjkFont;
		}
		return baseFont != null ? baseFont : super.awtToPdf(font);
	}

	private BaseFontParameters findParameters(Font font) {
		if (font == null) {
			return null;
		}
		BaseFontParameters p = getBaseFontParameters(font.getFontName());
		if (p == null) {
			p = getBaseFontParameters(font.getName());
		}
		if (p == null) {
			p = getBaseFontParameters(font.getFamily());
		}
		return p;
	}

	private static BaseFont getCJKFont() {
		if (defaultFont != null) {
			return defaultFont;
		}
		synchronized (MyFontMapper.class) {
			if (!systemCJKFontSearched) {
				systemCJKFontSearched = true;
				for (int i = 0; i < SYSTEM_CJK_FONTS.length && systemCJKFont == null; i++) {
					String path = SYSTEM_CJK_FONTS[i];
					int comma = path.lastIndexOf(',');
					if (!new File(comma == -1 ? path : path.substring(0, comma)).isFile()) {
						continue;
					}
					try {
						systemCJKFont = BaseFont.createFont(path, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING, "Cannot load the font " + path, e);
					}
				}
			}
			return systemCJKFont;
		}
	}
}
