/*
 * One advertisement: show time, title, share text, image and detail links, and the product it
 * points to.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AdDetail implements Serializable {
	private static final long serialVersionUID = 2472909231280908385L;
	public String showTime;
	public String title;
	public String shareText;
	public String imgURL;
	public String detailURL;
	public String adNodeId;// 广告id
	public String adType;// 广告类型
	public String productType;
	public String productId;
}
