/*
 * One detection item result for a new check record: item id, pass flag, image list, default
 * category id and remark.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 创建验车记录item
 * 
 * 
 */
public class CreateCheckRecordItem implements Serializable {

    private static final long serialVersionUID = -2254526719888546688L;

    public String detectionItemId;
    public boolean isPass;
    /**
     * No list is created here, so this stays null until assigned.
     */
    public ArrayList<String> images;
    public String defaultDetectionCategoryId;
    public String remark;

}
