/*
 * Four store-visit filter choices, each pairing a display label with the string code kept in
 * dateValue, "1" to "4".
 */
package com.jalvonex.supercarstore.model;

public enum ClientFiltrateDateRes
{
	/**
	 * DAY_30_UNDER means a visit within 30 days, and the other three mean no visit for 30, 90 or
	 * 180 days.
	 */
	DAY_30_UNDER("30天内到店", "1"),
	DAY_30("30天未到店", "2"),
	DAY_90("90天未到店", "3"),
	DAY_180("180天未到店", "4");

	public String desc;
	public String dateValue;

	ClientFiltrateDateRes(String desc, String dateValue)
	{
		this.desc = desc;
		this.dateValue = dateValue;
	}
}
