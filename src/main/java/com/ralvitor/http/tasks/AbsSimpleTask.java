/*
 * Base for tasks whose request is a format template filled with positional arguments. setParams
 * stores the array, and getSubUrl passes getParamXml() and those arguments to String.format after
 * XML-escaping each String argument.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;

public abstract class AbsSimpleTask implements IHttpTask<Object[]> {

	protected Object[] args = new Object[0];

	@Override
	public void setParams(Object[] args) {
		this.args = args;
	}

	@Override
	public String getSubUrl() {
		return subUrl(getParamXml(), args);
	}

	/**
	 * Returns an empty string when either the template or the arguments are null.
	 */
	private String subUrl(String paramXml, Object[] args) {
		return (paramXml != null && args != null) ? String.format(paramXml,
				escapeArgs(args)) : "";
	}

	private static Object[] escapeArgs(Object[] args) {
		Object[] escaped = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			escaped[i] = (args[i] instanceof String) ? escapeXml((String) args[i])
					: args[i];
		}
		return escaped;
	}

	/**
	 * The ampersand is replaced first so that the entities added afterwards are not escaped again;
	 * for example, "a<b&c" becomes "a&lt;b&amp;c".
	 */
	static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public abstract String getParamXml();
}
