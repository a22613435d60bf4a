package com.fr.report.script;

/**
 * Answers "$$$", the current value (of the cell being worked on).
 */
public class CurrentValueNameSpace extends AbstractNameSpace {
	private Object value;

	public CurrentValueNameSpace(Object value) {
		this.value = value;
	}

	public Object getVariable(Object key, Calculator calculator) {
		if ("$$$".equals(key)) {
			return value;
		}
		return null;
	}
}
