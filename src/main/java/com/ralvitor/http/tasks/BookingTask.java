/*
 * Requests the first 100 bookings with a fixed body. Each getParser call builds a new
 * SimpleXMLHandler that maps booking elements to BookingInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BookingInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 我的预约列表
 */
public class BookingTask implements IHttpTask<Object> {

	@Override
	public String getLabel() {
		return "get_bookings_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<BookingInfo>(BookingInfo.class, true,
				"booking");
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_bookings' v='3.0' start='0' num='100'></i>";
	}

	/**
	 * Ignores its argument because the request is constant.
	 */
	@Override
	public void setParams(Object params) {

	}
}
