package com.fr.report.script;

import com.fr.report.parameter.Parameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers parameters from a map of name to value. A name is looked up as written, then without
 * its leading "$", first with its own letter case and then ignoring case, so $name, name and
 * NAME all find the parameter "name".
 */
public class ParameterMapNameSpace extends AbstractNameSpace {
	private Map map;

	private ParameterMapNameSpace(Map map) {
		this.map = map == null ? new HashMap() : map;
	}

	/**
	 * A null map gives a name space that answers nothing.
	 */
	public static ParameterMapNameSpace create(Map map) {
		return new ParameterMapNameSpace(map);
	}

	/**
	 * Binds each parameter's value under its name.
	 */
	public static ParameterMapNameSpace create(Parameter[] parameters) {
		Map map = new HashMap();
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				if (parameters[i] != null) {
					map.put(parameters[i].getName(), parameters[i].getValue());
				}
			}
		}
		return new ParameterMapNameSpace(map);
	}

	public Object getVariable(Object key, Calculator calculator) {
		if (!(key instanceof String)) {
			return null;
		}
		String name = (String) key;
		if (map.containsKey(name)) {
			return map.get(name);
		}
		if (name.startsWith("$")) {
			name = name.substring(1);
			if (map.containsKey(name)) {
				return map.get(name);
			}
		}
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getKey() instanceof String && name.equalsIgnoreCase((String) entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}
}
