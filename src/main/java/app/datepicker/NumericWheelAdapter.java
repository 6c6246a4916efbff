/*
 * Maps wheel indexes onto the inclusive integer range minValue..maxValue, so index i shows
 * minValue + i and any index outside the range shows 0.
 */
package app.datepicker;

/** 数值型滚动轮适配器 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	/** Constructor
	 * 	@param minVal 最小值
	 * 	@param maxVal 最大值 */
	public NumericWheelAdapter(int minVal, int maxVal) {
		this.minValue = minVal;
		this.maxValue = maxVal;
	}

	public Object getItem(int index) {
		if (index >= 0 && index < getItemsCount())
			return minValue + index;
		else
			return 0;
	}

	public int getItemsCount() {
		// Inclusive count: 0..23 gives 24 items and 1..12 gives 12.
		return maxValue - minValue + 1;
	}

	@Override
	public int indexOf(Object object) {
		// A null object becomes an empty string, which Integer.parseInt rejects with
		// NumberFormatException.
		return Integer.parseInt(object == null ? "" : object.toString()) - minValue;
	}
}
