/*
 * Avatar-change task: it sends a fixed request fragment with no parameters, and its parser reads
 * one ChangeHeadInfo from the change_head_v_3_0 element.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.info.ChangeHeadInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 更换头像 (图片以 image_file 随请求上传)
 */
public class ChangeHeadTask extends AbsSimpleTask {

	@Override
	public String getParamXml() {
		// The fragment carries no fields.
		return "<i n='change_head' v='3.0'></i>";
	}

	@Override
	public String getLabel() {
		return "change_head_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<ChangeHeadInfo>(ChangeHeadInfo.class,
				false, "change_head_v_3_0");
	}
}
