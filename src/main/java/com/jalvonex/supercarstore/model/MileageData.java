/*
 * Mileage text and a flag saying whether to highlight it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 里程数据（是否需要高亮显示）
 * 
 */
public class MileageData implements Serializable {
	public String mileage;
	public boolean needHighlight;
}
