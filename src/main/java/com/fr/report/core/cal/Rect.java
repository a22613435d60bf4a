package com.fr.report.core.cal;

/**
 * An area of cells with inclusive bounds: columns left to right, rows top to bottom.
 */
public class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Enlarges this area in place so that it also covers the other one.
	 */
	public Rect union(Rect other) {
		if (other != null) {
			this.left = Math.min(this.left, other.left);
			this.top = Math.min(this.top, other.top);
			this.right = Math.max(this.right, other.right);
			this.bottom = Math.max(this.bottom, other.bottom);
		}
		return this;
	}

	public boolean contains(int column, int row) {
		return column >= left && column <= right && row >= top && row <= bottom;
	}

	public String toString() {
		return "[" + left + "," + top + "," + right + "," + bottom + "]";
	}
}
