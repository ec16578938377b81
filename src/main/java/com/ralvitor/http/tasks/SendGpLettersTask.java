/*
 * Builds the make_client_msg request to send a message and parses the result with one
 * ResultHandler held by the task. setParams must supply the parameter before getSubUrl.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/**
 * 发送服务小念消息
 * 
 */
public class SendGpLettersTask implements IHttpTask<GpLetterParam>{

	private GpLetterParam param;
	/**
	 * Reused on every getParser call.
	 */
	private ResultHandler handler = new ResultHandler();
	
	@Override
	public String getLabel() {
		return "make_client_msg_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		// recId fills parent_id and userId fills to_user_ids; only info goes through escapeXml.
		return "<i n='make_client_msg' v='3.0'><parent_id>" + param.recId + "</parent_id><to_user_ids>" + param.userId
				+ "</to_user_ids><poi_id>" + param.poiId + "</poi_id><info>" + AbsSimpleTask.escapeXml(param.info) + "</info></i>";
	}

	@Override
	public void setParams(GpLetterParam t) {
		this.param = t;
	}

}
