/*
 * Serializable company group node whose subGroups hold children of the same type, so groups form a
 * tree of any depth.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CompanyGroupDetail implements Serializable
{
	public String id;//分组id
	public String name;//分组名称
	public boolean isSystemCreate;//是否系统添加
	public String includedCompanyNum;//服务站个数
	public List<CompanyGroupDetail> subGroups;//子分组
}
