package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * The address form of a cell reference, written &A1: the name spaces answer it with the position
 * (1-based) of the current value within the cell's expansion.
 */
public class CRAddress extends Expression {
	private ColumnRowLiteral target;

	public CRAddress(ColumnRowLiteral target) {
		this.target = target;
	}

	public ColumnRowLiteral getTarget() {
		return target;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		return calculator.resolveVariable(this);
	}

	public boolean equals(Object o) {
		return o instanceof CRAddress && target.equals(((CRAddress) o).target);
	}

	public int hashCode() {
		return target.hashCode() + 7;
	}

	public String toString() {
		return "&" + target.toString();
	}
}
