/*
 * OSS settings returned for token use: endpoint, bucket and callback URL.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 获取OSSToken基本的配置信息
 */
public class OssBasicConfigResult implements Serializable{
    public String endpoint;
    public String bucket;
    public String callbackUrl;
}
