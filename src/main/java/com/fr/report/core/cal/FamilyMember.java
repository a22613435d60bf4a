package com.fr.report.core.cal;

import com.fr.report.CellElement;

import java.util.List;

/**
 * A template cell in the expansion tree: its left and up parents and the cells that take it as
 * a parent.
 */
public class FamilyMember {
	public CellElement current;
	public FamilyMember leftParent;
	public FamilyMember upParent;
	public List sons;

	public FamilyMember(CellElement current, FamilyMember leftParent, FamilyMember upParent) {
		this.current = current;
		this.leftParent = leftParent;
		this.upParent = upParent;
	}

	public String toString() {
		return current == null ? "null" : current.toString();
	}
}
