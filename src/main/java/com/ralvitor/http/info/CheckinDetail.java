/*
 * Pairs one check-in with its list of replies, both non-null by default.
 */
package com.ralvitor.http.info;

/**
 * 签到及其回复
 */
public class CheckinDetail {
	public CheckinInfo checkinInfo = new CheckinInfo();
	public BaseListInfo<CheckinRelayInfo> list = new BaseListInfo<CheckinRelayInfo>();
}
