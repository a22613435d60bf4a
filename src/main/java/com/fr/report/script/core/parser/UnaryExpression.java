package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * -x, +x or !x.
 */
public class UnaryExpression extends Expression {
	private String op;
	private Expression operand;

	UnaryExpression(String op, Expression operand) {
		this.op = op;
		this.operand = operand;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		return Operators.unary(op, operand.eval(calculator));
	}

	protected Expression[] children() {
		return new Expression[]{operand};
	}
}
