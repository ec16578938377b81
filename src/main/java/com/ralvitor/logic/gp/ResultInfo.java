/*
 * Result of leaving a message: both fields stay empty strings, not null, when the response omits
 * them.
 */
package com.ralvitor.logic.gp;

public class ResultInfo {
	public String desc = "";
	public String id = "";
}
