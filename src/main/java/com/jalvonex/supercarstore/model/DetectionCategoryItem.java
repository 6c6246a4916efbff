/*
 * Detection category header with id, name and selection flag, grouping its CarCheckItem list;
 * DetectionCategoryItemList collects these.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class DetectionCategoryItem implements Serializable {

    public String defaultDetectionCategoryHeadId;
    public String headName;
    public boolean isSelected;
    public List<CarCheckItem> defaultDetectionCategories;//检测项列表
}
