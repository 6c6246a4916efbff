/*
 * Serializable request carrying only the phone number to look up.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CheckPhoneRegisterRequest implements Serializable
{
	public String phone;
}
