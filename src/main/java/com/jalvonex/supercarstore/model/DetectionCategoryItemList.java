/*
 * Wrapper holding a list of DetectionCategoryItem headers, not initialized here.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class DetectionCategoryItemList implements Serializable {
    public List<DetectionCategoryItem> detectionCategoryItemList;
}
