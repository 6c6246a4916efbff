/*
 * Request for OSS access naming the app directory and the bucket.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class OssRequest implements Serializable{

    public String appType; //阿里云OSS中的目录名.例如: /jalvonex/*
    public String bucket; // 空间(文件夹)名称
}
