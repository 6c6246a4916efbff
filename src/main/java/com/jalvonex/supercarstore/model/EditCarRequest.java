/*
 * Serializable edit payload for a car: its identifiers, registration and fuel data, model detail,
 * owning client, pictures, VIP level, inspection category and both insurance records.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EditCarRequest implements Serializable {
    public String carId;
    public String carNumber;
    public String uniqueId;
    public String engineNumber;
    public String registerDate;
    public String fuelType;
    public String vehicleType;
    /**
     * The guiding price is a string, so any numeric check needs parsing first.
     */
    public String guidingPrice;
    public ModelDetail modelDetail;
    public String remark;
    public Client client;
    /**
     * This is declared as ArrayList rather than List, and it starts null.
     */
    public ArrayList<PicBean> pictureList; //上传车辆图片列表
    public String levelId; //vip等级
    public String annualSurveyCarType; //年检车类别： 年检用（5年内新车、10年内年检、10年外年检
    public String tcInsuranceValidDate; //交强险到期时间
    public String tcInsuranceCompany; //交强险所属公司
    public State insuranceCompanyOption; //交强险所属公司
    public String insuranceValidDate; //商业险到期时间
    public String insuranceCompany; //商业险所属公司
}
