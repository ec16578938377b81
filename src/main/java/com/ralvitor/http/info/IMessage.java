/*
 * Common read access to a message's time, text, name and id.
 */
package com.ralvitor.http.info;

public interface IMessage {

	public String getDatetime();

	public String getInfo();

	public String getName();

	public String getId();
}
