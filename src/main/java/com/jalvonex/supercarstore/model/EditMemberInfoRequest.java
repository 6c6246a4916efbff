/*
 * Serializable bundle for a member-card edit: the card code and id, a list-all flag, the bound
 * clients, and the available cars as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 编辑会员卡时，适配器中的联系人数据传入Activity中使用。
 */
@SuppressWarnings("serial")
public class EditMemberInfoRequest implements Serializable {
    public String cardCode; //会员卡号
    public String cardId; //会员卡id
    public boolean isListAll; //是否列出所有选项标志
    public List<Client> clients; //会员卡绑定的客户列表
    public List<String> availableCars; //可用车辆列表
}
