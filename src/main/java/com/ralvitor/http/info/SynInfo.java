/*
 * Serializable sync setting with title, icon and state, where isSynced tests state against
 * STATE_SYNC.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

public class SynInfo implements Serializable{
	private static final long serialVersionUID = 6445447890059634457L;
	public static int STATE_SYNC = 1;
	public static int STATE_UNSYNC = 0;
	public String id = "";
	public String state = "0";
	public String title = "";
	public String syn0mg = "";
	public String syn1mg = "";
	public String icon = "";
	public String sns = "";
	
	public static final String dalaba = "fresh_news";
	
	/**
	 * Compares text, so state "1" counts as synced while "0", empty or " 1" do not. STATE_SYNC is
	 * not final, so changing it changes this test.
	 */
	public boolean isSynced(){
		String sync = "" + STATE_SYNC;
		return sync.equals(state);
	}
	
}
