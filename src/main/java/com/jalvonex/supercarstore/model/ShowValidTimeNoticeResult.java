/*
 * Notice text and a link for reading more, both plain strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ShowValidTimeNoticeResult implements Serializable {

	private static final long serialVersionUID = 1324322038418565865L;
	public String notice;
	public String knowMoreURL;
	
}
