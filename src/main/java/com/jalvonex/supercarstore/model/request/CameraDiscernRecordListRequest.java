package com.jalvonex.supercarstore.model.request;

import com.jalvonex.supercarstore.model.BasePagingRequest;

/**
 * Asks for a page of plate-camera sightings of a company, narrowed by a plate or client search
 * key, a time span and a sighting type (CameraDiscernRecordType).
 */
public class CameraDiscernRecordListRequest extends BasePagingRequest {
	public String key;
	public String startTime;
	public String endTime;
	public String type;
	public String companyId;

	public void setKey(String key) {
		this.key = key;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
