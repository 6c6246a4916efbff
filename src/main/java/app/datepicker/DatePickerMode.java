package app.datepicker;

/**日历选择器模式 */
public enum DatePickerMode {
	/**完整的日期＋时间 */
	ALL,
	/**年月日 */
	YEAR_MONTH_DAY,
	/**时分 */
	HOURS_MINS,
	/**月日时分 */
	MONTH_DAY_HOUR_MIN,
	/**年月 */
	YEAR_MONTH,
	/**月日 */
	MONTH_DAY,
	/**月 */
	MONTH;
}
