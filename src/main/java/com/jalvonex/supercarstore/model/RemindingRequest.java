/*
 * Extends BaseRequest with a client id, an int state and a search keyword.
 */
package com.jalvonex.supercarstore.model;

public class RemindingRequest extends BaseRequest{
	public String clientId;
	public int state;
	public String keyword;
}
