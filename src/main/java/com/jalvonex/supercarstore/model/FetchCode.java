/*
 * Serializable request for a phone verification code, with its timestamp, type, phone, code type
 * and image code.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FetchCode implements Serializable{
	private static final long serialVersionUID = 4825780326273995425L;
	public long timestamp;
	public String type;
	public String phone;
	public String mm;
	public String phoneCodeType;
	public String imageCode;
}
