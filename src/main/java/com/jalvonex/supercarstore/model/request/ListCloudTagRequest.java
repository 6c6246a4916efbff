package com.jalvonex.supercarstore.model.request;

import com.jalvonex.supercarstore.model.BasePagingRequest;

/**
 * A page of the cloud tags whose name holds tagName.
 */
public class ListCloudTagRequest extends BasePagingRequest {
	private String tagName;

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
