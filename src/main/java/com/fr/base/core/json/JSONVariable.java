package com.fr.base.core.json;

/**
 * A name written into JSON as it is, not as a string, so the script reading the JSON gets the
 * variable of that name: {"target": name}.
 */
public class JSONVariable implements JSONString {

	private String name;

	public JSONVariable(String name) {
		this.name = name;
	}

	public String toJSONString() {
		return name;
	}

	public String toString() {
		return name;
	}
}
