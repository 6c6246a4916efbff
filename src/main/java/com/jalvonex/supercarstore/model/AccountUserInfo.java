/*
 * Holds one staff member's account profile: personal and job details, company groups, several
 * choices kept as State options, and attached lists of pictures, ChainUserInfo entries and
 * contacts.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AccountUserInfo implements Serializable{
    public String accountUserId;
    public String headicon;
    public String realName;
    public String phone;
    public String jobNumber;
    /**
     * The group ids come as a list, but their names sit in one string.
     */
    public List<String> companyGroupIds;
    public String companyGroupNames;
    public State genderOption;
    public String entryDate;
    public String birthDay;
    public String identityCard;
    public State educationBackgroundOption;
    public String homeAddress;
    public String nativePlace;
    public String bankAccount;
    public State userStateOption;
    public String remark;
    public List<AccountUserInfoPicture> accountUserInfoPictures;
    public List<ChainUserInfo> chainUserInfos;
    public List<Contact> contacts;
}
