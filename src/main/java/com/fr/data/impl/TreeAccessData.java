package com.fr.data.impl;

import java.io.Serializable;

/**
 * 树形数据的一行: 本行的标记, 父标记, 本行的值和父行. 从根到本行的值依次是扩展列FR_GEN_0, FR_GEN_1...的值.
 */
public class TreeAccessData implements Serializable {
	private String[] mark;
	private String[] parentmark;
	private Object data;
	private TreeAccessData parentData;

	public TreeAccessData(String[] mark, String[] parentmark, Object data) {
		this.mark = mark;
		this.parentmark = parentmark;
		this.data = data;
	}

	public String[] getMark() {
		return mark;
	}

	public String[] getParentmark() {
		return parentmark;
	}

	public Object getData() {
		return data;
	}

	public TreeAccessData getParentData() {
		return parentData;
	}

	public void setParentData(TreeAccessData parentData) {
		this.parentData = parentData;
	}

	/**
	 * 从本行到根的层数(本行算一层). 父子关系成环时在环上止住.
	 */
	public int extendLength() {
		int length = 1;
		TreeAccessData p = this.parentData;
		while (p != null && p != this && length <= MAX_DEPTH) {
			length++;
			p = p.parentData;
		}
		return length;
	}

	/**
	 * 从根数起第i层的值, 第0层是根; 本行没有那么多层时返回null
	 */
	public Object getData(int i) {
		int length = extendLength();
		if (i < 0 || i >= length) {
			return null;
		}
		TreeAccessData p = this;
		for (int k = length - 1; k > i; k--) {
			p = p.parentData;
		}
		return p.data;
	}

	private static final int MAX_DEPTH = 10000;
}
