/*
 * Serializable cloud service item with an id, a name, first and second category names as plain
 * strings, a price, a remark, a code and a downloaded flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CloudServiceInfo implements Serializable{

    public String cloudServiceItemId;

    public String name;

    public String firstCloudCategoryName;

    public String secondCloudCategoryName;

    public String price;

    public String remark;

    public String cloudServiceItemCode;

    public boolean hasDownload;//是否已经下载
}
