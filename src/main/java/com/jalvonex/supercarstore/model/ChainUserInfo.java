/*
 * A user's standing in one branch: groups, jobs and roles each appear three ways, as full objects,
 * an id list and a joined names string. Nothing here keeps the three in step, so callers must
 * update them together.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分店用户信息
 */
public class ChainUserInfo implements Serializable{
    /*分店信息*/
    public String companyId;
    public String companyName;
    /*组信息*/
    public List<Department> departmentList;
	public List<String> departmentIds;
    public String departmentNames;
    /*职务信息*/
    public List<JobParent> jobParentList;
	public List<String> jobIds;
    public String jobNames;
    /*加入时间*/
    public String createDate;
    /*角色信息*/
    public List<RoleDetail> roleDetailList;
	public List<String> roleIds;
    public String roleNames;

    public boolean isEdit; //是否可以修改，用于页面编辑显示控制

	public List<CompanyGroupDetail> companyGroupDetailList;
}
