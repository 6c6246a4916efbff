package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 借车人
 */
public class Borrower implements Serializable{
    /*借车人姓名（必传）*/
    public String clientName;
    /*手机号（必传）*/
    public String clientPhone;
    /******************可选字段***************/
    /*客户id*/
    public String clientId;
    /*性别缓存*/
    public State genderOption;
    /*可选车辆*/
    public ArrayList<CarInfo> cars;
}
