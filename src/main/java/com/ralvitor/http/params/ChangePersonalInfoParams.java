/*
 * Exposes every field inherited from UserInfo as request parameters and tags the class with the
 * AbsParams marker.
 */
package com.ralvitor.http.params;

import com.ralvitor.http.info.UserInfo;

public class ChangePersonalInfoParams extends UserInfo implements AbsParams{

	private static final long serialVersionUID = -5679088221384216281L;

}
