/*
 * Request to register a car for a client: model detail and level, guiding price, fuel type, engine
 * and plate numbers, two insurance companies with validity dates, register date, remark and
 * pictures.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AddCarRequest implements Serializable {
	public String uniqueId;
	public String levelId;
	public ModelDetail modelDetail;
	public Client client;
	public String guidingPrice;
	public String fuelType;
	public String engineNumber;
	public String carNumber;
	public String annualSurveyCarType;
	public String vehicleType;
	public String insuranceCompany;
	public String insuranceValidDate;
	public String tcInsuranceCompany;
	public String tcInsuranceValidDate;
	public String registerDate;
	public String remark;
	public ArrayList<PicBean> pictureList;
}
