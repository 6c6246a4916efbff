/*
 * Both the charge flag and the expiry time are kept as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 云库存是否收费，以及云库存过期时间的实体类
 *
 */
public class CloudStorageBean implements Serializable
{
	public String charge;//是否收费
	public String expiredTime;//到期时间
}
