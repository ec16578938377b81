/*
 * Declares a class with no fields or methods.
 */
package com.ralvitor.http.tasks;

public class NetWorkTask {
	

}
