/*
 * Privacy settings for mailbox, footprint and personal info, each a Scope defaulting to friend,
 * all and self respectively.
 */
package com.ralvitor.http.params;

public class SetMyPrivicyParams implements AbsParams {
	
	public enum Scope {
		self("自己可见"),
		friend("朋友可见"),
		all("所有人可见") ;
		
		private String val;
		
		private Scope(String val) {
			this.val = val;
		}
		
		public String val(){
			return this.val;
		}
		
	}

	public Scope mailBox = Scope.friend;

	public Scope footPrint = Scope.all;

	public Scope personal = Scope.self;
}
