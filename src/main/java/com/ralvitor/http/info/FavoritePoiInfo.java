package com.ralvitor.http.info;

/**
 * 收藏的商铺: 字段与 MyPoiPointInfo 相同
 */
public class FavoritePoiInfo extends MyPoiPointInfo {
}
