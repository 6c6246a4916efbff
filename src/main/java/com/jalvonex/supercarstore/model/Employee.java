/*
 * Serializable employee record with a sales target and progress, ordered by the first pinyin
 * initial of its real name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

import app.util3.PinyinUtils;

public class Employee implements Serializable, Comparable<Employee> {
    private static final long serialVersionUID = -7666603015614873052L;
    public String userId;
    public String nickName;
    public String realName;
    public String headicon;
    public String phone; //员工手机号（可能为空）
    public String targetAmount; //本月目标
    public String finishedAmount;//完成金额
    public boolean isFollowed; //客户是否已经跟进

    public String getFirstPinyinHead() {
        // This takes the first character of the first entry that PinyinUtils returns, and an empty
        // first entry makes substring(0, 1) throw.
        return PinyinUtils.toPinyinIndexArray(realName)[0].substring(0, 1);
    }

    @Override
    public int compareTo(Employee another) {
        // Only the initials are compared, so two employees that share an initial compare as equal.
        return this.getFirstPinyinHead().compareTo(another.getFirstPinyinHead());
    }
}
