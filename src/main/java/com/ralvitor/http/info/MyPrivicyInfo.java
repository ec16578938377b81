/*
 * Reuses the privacy settings parameter fields unchanged as a response type.
 */
package com.ralvitor.http.info;

import com.ralvitor.http.params.SetMyPrivicyParams;

public class MyPrivicyInfo extends SetMyPrivicyParams {
}
