/*
 * Full detail of one car for display: owner, model, insurance, inspection and pricing options,
 * pictures and reminder count. Values are strings, State options or nested objects; only the
 * reminder count is numeric.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CarInfoDetailResult implements Serializable {
    public State priceRangeOption;

    public State annualSurveyCarTypeOption;

    public ModelDetail modelDetail;

    public Client client;

    public String engineNumber;
    public String fuelType;

    public String imagePath;

    public State insuranceCompanyOption;

    public String insuranceValidDate;

    public String mileage;

    public String nextAnnualSurveyDate;

    public String registerDate;

    public String remark;

    public String type;

    public String vehicleType;


    public ArrayList<PicBean> pictureList;



    /**
     * An int, so it reads as 0 when never set.
     */
    public int untreatedRemindingNum;

    public State tcInsuranceCompanyOption;

    public String tcInsuranceValidDate;

    public String carId;

    public String carNumber;

    public String cloudCarModelId;

    public String guidingPrice;

    public String uniqueId;
}
