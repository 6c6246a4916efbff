/*
 * Client record built on DeepCloneable that combines personal and credential details, string money
 * totals, and level, type, gender and credential choices, each held as a raw string beside a
 * State. It nests other contacts, cars, member cards, promoter, partner and coupon info. The
 * id-only promoterId and partnerId sit beside the full promoter and partner objects, and a
 * vehicle-receiver section adds a head icon, a company and a photo list.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

import java.util.ArrayList;
import java.util.List;

public class Client extends DeepCloneable
{
	private static final long serialVersionUID = -9194079999457653330L;

	public String clientId;

	public String clientLevel;

	public String clientLevelName;

	/**
	 * Nothing here keeps clientLevel, clientLevelName and clientLevelOption in step, so each one
	 * must be set separately.
	 */
	public State clientLevelOption;

	public String type;

	public State typeOption;

	public String clientName;

	public State partnerTypeOption;

	public String telephone;

	public String clientPhone;

	public State genderOption;

	public String gender;

	public String birthday;

	public String credentialNumber;

	public State credentialTypeOption;

	public String credentialType;

	public String identityCard;

	public String firm;

	public String address;

	public String clientRemark;

	/**
	 * The money totals are strings, so any arithmetic on them needs parsing first.
	 */
	public String cumulativeConsumption;

	public String unclearedDebt;

	public String depositBalance;

	public List<Contact> otherContacts;

	public List<CarInfo> cars;

	public List<MemberCard> memberCards;

	public Promoter promoter;

	public Partner partner;

	public String promoterId;//新增客户时用的

	public String partnerId;//新增客户时用的

	public ClientCouponInfo clientCouponInfos;

	public boolean isVip;

	public boolean isBindWechatOpenId;//是否绑定了微信openid

	/********************* 收车人相关 **********************/
	public String headicon;//收车人头像
	public Company company;//所属收车人对应的服务站
	public ArrayList<PicBean> pictureList;//客户照片
}
