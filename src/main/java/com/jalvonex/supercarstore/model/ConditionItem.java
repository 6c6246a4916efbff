/*
 * Named group of client condition children; the list starts as an empty ArrayList, so a new
 * instance can be appended to at once.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 智能营销条件
 * 
 * 
 */
public class ConditionItem implements Serializable {

    public String name;
    public List<ClientConditionChild> conditions = new ArrayList<ClientConditionChild>();

}
