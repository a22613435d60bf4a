package com.fr.report.web;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * 工具栏的位置: 嵌在报表上方或下方(Embed), 或浮在页面上(Float, 离各边的距离, 负数表示不限定).
 */
public abstract class Location implements Cloneable, Serializable {
	public static final String XML_TAG = "Location";
	public static final int TOP = 1;
	public static final int BOTTOM = 2;

	public static Location createEmbedLocation(int position) {
		return new Embed(position);
	}

	public static Location createTopEmbedLocation() {
		return new Embed(TOP);
	}

	public static Location createBottomEmbedLocation() {
		return new Embed(BOTTOM);
	}

	public static Location createFloatLocation(int top, int bottom, int left, int right) {
		return new Float(top, bottom, left, right);
	}

	/**
	 * 写出位置; 为null时不写.
	 */
	public static void writeXML(Location location, XMLPrintWriter writer) {
		if (location == null) {
			return;
		}
		writer.startTAG(XML_TAG);
		location.writeAttrs(writer);
		writer.end();
	}

	/**
	 * 从Location节点读出位置.
	 */
	public static Location readXML(XMLableReader reader) {
		if ("float".equals(reader.getAttr("type"))) {
			return new Float(intAttr(reader, "top"), intAttr(reader, "bottom"), intAttr(reader, "left"), intAttr(reader, "right"));
		}
		String position = reader.getAttr("position");
		return new Embed(position == null ? TOP : intAttr(reader, "position"));
	}

	private static int intAttr(XMLableReader reader, String name) {
		String value = reader.getAttr(name);
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	protected abstract void writeAttrs(XMLPrintWriter writer);

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 嵌在报表上方(TOP)或下方(BOTTOM).
	 */
	public static class Embed extends Location {
		private int position;

		public Embed(int position) {
			this.position = position;
		}

		public int getPosition() {
			return this.position;
		}

		protected void writeAttrs(XMLPrintWriter writer) {
			writer.attr("type", "embed").attr("position", this.position);
		}

		public boolean equals(Object o) {
			return o instanceof Embed && ((Embed) o).position == this.position;
		}

		public int hashCode() {
			return this.position;
		}
	}

	/**
	 * 浮在页面上.
	 */
	public static class Float extends Location {
		private int top;
		private int bottom;
		private int left;
		private int right;

		public Float(int top, int bottom, int left, int right) {
			this.top = top;
			this.bottom = bottom;
			this.left = left;
			this.right = right;
		}

		public int getTop() {
			return this.top;
		}

		public int getBottom() {
			return this.bottom;
		}

		public int getLeft() {
			return this.left;
		}

		public int getRight() {
			return this.right;
		}

		protected void writeAttrs(XMLPrintWriter writer) {
			writer.attr("type", "float").attr("top", this.top).attr("bottom", this.bottom)
					.attr("left", this.left).attr("right", this.right);
		}

		public boolean equals(Object o) {
			if (!(o instanceof Float)) {
				return false;
			}
			Float other = (Float) o;
			return other.top == this.top && other.bottom == this.bottom && other.left == this.left && other.right == this.right;
		}

		public int hashCode() {
			return ((this.top * 31 + this.bottom) * 31 + this.left) * 31 + this.right;
		}
	}
}
