package com.fr.base;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.ChartUtils;

import java.awt.Color;
import java.awt.Font;

/**
 * A java.awt.Font with the text attributes a cell needs: foreground colour, underline line
 * style (0 is none), strikethrough, shadow, superscript and subscript. Instances are
 * immutable; each apply method returns a new font.
 */
public class FRFont extends Font implements Cloneable {
	private static final long serialVersionUID = 1L;

	private Color foreground = Color.black;
	private int underline = 0;
	private boolean isStrikethrough = false;
	private boolean isShadow = false;
	private boolean isSuperscript = false;
	private boolean isSubscript = false;

	private FRFont(String name, int style, int size, Color foreground, int underline,
			boolean isStrikethrough, boolean isShadow, boolean isSuperscript, boolean isSubscript) {
		super(name, style, size);
		this.foreground = foreground;
		this.underline = underline;
		this.isStrikethrough = isStrikethrough;
		this.isShadow = isShadow;
		this.isSuperscript = isSuperscript;
		this.isSubscript = isSubscript;
	}

	/**
	 * @return the default cell font.
	 */
	public static FRFont getInstance() {
		return getInstance("SimSun", Font.PLAIN, 12);
	}

	public static FRFont getInstance(String name, int style, int size) {
		return getInstance(name, style, size, Color.black);
	}

	public static FRFont getInstance(String name, int style, int size, Color foreground) {
		return new FRFont(name, style, size, foreground, 0, false, false, false, false);
	}


	public Color getForeground() {
		return foreground;
	}

	public int getUnderline() {
		return underline;
	}

	public boolean isStrikethrough() {
		return isStrikethrough;
	}

	public boolean isShadow() {
		return isShadow;
	}

	public boolean isSuperscript() {
		return isSuperscript;
	}

	public boolean isSubscript() {
		return isSubscript;
	}


	public FRFont applySize(int size) {
		return new FRFont(getName(), getStyle(), size, foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
	}

	public FRFont applyForeground(Color foreground) {
		return new FRFont(getName(), getStyle(), getSize(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
	}

	public FRFont applyUnderline(int underline) {
		return new FRFont(getName(), getStyle(), getSize(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
	}

	public FRFont applyStrikethrough(boolean isStrikethrough) {
		return new FRFont(getName(), getStyle(), getSize(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
	}

	public FRFont applyShadow(boolean isShadow) {
		return new FRFont(getName(), getStyle(), getSize(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
	}

	public FRFont applySuperscript(boolean isSuperscript) {
		return new FRFont(getName(), getStyle(), getSize(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
	}

	public FRFont applySubscript(boolean isSubscript) {
		return new FRFont(getName(), getStyle(), getSize(), foreground, underline, isStrikethrough, isShadow, isSuperscript, isSubscript);
	}

	/**
	 * The font for the page scripts, keyed like its XML attributes; the foreground is a CSS
	 * colour.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("name", getName());
		jo.put("style", getStyle());
		jo.put("size", getSize());
		if (foreground != null) {
			jo.put("foreground", ChartUtils.color2JS(foreground));
		}
		jo.put("underline", underline);
		jo.put("isStrikethrough", isStrikethrough);
		jo.put("isShadow", isShadow);
		jo.put("isSuperscript", isSuperscript);
		jo.put("isSubscript", isSubscript);
		return jo;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FRFont) || !super.equals(obj)) {
			return false;
		}
		FRFont other = (FRFont) obj;
		return ComparatorUtils.equals(this.foreground, other.foreground)
				&& this.underline == other.underline
				&& this.isStrikethrough == other.isStrikethrough
				&& this.isShadow == other.isShadow
				&& this.isSuperscript == other.isSuperscript
				&& this.isSubscript == other.isSubscript;
	}

	public int hashCode() {
		return super.hashCode() ^ (foreground == null ? 0 : foreground.hashCode()) ^ underline;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return "FRFont[name=" + getName() + ",style=" + getStyle() + ",size=" + getSize()
				+ ",foreground=" + foreground + ",underline=" + underline + "]";
	}
}
