/*
 * Serializable answer holding an exist flag and an account user id string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CheckPhoneRegisterResult implements Serializable
{
	public boolean exist;
	public String accountUserId;
}
