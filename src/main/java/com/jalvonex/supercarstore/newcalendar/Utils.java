package com.jalvonex.supercarstore.newcalendar;

import android.content.Context;

import com.jalvonex.supercarstore.model.BookingSchedule;
import com.jalvonex.supercarstore.model.RemindingSchedule;

import java.util.HashMap;

/**
 * Calendar helpers: dp to px, and the day marks of the booking calendar and of the reminding
 * calendar, keyed by CalendarDate.toString(), that the day cells read when they draw.
 */
public class Utils {
    private static HashMap<String, BookingSchedule> markData = new HashMap<>();
    private static HashMap<String, RemindingSchedule> markData2 = new HashMap<>();

    public static int dpi2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static HashMap<String, BookingSchedule> loadMarkData() {
        return markData;
    }

    public static void setMarkData(HashMap<String, BookingSchedule> data) {
        markData = data;
    }

    public static HashMap<String, RemindingSchedule> loadMarkData2() {
        return markData2;
    }

    public static void setMarkData2(HashMap<String, RemindingSchedule> data) {
        markData2 = data;
    }
}
