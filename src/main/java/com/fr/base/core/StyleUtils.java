package com.fr.base.core;

import java.awt.Font;

import com.fr.base.FRFont;
import com.fr.base.Style;

/**
 * Derivations of a Style's font. Styles are immutable: each call gives a new Style.
 */
public class StyleUtils {

	private StyleUtils() {
	}

	/**
	 * The style with its font at the given size.
	 */
	public static Style setReportFontSize(Style style, int size) {
		FRFont font = style.getFRFont();
		return style.deriveFRFont(font.applySize(size));
	}

	/**
	 * The style with its font made bold, everything else of the font kept.
	 */
	public static Style boldReportFont(Style style) {
		FRFont font = style.getFRFont();
		FRFont bold = FRFont.getInstance(font.getName(), font.getStyle() | Font.BOLD, font.getSize(), font.getForeground())
				.applyUnderline(font.getUnderline())
				.applyStrikethrough(font.isStrikethrough())
				.applyShadow(font.isShadow())
				.applySuperscript(font.isSuperscript())
				.applySubscript(font.isSubscript());
		return style.deriveFRFont(bold);
	}
}
