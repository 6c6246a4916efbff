/*
 * Reception settings: four print toggles, for printing in general, the bill, the deposit and the
 * member card, plus a preCarNumber string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReceptionSettingModel implements Serializable {

	private static final long serialVersionUID = -7822819892239611883L;

	public boolean isNeedPrint;
	public boolean isNeedPrintBill;
	public boolean isNeedPrintDeposit;
	public boolean isNeedMemberCardPrint;
	public String preCarNumber;
}
