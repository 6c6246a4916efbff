package app.datepicker;

/**
 * Told the index a WheelView settles on after the user turns it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
