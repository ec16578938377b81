/*
 * Requests the insurance type names for one merchant: setParams stores the poi id and getSubUrl
 * puts it in poi_id. An inner parser collects the text of each type element into a list of
 * strings.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.SAXException;

/**
 * 商家可投保的险种名称
 */
public class InsuranceTypesTask implements IHttpTask<String> {

	private String poi;

	@Override
	public String getLabel() {
		return "insurance_types_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// Call setParams first; a null poi is concatenated as "null".
		return "<i n='insurance_types' v='3.0'><poi_id>" + poi + "</poi_id></i>";
	}

	@Override
	public void setParams(String params) {
		poi = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	/**
	 * Works on the sb buffer and list result inherited from AbsListHandler.
	 */
	private class MyParser extends AbsListHandler<String> {

		public void characters(char[] ch, int start, int length) throws SAXException {
			sb.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if ("type".equals(localName)) {
				// Each type element adds one trimmed string, in document order; other elements add
				// nothing.
				list.add(sb.toString().trim());
			}
			// Cleared after every end tag, so wrapper text does not merge into the next type.
			sb.setLength(0);
		}
	}
}
