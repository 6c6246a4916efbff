package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 解析服务器gson 进行兼容处理
 * 
 * 
 */
public class SubFunctionItem implements Serializable {

	/** 首页更多 */
	public static final String FUNCTION_ID_MORE = "45";

	/**
	 * 选项名称
	 */
	public String name;
	/**
	 * 选项条目
	 */
	public String num;
	/**
	 * 选项id
	 */
	public String functionId;
	/**
	 * 选项图标 暂只是首页监听功能使用
	 */
	public String icon;
	/**
	 * 选项白色图标 已经弃用
	 */
	public String whiteIcon;
	/**
	 * 选中
	 */
	public boolean hasSelected;
	/**
	 * 跳转
	 */
	public String routingClass;
	/**
	 * 编辑模式
	 */
	public boolean isEdit;
	/**
	 * 从后台过来的内置参数
	 */
	public Params params;
	/**
	 * 权限码几位两位
	 */
	public String authCode;
	/**
	 * 是否显示付费图标
	 */
	public boolean showPayIcon;
	/**
	 * 功能升级说明(只是占位，暂时没用)
	 */
	public String upgradeDesc;

}
