/*
 * Returns null from getParseredData and overrides no parsing callback.
 */
package com.ralvitor.http.parsers;

public class GetSystimeParser extends AbsHandler<String> {

	@Override
	public String getParseredData() {
		return null;
	}

}
