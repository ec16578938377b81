package com.ralvitor.maapin.groups;

import com.ralvitor.maapin.base.BaseActivity;

/**
 * 群组页面的基础类：从 intent 中取得群组所属商户的 poiId
 */
public abstract class BaseGpAct extends BaseActivity {

	/** 群组所属商户的 poi id（extra "poiId"） */
	protected String poiId;

	@Override
	protected void initSettings() {
		// super runs first. poiId is null when the intent lacks the extra.
		super.initSettings();
		// initContext() 之前取得 poiId
		poiId = getIntent().getStringExtra("poiId");
	}
}
