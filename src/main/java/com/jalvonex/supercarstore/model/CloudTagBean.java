/*
 * Holds one cloud tag's id and name, both settable, and its list of aliases.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * A tag of the cloud catalogue, with its other names.
 */
public class CloudTagBean implements Serializable {
	private String tagId;
	private String tagName;
	/**
	 * Has no setter and is only read here, so it stays null unless filled from outside.
	 */
	private List<CouldTagAliasBean> cloudTagAlias;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public List<CouldTagAliasBean> getCloudTagAlias() {
		return cloudTagAlias;
	}
}
