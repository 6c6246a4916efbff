/*
 * Serializable request carrying a feedback text.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FeedbackRequest implements Serializable{
	private static final long serialVersionUID = -6538903182539667088L;
	public String content;
}
