/*
 * Holds an isReply flag, false by default, plus goods and comment id strings.
 */
package com.ralvitor.http.params;

/*
 * 特制的点评内容获取参数
*/ 
public class RemarksOfGoodsParam {
	public boolean isReply = false ;
	public String goodsId = "" ;
	public String commentId = "" ;
}
