package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of plate-camera sightings: the distinct cars (total), the sightings (count) and the rows.
 */
public class CameraDiscernRecordListResult implements Serializable {
	public String total;
	public int count;
	public List<CameraDiscernRecordResult> rows;

	public String getTotal() {
		return total;
	}

	public int getCount() {
		return count;
	}

	public List<CameraDiscernRecordResult> getRows() {
		return rows;
	}
}
