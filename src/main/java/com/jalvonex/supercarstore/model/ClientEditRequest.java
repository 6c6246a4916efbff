/*
 * Serializable edit payload with the client's id, level, type, partner id, personal and credential
 * details, address, remark, other contacts and promoter id, plus a picture list for the receiver
 * section.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientEditRequest implements Serializable
{
	public String clientId;

	public String clientLevel;

	public String type;

	public String partnerId;

	public String clientName;

	public String clientPhone;

	public String gender;

	public String birthday;

	public String credentialNumber;

	public String credentialType;

	public String identityCard;

	public String firm;

	public String address;

	public String clientRemark;

	public List<Contact> otherContacts;

	/**
	 * Unlike Client, level and type are sent here only as raw strings, with no State options.
	 */
	public String promoterId;

	/********************* 收车人相关 **********************/
	public ArrayList<PicBean> pictureList;//客户照片
}
