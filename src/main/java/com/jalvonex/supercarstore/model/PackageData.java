/*
 * Package choice with name, id, selected flag and highlight flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 套餐信息
 * 
 */
public class PackageData implements Serializable {
	public boolean needHighlight;
	public String packageName;
	public String packageId;
	public boolean selected;
}
