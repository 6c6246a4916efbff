/*
 * A partner rule setting: its id, the cooperation kind as a State, and whether the bonus or
 * service fee is active.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PartnerRuleSettingDetail implements Serializable {
    /**
     * 合作设置id
     */
    public String partnerRuleSettingId;
    /**
     * 合作性质
     */
    public State partnerTypeOption;
    /**
     * 是否激活 分红/服务费
     */
    public boolean isActiveBonus;
}
