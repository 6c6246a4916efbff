package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * Boolean flags default to false, so sharing and insurance are off unless set.
 */
public class WebDetail implements Serializable {

    //标题
    public String title;
    //图片地址
    public String imgURL;
    //详情地址
    public String detailURL;

    //是否分享 是否可以进行分享
    public boolean isShare;
    //分享内容 分享时的描述信息
    public String shareText;

    //保险类型
    public String insuranceType;
    //是否是保险
    public boolean isInsurance;

    //广告节点id
    public String adNodeId;

    /*---------------------------------------该字段用来判断是否是通过通知栏和角标点击过来的webview--------------*/
    public boolean isFromScheme = false;
}
