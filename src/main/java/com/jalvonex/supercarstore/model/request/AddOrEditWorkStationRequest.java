package com.jalvonex.supercarstore.model.request;

import java.io.Serializable;

/**
 * Saves a work station: a new one without workStationId, else that one. active is sent only when
 * it was set (editing an existing station).
 */
public class AddOrEditWorkStationRequest implements Serializable {
	public String workStationId;
	public String name;
	public String type;
	public Boolean active;
	public String remark;

	public void setWorkStationId(String workStationId) {
		this.workStationId = workStationId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
