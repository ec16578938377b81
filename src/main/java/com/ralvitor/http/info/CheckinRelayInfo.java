package com.ralvitor.http.info;

/**
 * 签到的回复: 字段与私信相同 (id, info, user_id, user_name, created_at)
 */
public class CheckinRelayInfo extends PrivateLetterInfo {
}
