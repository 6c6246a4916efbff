/*
 * Initial check setup: the default detection category head id and name, plus the default and
 * unrepaired category entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InitCheckItemResult implements Serializable {

    public String defaultDetectionCategoryHeadId;
    public String headName;
    public List<InitCheckItem> defaultAndUnRepairedDetectionCategories;
}
