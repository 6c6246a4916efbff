/*
 * Task line: a bill service item, a float quantity and its technicians; the technicians list
 * starts empty, so it is not null unless replaced.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskBill implements Serializable {
    public String taskBillId;
    public ReceptionBillServices billServiceItem;
    public float num;
    public ArrayList<Creator> technicians = new ArrayList<Creator>();
    /** all 不用 */
    public String billServiceId;
}
