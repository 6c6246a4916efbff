/*
 * Serializable user profile combining identity fields, the default and managed companies, roles,
 * jobs, permissions and feature lists. A few fields carry data returned when the default company
 * changes.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds, as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 6741548317854127280L;
    public String userId;
    public String phone;
    public String nickName;
    public String realName;
    public String qq;
    public String headicon;
    public String companyId;// 默认关联的公司
    public String companyGroupNames;//当前用户店铺组名称，多个的话，用逗号隔开
    /**
     * Held as Integer ids, unlike the String companyId.
     */
    public List<Integer> companyGroupIds;
    public String post;
    public String birthDay;
    public String description;
    public String password;
    public Company companyInfo;// 默认登陆公司（关联的公司）
    public String gender;// 0：男 1：女 2：保密
    public QueryAuthMarkResult authMark;//用户拥有的权限
    public List<Job> jobs;// 职位
    /**
     * Created eagerly, so it is non-null on a newly constructed instance, unlike most other object
     * fields here.
     */
    public VoiceSettingModel voiceSettingModel = new VoiceSettingModel();//语音提醒设置有关信息
    public String userStatus;//用户的状态：0是离职，-1是开除
    public State userStatusOption;
    public List<Role> roles;// 角色信息
    public List<Company> managementCompanys;// 管理的公司
    public CompanyVersionInfo versionInfo;//公司的版本信息

    /*修改默认公司时，返回的参数*/
    public Company curCompany;//当前设置的公司
    /**
     * Also created empty on construction, so callers can add to it on a new instance without a
     * null check.
     */
    public ArrayList<Company> companyInfoList = new ArrayList<Company>();//公司列表信息
    public ArrayList<ChainUserInfo> chainUserInfos;
    public ArrayList<DtoFeature> featureList;//功能列表信息
    public boolean isShouQianBaMerchant;//是否是收钱吧商户
}
