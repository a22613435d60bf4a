package com.fr.report.script.core.parser;

import com.fr.base.FRContext;
import com.fr.report.script.Calculator;
import com.fr.report.script.DelayedFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.logging.Level;

/**
 * A call NAME(arg, ...). The function is looked up by the calculator for every call; an unknown
 * name gives Primitive.ERROR_NAME. A DelayedFunction gets the value of its first argument and
 * the other arguments unevaluated.
 */
public class FunctionCall extends Expression {
	private String name;
	private Expression[] args;

	FunctionCall(String name, Expression[] args) {
		this.name = name;
		this.args = args;
	}

	public String getName() {
		return name;
	}

	public Object eval(Calculator calculator) throws UtilEvalError {
		Function function = calculator.resolveMethod(name);
		if (function == null) {
			FRContext.getLogger().log(Level.WARNING, "Unknown function: " + name);
			return Primitive.ERROR_NAME;
		}
		function.setCalculator(calculator);

		Object[] values = new Object[args.length];
		boolean delayed = function instanceof DelayedFunction;
		for (int i = 0; i < args.length; i++) {
			values[i] = (delayed && i > 0) ? (Object) args[i] : args[i].eval(calculator);
		}

		try {
			return function.run(values);
		} catch (RuntimeException e) {
			throw new UtilEvalError("Error in function " + name + ": " + e.getMessage(), e);
		}
	}

	protected Expression[] children() {
		return args;
	}
}
