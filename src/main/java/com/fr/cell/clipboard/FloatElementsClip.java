package com.fr.cell.clipboard;

import com.fr.report.FloatElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Copied floating elements; their columns and rows are relative to the top-left one's cell.
 */
public class FloatElementsClip implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private List floatElementList;

	public FloatElementsClip(List floatElementList) {
		this.floatElementList = floatElementList == null ? new ArrayList() : new ArrayList(floatElementList);
	}

	public int getFloatElementCount() {
		return floatElementList.size();
	}

	public FloatElement getFloatElement(int index) {
		return (FloatElement) floatElementList.get(index);
	}

	/**
	 * A deep copy: the elements are cloned too, and each clone gets a new name of its own, so that
	 * pasting a clip (a clone of it) never adds an element whose name is already used.
	 */
	public Object clone() throws CloneNotSupportedException {
		FloatElementsClip cloned = (FloatElementsClip) super.clone();
		cloned.floatElementList = new ArrayList();
		for (int i = 0; i < floatElementList.size(); i++) {
			FloatElement fe = (FloatElement) ((FloatElement) floatElementList.get(i)).clone();
			fe.setName(UUID.randomUUID().toString());
			cloned.floatElementList.add(fe);
		}
		return cloned;
	}
}
