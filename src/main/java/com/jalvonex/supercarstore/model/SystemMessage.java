/*
 * System message with subject, content, a type code, link, id and creation date.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SystemMessage implements Serializable {

	private static final long serialVersionUID = -566143372160007748L;
	/**
	 * 服务器提供的 同Message(老的) subjoint
	 */
	public String subject;
	public String content;
	/**
	 * Boxed Integer, so an absent type stays null instead of becoming 0.
	 */
	public Integer type;
	public String url;

	public String msgId;
	public String dateCreated;
}
