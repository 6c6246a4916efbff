/*
 * Result of an OSS picture upload, holding the returned URL.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * OSS上传图片返还的图片URL
 */
public class OssUploadPicResult implements Serializable{
    public String url; // 上传图片数据Oss返回的url,保存数据到数据库表中
}
