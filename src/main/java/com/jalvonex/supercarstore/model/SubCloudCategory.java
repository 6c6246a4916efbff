/*
 * Second-level cloud category linked to its parent through parentId, with a download flag
 * defaulting to false.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SubCloudCategory implements Serializable {
	public String name;
	public String cloudCategoryId;
	public String parentId;
	/** 二级分类保养专用：是否下载套餐***/
	public boolean hasDownload;
}
