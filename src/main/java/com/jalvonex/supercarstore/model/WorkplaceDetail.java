package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * A work station (bay) of the store.
 */
public class WorkplaceDetail implements Serializable {
	private String workStationId;
	private String name;
	private String remark;
	private BaseState typeOption;
	private boolean active;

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
