/*
 * Receives a picker dialog's outcome: either a cancel or the picked value as text.
 */
package app.timepicker;

public interface PickerListener {
    void onCancel();

    void onPicked(String value);
}
