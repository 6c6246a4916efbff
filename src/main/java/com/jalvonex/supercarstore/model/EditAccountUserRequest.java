/*
 * Serializable edit payload for an account user, holding personal, employment and identity fields
 * as strings, plus group ids, info pictures, contacts and chain-store user infos.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class EditAccountUserRequest implements Serializable {
	public String accountUserId;
	public String realName;
	public String gender;
	public String phone;
	public String headicon;
	public String jobNumber;
	public String birthDay;
	public String bankAccount;
	public String entryDate;
	public String nativePlace;
	public String homeAddress;
	public String educationBackground;
	public String identityCard;
	public String userState; //用户状态：0，直接为空
	public String remark;
	/**
	 * All four lists start null, so readers need a null check before iterating.
	 */
	public List<String> companyGroupIds;
	public List<AccountUserInfoPicture> accountUserInfoPictures;
	public List<Contact> contacts;
	public List<ChainUserInfo> chainUserInfos;


}
