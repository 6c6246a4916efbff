/*
 * Combines a ModelDetail with a flat set of car model attributes covering identity, naming,
 * engine, transmission, tyres, brakes, body size and guide price. Every attribute is a String,
 * including numeric ones such as power, cylinder volume, seats and doors, so numeric use needs
 * parsing and must allow null or non-numeric text.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 现车详细信息及车型信息
 */
public class TotalModelDetail implements Serializable {
    /**
     * 详细信息
     */
    public ModelDetail modelDetail;
    /**
     * 车型信息
     */
    public String cloudCarModelId;
    public String yearPattern;
    public String levelId;
    public String cfgLevel;
    public String vehicleName;
    public String familyName;
    public String brandName;
    public String manufacturers;
    public String vehicleType;
    public String pl;
    /**
     * 驱动
     */
    public String drivenType;
    /**
     * 变速器
     */
    public String gearboxName;
    public String gearNum;
    public String engineDesc;
    /**
     * 气缸数
     */
    public String cylinders;
    /**
     * 气缸体
     */
    public String arrayType;
    public String inairform;
    /**
     * 气门
     */
    public String valveNum;
    public String emissionStandard;
    public String fuelJetType;
    public String supplyOil;
    public String powerKw;
    public String cylinderVolume;
    public String engineModel;
    public String frontTyre;
    public String rearTyre;
    public String spareWheel;
    public String rearBrake;
    public String frontBrake;
    public String wheelbase;
    /**
     * Seat and door counts are kept as text like every other attribute.
     */
    public String seats;
    public String doorNum;
    /**
     * 厂商指导价
     */
    public String guidingPrice;

}
