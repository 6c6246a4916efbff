/*
 * Request with a list of picture URLs and the OSS bucket they belong to.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OssUrlRequest implements Serializable {
    public ArrayList<String> pictureUrls;// 照片url列表
    public String bucket; // 空间(文件夹)名称

}
