package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * A camera of the store, the work station it watches, its site (gate or work station) and its
 * direction.
 */
public class CompanyCamerasBean implements Serializable {
	public String companyCameraId;
	public String workStationId;
	public String name;
	public String deviceName;
	public String serialNo;
	public BaseState typeOption;
	public BaseState siteOption;
	public BaseState directionOption;

	public String getCompanyCameraId() {
		return companyCameraId;
	}

	public String getWorkStationId() {
		return workStationId;
	}

	public String getName() {
		return name;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public BaseState getTypeOption() {
		return typeOption;
	}

	public BaseState getSiteOption() {
		return siteOption;
	}

	public BaseState getDirectionOption() {
		return directionOption;
	}
}
