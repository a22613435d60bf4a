package com.fr.base.core.json;

/**
 * A script function written into JSON as it is: function(arg1,arg2){body}.
 */
public class JSONFunction implements JSONString {

	private String[] args;
	private String body;

	public JSONFunction(String[] args, String body) {
		this.args = args == null ? new String[0] : args;
		this.body = body;
	}

	public String toJSONString() {
		StringBuffer sb = new StringBuffer("function(");
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(args[i]);
		}
		sb.append("){");
		if (body != null) {
			sb.append(body);
		}
		sb.append('}');
		return sb.toString();
	}

	public String toString() {
		return toJSONString();
	}
}
