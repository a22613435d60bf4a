package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * An operation on two operands: arithmetic, joining text, or a comparison.
 */
public class BinaryExpression extends Expression {
	private String op;
	private Expression left;
	private Expression right;

	BinaryExpression(String op, Expression left, Expression right) {
		this.op = op;
		this.left = left;
		this.right = right;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		return Operators.binary(op, left.eval(calculator), right.eval(calculator));
	}

	protected Expression[] children() {
		return new Expression[]{left, right};
	}
}
