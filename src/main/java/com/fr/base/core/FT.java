package com.fr.base.core;

import java.io.Serializable;

/**
 * A range of indexes, from (inclusive) to (exclusive).
 */
public class FT implements Serializable {

	public int from;
	public int to;

	public FT(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public boolean equals(Object obj) {
		return obj instanceof FT && ((FT) obj).from == from && ((FT) obj).to == to;
	}

	public int hashCode() {
		return from * 31 + to;
	}

	public String toString() {
		return "[" + from + "," + to + ")";
	}
}
