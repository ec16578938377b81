/*
 * Callback that the privacy scope dialog uses to report the chosen scope.
 */
package com.ralvitor.maapin.settings.sync;

import com.ralvitor.http.params.SetMyPrivicyParams;

interface ResultNotifier {
	public void onResult(SetMyPrivicyParams.Scope scope);
}
