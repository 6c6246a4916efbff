/*
 * One rescue record, with the operator and the cancelling user as Operator objects, the location
 * as a Position and the state as a State option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RescueDetail implements Serializable {
	public String rescueId;
	public Operator operator;
	public String rescueTime;
	public String contactPhone;
	public Position position;
	public String type;
	public String commitTime;
	public State rescueStateOption;
	public String imagePath;
	public String cancelTime;
	public Operator cancelUser;
	public String cancelReason;
	public String carNumber;
	public ModelDetail modelDetail;
	public String carId;
}
