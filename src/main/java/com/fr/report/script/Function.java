package com.fr.report.script;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A formula function. A new instance is made for each call; the calculator is set on it before
 * run is called.
 */
public interface Function {
	Type MATH = new Type("MATH");
	Type TEXT = new Type("TEXT");
	Type DATETIME = new Type("DATETIME");
	Type LOGIC = new Type("LOGIC");
	Type ARRAY = new Type("ARRAY");
	Type REPORT = new Type("REPORT");
	Type OTHER = new Type("OTHER");

	/**
	 * Runs the function on its arguments and gives its value.
	 */
	Object run(Object[] args);

	/**
	 * The category the function belongs to.
	 */
	Type getType();

	/**
	 * Help text in Chinese.
	 */
	String getCN();

	/**
	 * Help text in English.
	 */
	String getEN();

	void setCalculator(Calculator calculator);

	Calculator getCalculator();

	/**
	 * Category of a function.
	 */
	final class Type implements Serializable {
		private static final long serialVersionUID = 5034180396652731215L;

		private String name;

		private Type(String name) {
			this.name = name;
		}

		private Object readResolve() throws ObjectStreamException {
			Type[] all = {MATH, TEXT, DATETIME, LOGIC, ARRAY, REPORT, OTHER};
			for (int i = 0; i < all.length; i++) {
				if (all[i].name.equals(this.name)) {
					return all[i];
				}
			}
			return OTHER;
		}

		public String toString() {
			return name;
		}
	}
}
