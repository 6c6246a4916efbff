/*
 * Checks that adding a reminder with one firing time an hour past and two ahead schedules its
 * alarm for the nearest future time and keeps only the future times stored. Robolectric supplies
 * the content provider and a shadow alarm manager to inspect.
 */
package reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.jalvonex.supercarstore.contentprovider.reminder.ReminderContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import app.util3.DateUtil;

/** A stored reminder's past firings are dropped and the alarm goes to its next one to come. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReminderNextAlarmTest {

    @Test
    public void alarmIsSetForTheNextFiringAndPastOnesAreDropped() {
        // The provider is registered under this authority first so the reminder's writes and the
        // later count query reach it.
        Robolectric.setupContentProvider(ReminderContentProvider.class, "com.sp.reminderprovider");
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // One- and two-hour offsets keep each time clearly on its side of now after
        // second-precision formatting.
        String past = DateUtil.formatSecond(now - 3600000L);
        String soon = DateUtil.formatSecond(now + 3600000L);
        String later = DateUtil.formatSecond(now + 7200000L);

        // The times are passed unsorted, so the alarm must still land on soon, the earliest future
        // one.
        ReminderManager.getInstance(context).addReminder(new ReminderInfo("7", "保养提醒",
                Arrays.asList(later, past, soon), soon, later, "0"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(DateUtil.parseDateTime(soon), alarm.getTriggerAtMs());
        // The pending intent's saved intent carries the reminder under the "ReminderInfo" extra.
        ReminderInfo fired = (ReminderInfo) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("ReminderInfo");
        assertEquals("保养提醒", fired.getContent());
        assertEquals(String.valueOf(DateUtil.parseDateTime(soon)), fired.getReminderMillis());
        Cursor rows = context.getContentResolver().query(ReminderManager.REMINDER_URI, null, null, null, null);
        // Two rows, for soon and later; the past time was dropped.
        assertEquals(2, rows.getCount());
        rows.close();
    }
}
