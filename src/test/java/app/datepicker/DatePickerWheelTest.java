/*
 * Builds five WheelViews carrying the year, month, day, hour and minute ids under one
 * LinearLayout, because DatePicker looks its wheels up by those ids in the root it is given. The
 * test starts the picker at 29 February 2024, 08:30, drags the year wheel by one row, and checks
 * both the picked value and the text shown.
 */
package app.datepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.dateDialog.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Turning the year wheel off a leap year takes 29 February back to the 28th. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerWheelTest {

    @Test
    public void turningTheYearClampsTheDayOfFebruary() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.mins};
        for (int id : ids) {
            WheelView wheel = new WheelView(activity, null);
            wheel.setId(id);
            root.addView(wheel);
        }
        activity.setContentView(root);
        TextView display = new TextView(activity);
        DatePicker picker = new DatePicker(root, DatePickerMode.YEAR_MONTH_DAY, display, null);
        // Months are 0-based: 1 stands for February, as the expected "02" below shows.
        picker.setupWheels(2024, 1, 29, 8, 30);
        // Lets work posted to the main looper, such as layout, run, so the wheel has a measured
        // height before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        WheelView yearWheel = (WheelView) root.findViewById(R.id.year);

        // Dragging down by one row turns the wheel back one year, to 2023.
        float row = yearWheel.getMeasuredHeight() / 5f;
        // The row height assumes five visible rows. All three events share down time t, and the
        // move and up land one row lower at y = 100 + row.
        long t = SystemClock.uptimeMillis();
        yearWheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        yearWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100 + row, 0));
        yearWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100 + row, 0));

        assertEquals("2023-02-28 08:30", picker.getSelectedDateTime());
        // "2023年02月28日" is 4+1+2+1+2+1 = 11 characters, so only the date part of the display is
        // checked, not the time.
        assertEquals("2023年02月28日", display.getText().toString().substring(0, 11));
    }
}
