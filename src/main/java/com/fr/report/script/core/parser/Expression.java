package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * A parsed formula, or one node of it. Nodes remember where they stand in the formula text
 * (start inclusive, end exclusive), so a formula can be rewritten without losing its layout.
 * A parsed tree is never changed after parsing, so it may be shared.
 */
public abstract class Expression {
	private int start;
	private int end;

	/**
	 * Evaluates this expression with the calculator's variables, functions and cells.
	 */
	public abstract Object eval(Calculator calculator) throws UtilEvalError;

	/**
	 * Adds this node and then all nodes below it, left to right, to the list.
	 */
	public void collect(List nodes) {
		nodes.add(this);
		Expression[] children = this.children();
		for (int i = 0; i < children.length; i++) {
			children[i].collect(nodes);
		}
	}

	protected Expression[] children() {
		return new Expression[0];
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	void setSpan(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
