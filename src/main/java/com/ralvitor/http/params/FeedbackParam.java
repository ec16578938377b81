/*
 * Feedback request fields, description text and contact mail, set directly or through the
 * two-argument constructor, otherwise empty.
 */
package com.ralvitor.http.params;

public class FeedbackParam implements AbsParams {
	
	/**
	 * 
	 * desc（问评内容）pmail（问评的联系电子邮件
	 */
	public String desc = "" ;
	public String pmail = "" ;
	
	public FeedbackParam(){}
	public FeedbackParam(String desc,String pmail){
		this.desc = desc;
		this.pmail = pmail;
	}
}
