/*
 * Repayment record on a bill: amount paid, breakdown by pay type, creator name, bill code, check
 * date and repayment id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class BillRepaymentInfo implements Serializable{
	public String paid;
	public List<PayTypeRepay> payTypeDetails;
	public String creatorName;
	public String billCode;
	public String checkDate;
	public String billRepaymentId;
}
