/*
 * Holds the next annual inspection date for a car as a single string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * @Title: NextAnnualSurveyDate.java
 * @Package com.jalvonex.supercarstore.model
 *
 */
public class NextAnnualSurveyDate implements Serializable {
    public String nextAnnualSurveyDate; // 下次年检日期
}
