/*
 * Serializable record of one inspection item with its name, standard, lifespan, pass flag,
 * consequence, remark and image list, plus show and selection flags.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckItem implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after fields are added.
	 */
	private static final long serialVersionUID = 6329085435111276135L;

	public String lifespan;

	public String itemName;

	public String standard;

	public boolean isPass;

	public String consequence;

	public String remark;

	public ArrayList<String> images;

	public boolean isShow;

	public String defaultDetectionCategoryId;// 默认分类ID

	public boolean isSelected;//流程卡中选择了的对应的检测项目为true
}
