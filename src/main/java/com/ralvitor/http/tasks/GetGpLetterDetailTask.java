/*
 * Requests the replies under one letter and reuses the letter-list handler from GetGpLetterTask,
 * so each reply is parsed into a GpLetterInfo. The param object supplies both the paging and the
 * parent id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GetGpLetterDetailParam;
import com.ralvitor.http.parsers.AbsHandler;

public class GetGpLetterDetailTask implements IHttpTask<GetGpLetterDetailParam>{
	
	/**
	 * Null until setParams runs. getSubUrl reads page.start, page.pageSize and pid from it, so
	 * setParams must come first.
	 */
	private GetGpLetterDetailParam param;
	private GetGpLetterTask.GetGpLetterHandler handler = new GetGpLetterTask.GetGpLetterHandler();

	@Override
	public String getLabel() {
		return "get_client_msg_details_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_client_msg_details' v='3.0' start='"+ param.page.start +"' num='" + param.page.pageSize +"'>"
				+"<parent_id>"+ param.pid +"</parent_id></i>";
	}

	@Override
	public void setParams(GetGpLetterDetailParam params) {
		this.param = params;
		
	}

}
