/*
 * One step within a car check: its name, result, remark, images, standard and consequence, plus
 * boolean flags that control how the step is shown.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车检项
 */
public class CarCheckItem implements Serializable {
    private static final long serialVersionUID = -5680123863338182540L;
    public String itemName; //检测步骤
    public String defaultDetectionCategoryId;
    public String result;   //检测结果
    public String remark;   //备注
    public ArrayList<String> images;    //图片缓存
    public String detectionItemId;
    public String standard; //服务标准
    public String consequence;  //未处理后果
    public boolean isPassResult; //通过不通过的label
    public boolean isPass; //通过或不通过
    public boolean isShow; //不通过后果是否显示
    public String lifespan; //寿命值，只针对过期数据显示到界面
	/**
	 * The date is kept as a string, so ordering or date arithmetic needs parsing first.
	 */
	public String detectionDate;
}
