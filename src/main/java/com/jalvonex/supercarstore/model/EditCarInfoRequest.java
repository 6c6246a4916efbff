/*
 * Serializable edit payload for a car's registration details: the plate, owner, dates, brand,
 * type, year and power, and engine number, plus its contacts.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditCarInfoRequest implements Serializable {
    private static final long serialVersionUID = -7270044713274514046L;
    public String carNumber;
    public String carId;
    public String uniqueId;
    public String ownerName;
    public String registerDate;
    public String idPublishDate;
    public String brand;
    public String type;
    public String yearPowerId;
    public String yearAndPower;
    public String engineNumber;
    /**
     * This starts as an empty list, so contacts can be added without a null check.
     */
    public List<Contact> contacts = new ArrayList<Contact>();
}
