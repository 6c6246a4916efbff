/*
 * Two-item minute wheel: index 0 shows 0 and index 1 shows 30, and indexOf maps 30 back to 1.
 */
package app.datepicker;

public class HalfHourWheelAdapter implements WheelAdapter {

	@Override
	public Object getItem(int position) {
		if(position==0)
			return 0;
		else
			return 30;
	}

	@Override
	public int getItemsCount() {
		return 2;
	}

	@Override
	public int indexOf(Object object) {
		int value = Integer.parseInt(object == null ? "" : object.toString());
		return value == 30 ? 1 : value;
	}

}
