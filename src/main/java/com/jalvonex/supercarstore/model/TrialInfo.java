package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 试用详情
 * 
 * 
 */
public class TrialInfo implements Serializable {

	/** 介绍人手机 */
	public String refereeCode;
	/** 试用公司 */
	public String companyName;
	/** 联系人 */
	public String realName;
}
