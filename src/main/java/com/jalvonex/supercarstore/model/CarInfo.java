package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于添加车的车类
 */
public class CarInfo extends DeepCloneable {
    /**
     * Fixed UID keeps serialized copies readable after fields are added.
     */
    private static final long serialVersionUID = -811240333749823776L;
    public ModelDetail modelDetail;	// 车型信息
    public String brand; 			//品牌
    public String brandId; 			//品牌id
    public String modelId; 			//车型id
	public String carId;		// 车辆ID
	public String carNumber;	// 车牌号码
	/**
	 * A second model id field beside modelId; nothing here keeps the two equal.
	 */
	public String cloudCarModelId;//车型ID
	public String ownerName; //车主姓名
	public String type; 			//车主性质(1-个人 2-公司 )
	public String mileage; //里程数
	public String unclearedDebt; //欠款

	/**
	 * Vehicle and fuel types are numeric codes stored as strings, so compare them as text, e.g.
	 * "1", not 1.
	 */
	public String vehicleType;// 车辆类型( 1-乘用车、2-商用车、3-其他)
	public String fuelType;// 燃油类型(1-汽油、2-柴油、3-电动、4-其他)

	public String yearPowerId; //年款id
	public String yearAndPower; //年款排量
	public String guidingPrice; //指导价
    public String engineNumber; //发动机号

	public String registerDate; 			//注册日期
	public String insuranceCompany; 			//保险公司
	public InsuranceCompany insuranceCompanyOption; 			//保险公司 option（select）
	public String insuranceValidDate;  //保险有效期
	public String tcInsuranceValidDate;  //交强险有效期
	public String tcInsuranceCompany;//交强险保险公司
	
	public Client client;	 
	public List<Reminding> remindings; //车辆提醒数据
    public ArrayList<Contact> contacts;//车辆的联系人
    public String total; //消费总额
    public String consumedTotal;
	public String imagePath;

	public boolean hasMemberCard;
	public List<PrepaidCards> prepaidCards;// 车辆的储值卡
	public List<String> cardIds;//车辆办理的所有计次卡id

	/**
	 * Primitive fields default when unset: reachedTimes reads 0 and the booleans read false.
	 */
	public int reachedTimes; //已到店次数
	public boolean isAvailable;// 是否可用
	public String idPublishDate;//身份证发证日期
    public String uniqueId;//唯一标示
    public String cardId;//卡ID
    public String levelId;//会员卡ID
	public String lastMileage;//上次消费时的里程(km)
}
