package timepicker;

import android.content.Context;
import android.text.TextUtils;

import app.timepicker.TimePickerDialog;

/**
 * Date and time picker that also opens on a date without a time ("2020-05-01" starts at 00:00).
 * The picked value is "yyyy-MM-dd HH:mm" as TimePickerDialog gives it.
 */
public class DateTimePickerDialog extends TimePickerDialog {

    public DateTimePickerDialog(Context context, String initialValue) {
        super(context, withTime(initialValue));
    }

    static String withTime(String value) {
        if (TextUtils.isEmpty(value) || value.trim().contains(" ")) {
            return value;
        }
        return value.trim() + " 00:00";
    }
}
