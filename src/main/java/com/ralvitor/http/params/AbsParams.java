/*
 * Empty marker interface that several request-parameter classes here implement; it declares no
 * methods.
 */
package com.ralvitor.http.params;

public interface AbsParams {
}
