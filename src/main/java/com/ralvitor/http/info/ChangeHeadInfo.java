package com.ralvitor.http.info;

/**
 * 上传头像的结果: 字段与 UploadInfo 相同 (image_url, desc)
 */
public class ChangeHeadInfo extends UploadInfo {
}
