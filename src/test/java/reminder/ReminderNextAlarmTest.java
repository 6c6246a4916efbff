package reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.jalvonex.supercarstore.contentprovider.reminder.ReminderContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

import app.util3.DateUtil;

/** A stored reminder's past firings are dropped and the alarm goes to its next one to come. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReminderNextAlarmTest {

    /** Each test runs in a new Application: the manager made in an earlier one is dropped. */
    @Before
    public void freshReminderManager() throws Exception {
        java.lang.reflect.Field instance = ReminderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void alarmIsSetForTheNextFiringAndPastOnesAreDropped() {
        Robolectric.setupContentProvider(ReminderContentProvider.class, "com.sp.reminderprovider");
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        String past = DateUtil.formatSecond(now - 3600000L);
        String soon = DateUtil.formatSecond(now + 3600000L);
        String later = DateUtil.formatSecond(now + 7200000L);

        ReminderManager.getInstance(context).addReminder(new ReminderInfo("7", "保养提醒",
                Arrays.asList(later, past, soon), soon, later, "0"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(DateUtil.parseDateTime(soon), alarm.getTriggerAtMs());
        ReminderInfo fired = (ReminderInfo) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("ReminderInfo");
        assertEquals("保养提醒", fired.getContent());
        assertEquals(String.valueOf(DateUtil.parseDateTime(soon)), fired.getReminderMillis());
        Cursor rows = context.getContentResolver().query(ReminderManager.REMINDER_URI, null, null, null, null);
        assertEquals(2, rows.getCount());
        rows.close();
    }

    /** Two reminders due at the same time: each alarm shows one, and the refresh after it sets the alarm for the other. */
    @Test
    public void twoRemindersDueAtTheSameTimeAreBothShown() throws Exception {
        Robolectric.setupContentProvider(ReminderContentProvider.class, "com.sp.reminderprovider");
        final Context context = RuntimeEnvironment.getApplication();
        final String at = DateUtil.formatSecond(System.currentTimeMillis() + 1500L);
        ReminderManager.getInstance(context).addReminder(new ReminderInfo("7", "保养提醒", Arrays.asList(at), at, at, "0"));
        ReminderManager.getInstance(context).addReminder(new ReminderInfo("8", "年检提醒", Arrays.asList(at), at, at, "0"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> System.currentTimeMillis() > DateUtil.parseDateTime(at));

        ShadowAlarmManager.ScheduledAlarm alarm;
        for (int fired = 0; fired < 3 && (alarm = alarms.getNextScheduledAlarm()) != null; fired++) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            final int eventId = Integer.parseInt(((ReminderInfo) intent.getSerializableExtra("ReminderInfo")).getEventId());
            context.sendBroadcast(intent);
            until(() -> shadowOf(notifications).getNotification(eventId) != null);
            ReminderManager.getInstance(context).refreshAlarm(); // as the service the receiver starts does
        }
        assertNotNull(shadowOf(notifications).getNotification(7));
        assertNotNull(shadowOf(notifications).getNotification(8));
    }

    private static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
