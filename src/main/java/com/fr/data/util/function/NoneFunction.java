package com.fr.data.util.function;

/**
 * No summary: the result is the first value given.
 */
public class NoneFunction implements DataFunction {

	private static final long serialVersionUID = -3745420585063451530L;

	private Object result = null;

	private boolean hasData = false;

	public NoneFunction() {
	}

	public void addData(Object obj) {
		if (!hasData) {
			this.result = obj;
			this.hasData = true;
		}
	}

	public Object getResult() {
		return this.result;
	}

	public void reset() {
		this.result = null;
		this.hasData = false;
	}

	/**
	 * The formula function of no summary: the value itself.
	 */
	public String getFormula() {
		return "";
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		return obj instanceof NoneFunction;
	}

	public int hashCode() {
		return NoneFunction.class.hashCode();
	}
}
