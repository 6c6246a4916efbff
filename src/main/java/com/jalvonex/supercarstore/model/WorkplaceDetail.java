/*
 * Holds one work station's id, name, remark, type option and in-use flag, each read through a
 * getter only.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * A work station (bay) of the store.
 */
public class WorkplaceDetail implements Serializable {
	public String workStationId;
	public String name;
	public String remark;
	public BaseState typeOption;
	/**
	 * A primitive, so a station without this value reads as false.
	 */
	public boolean active;

	public String getWorkStationId() {
		return workStationId;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public BaseState getTypeOption() {
		return typeOption;
	}

	public boolean isActive() {
		return active;
	}
}
