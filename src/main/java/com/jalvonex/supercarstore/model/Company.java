/*
 * Serializable company record that is also a DialogListItem, holding ids and names, login and
 * contact fields, dealer, address and position, chain, online, central and certified flags,
 * pictures, bank details and labels. As a list item it shows companyName and gives the same value
 * "0" for every instance, so finding the chosen company needs the object itself or its companyId.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Company implements Serializable, DialogListItem
{
	private static final long serialVersionUID = 2759297255413057759L;

	public String companyId;
	public String companyName;
	public String shortName;

	public String realName;
	public String phone;
	public String regId;
	public String password;

	public String dealerId;
	public String dealerName;
	public String telephone;

	public String address;
	public Position position;

	public String introduction;
	public UserInfo createOwner;

	public boolean isChainCompany;
	public boolean isOnline;
	public boolean isCentralCompany;
	public boolean isCertified;
	public String brandPicture;//服务站通用标识
	public ArrayList<String> companyPictures;//上传的照片 ArrayList<String>显示用 ArrayList<PicBean>上传的时候用

	public boolean selected;//用于客户类型数据选择
	public State cloudGoodsTypeOption;//云配货标识

	public String bankName;
	public String bankAccount;

	public String alternativeTelephone;//股东手机号码 ，对应名字是realName
	/**
	 * Nothing here keeps companyLabelTypesOption and companyLabelTypes in step, so each must be
	 * set on its own.
	 */
	public List<State> companyLabelTypesOption;//选中后集团服务站需要的属性
	public List<String> companyLabelTypes;
	public String clientPhone;//车主手机号


	/**
	 * Returns companyName as the list label, which is null while the name is unset.
	 */
	@Override
	public String getDesc()
	{
		return companyName;
	}

	/**
	 * Always "0", whatever the fields hold.
	 */
	@Override
	public String getValue()
	{
		return "0";
	}
}
