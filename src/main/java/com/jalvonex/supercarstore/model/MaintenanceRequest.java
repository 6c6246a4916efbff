/*
 * Serializable maintenance query by car id, card id, mileage and cloud car model id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MaintenanceRequest  implements Serializable{
    public String carId;//车ID
    public String cardId;
    public String mileage;//里程数
    public String cloudCarModelId;//云端车型主键
}
