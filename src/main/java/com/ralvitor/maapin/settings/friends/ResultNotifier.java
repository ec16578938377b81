/*
 * Reports the success or failure text of an asynchronous request to its caller.
 */
package com.ralvitor.maapin.settings.friends;

interface ResultNotifier {
	public void onSuccess(String res);

	public void onFault(String res);
}
