/*
 * Sends a version check with a fixed body and no arguments. CheckUpdateHandler collects the
 * returned code, the download URL and a description into public fields, which the caller reads
 * after parsing.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;

import org.xml.sax.SAXException;

public class CheckUpdateTask extends AbsSimpleTask {

	private CheckUpdateHandler handler = new CheckUpdateHandler();

	@Override
	public String getParamXml() {
		return "<i n='check_version' v='3.0'></i>";
	}

	@Override
	public String getLabel() {
		return "s";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	/**
	 * Reads the text of each closing tag through getBuffer and then hands the event to the base
	 * handler.
	 */
	public static class CheckUpdateHandler extends AbsTaskHandler {

		public int code = 0;

		public String dldUrl = "";

		public String desc = "";

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if ("code".equals(localName)) {
				try {
					// A code that is not numeric is swallowed, so code keeps its previous value,
					// which is 0 on a new handler.
					code = Integer.parseInt(getBuffer());
				} catch (Exception e) {
				}
			} else if ("download_url".equals(localName)) {
				dldUrl = getBuffer();
			} else if ("code2".equals(localName) || "code3".equals(localName)) {
				desc = getBuffer();
			}
			super.endElement(uri, localName, qName);
		}
	}
}
