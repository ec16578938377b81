/*
 * Abstract SAX DefaultHandler whose subclasses return their parsed result as type T from
 * getParseredData.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.helpers.DefaultHandler;

public abstract class AbsHandler<T> extends DefaultHandler {

	public abstract T getParseredData();
	
}
