package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * One plate-camera sighting of a car in the discern record lists, with the client the car
 * belongs to (none for an unknown plate).
 */
public class CameraDiscernRecordResult implements Serializable {
	public String identificationCarId;
	public String carId;
	public String carNumber;
	public String clientName;
	public String clientLevel;
	public String clientType;
	public CameraDiscernRecordDetail identificationDetail;

	public String getIdentificationCarId() {
		return identificationCarId;
	}

	public String getCarId() {
		return carId;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getClientName() {
		return clientName;
	}

	public String getClientLevel() {
		return clientLevel;
	}

	public String getClientType() {
		return clientType;
	}

	public CameraDiscernRecordDetail getIdentificationDetail() {
		return identificationDetail;
	}
}
