package com.ralvitor.http.info;

/**
 * 名楼详情
 */
public class FamousBuildingDetail extends FamousStoreDetail {
}
