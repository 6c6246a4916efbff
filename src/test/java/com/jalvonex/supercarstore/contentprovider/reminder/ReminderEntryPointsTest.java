/*
 * Drives the reminder feature through the entry points Android calls, under Robolectric. Rows go
 * into ReminderContentProvider through the content resolver, and broadcasts reach the boot and
 * alarm receivers. The test then checks AlarmManager, NotificationManager and the started services
 * through their shadows. Before each test, setUp clears ReminderManager's static instance and
 * registers the provider. Work that finishes later is awaited with waitFor, which keeps draining
 * the main looper, and tests read the provider's table back to see what boot dropped or what a
 * delay stored.
 */
package com.jalvonex.supercarstore.contentprovider.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import app.util3.DateUtil;
import reminder.ReminderInfo;
import reminder.ReminderManager;

/** The reminder entry points as Android reaches them: the provider, the boot receiver and the alarm receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReminderEntryPointsTest {
    /**
     * The application of the running test; every system service and resolver below is taken from
     * it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // each test runs in a new Application, as each process on a device has its own: the manager made in an earlier one is dropped
        java.lang.reflect.Field manager = ReminderManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        // The target is null because instance is a static field, so this clears it for the whole
        // class.
        manager.set(null, null);
        // Registers the provider under the authority the test's URIs use, including the unknown
        // path in the last test, so it must run before any insert.
        Robolectric.setupContentProvider(ReminderContentProvider.class, "com.sp.reminderprovider");
    }

    @Test
    public void bootRestoresStoredRemindersAndStartsTheService() throws Exception {
        long now = System.currentTimeMillis();
        // One reminder a minute in the past and one an hour ahead, so boot has one reminder to
        // drop and one to reschedule.
        insert("3", now - 60000L, "旧提醒");
        insert("4", now + 3600000L, "年检提醒");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The only alarm set is for the future reminder, at now plus 3,600,000 ms (one hour); the
        // past one gets none.
        assertEquals(now + 3600000L, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Cursor rows = app.getContentResolver().query(ReminderManager.REMINDER_URI, new String[]{"content"}, null, null, null);
        // The past row is gone from the table, so exactly one row is left, the one due in an hour.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("年检提醒", rows.getString(0));
        rows.close();
    }

    @Test
    public void alarmPostsTheReminderThatOpensItsScreenAndTheCancelActionRemovesIt() throws Exception {
        // The time is formatted to whole seconds, so any milliseconds of the current time are
        // lost.
        String soon = DateUtil.formatSecond(System.currentTimeMillis() + 3600000L);
        ReminderInfo info = new ReminderInfo("12", "保养到期", Arrays.asList(soon), soon, soon, "0");
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(new Intent(app, ReminderBroadcastReceiver.class).putExtra("ReminderInfo", info));
        // The notification id is 12, the same number as the event id passed as a string to
        // ReminderInfo.
        waitFor(() -> shadowOf(notifications).getNotification(12) != null);
        Notification posted = shadowOf(notifications).getNotification(12);
        assertEquals("保养到期", shadowOf(posted).getContentText());
        // The notification's content intent opens ShowReminderAct and carries the same
        // ReminderInfo as a serializable extra.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ShowReminderAct.class.getName(), opens.getComponent().getClassName());
        assertEquals("保养到期", ((ReminderInfo) opens.getSerializableExtra("ReminderInfo")).getContent());
        // Posting the reminder also started ReminderService; reading it here consumes it, so the
        // check after cancelling sees only later starts.
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent("com.jalvonex.supercarstore.cancel.reminder.broadcast")
                .setPackage(app.getPackageName()).putExtra("ReminderInfo", info));
        waitFor(() -> shadowOf(notifications).getNotification(12) == null);
        // Cancelling removes the notification and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aReminderOpenedFromItsNotificationIsPutOffByTheMinutesPicked() throws Exception {
        SignedInStore store = SignedInStore.start(); // a store's reminders ring while it is signed in
        try {
            String soon = DateUtil.formatSecond(System.currentTimeMillis() + 3600000L);
            ReminderInfo info = new ReminderInfo("13", "年检到期", Arrays.asList(soon), soon, soon, "0");
            final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            app.sendBroadcast(new Intent(app, ReminderBroadcastReceiver.class).putExtra("ReminderInfo", info));
            waitFor(() -> shadowOf(notifications).getNotification(13) != null);
            Intent opens = shadowOf(shadowOf(notifications).getNotification(13).contentIntent).getSavedIntent();
            // Builds the screen from the very intent the notification would open.
            ShowReminderAct shown = Robolectric.buildActivity(ShowReminderAct.class, opens).setup().get();

            Finger.tap(shown.findViewById(R.id.show_reminder_act_delay)); // 提醒
            Finger.tap(shown.findViewById(R.id.show_reminder_act_delay_15)); // 15分钟后提醒

            assertTrue(shown.isFinishing());
            waitFor(() -> shadowOf(notifications).getNotification(13) == null);
            // The delay counts from the reminder's time, not from the tap; for a reminder at
            // 10:00:00 the alarm is at 10:15:00 (15 × 60000 = 900,000 ms later).
            long later = DateUtil.parseDateTime(soon) + 15 * 60000L;
            final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            assertEquals(later, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
            // The reminder is still one row for event 13, with is_delay now set to "1".
            Cursor rows = app.getContentResolver().query(ReminderManager.REMINDER_URI, new String[]{"content", "is_delay"}, "event_id=?", new String[]{"13"}, null);
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("年检到期", rows.getString(0));
            assertEquals("1", rows.getString(1));
            rows.close();
        } finally {
            // Stopped even when an assertion fails, so a later test does not start signed in.
            store.stop();
        }
    }

    @Test
    public void aRowUriNarrowsTheCallersSelectionToThatRowAndOtherUrisAreRefused() {
        ContentResolver resolver = app.getContentResolver();
        long now = System.currentTimeMillis();
        // Two rows share event 5 and are a second apart: a is due at now + 1000 ms and b at now +
        // 2000 ms.
        Uri first = insert("5", now + 1000L, "a");
        insert("5", now + 2000L, "b");
        // A row URI reports the single-item MIME type.
        assertEquals("vnd.android.cursor.item/reminder", resolver.getType(first));

        ContentValues values = new ContentValues();
        values.put("content", "改");
        // The selection alone matches both rows, but with the row URI only one is updated.
        assertEquals(1, resolver.update(first, values, "event_id=?", new String[]{"5"}));
        // Sorting by reminder_millsec puts the updated first row before b.
        Cursor rows = resolver.query(ReminderManager.REMINDER_URI, new String[]{"content"}, "event_id=?", new String[]{"5"}, "reminder_millsec ASC");
        rows.moveToFirst();
        assertEquals("改", rows.getString(0));
        rows.moveToNext();
        assertEquals("b", rows.getString(0));
        rows.close();
        // The row URI again narrows the delete to one row; the table URI then deletes the one
        // left.
        assertEquals(1, resolver.delete(first, "event_id=?", new String[]{"5"}));
        assertEquals(1, resolver.delete(ReminderManager.REMINDER_URI, "event_id=?", new String[]{"5"}));
        try {
            resolver.query(Uri.parse("content://com.sp.reminderprovider/other"), null, null, null, null);
            fail("an unknown path is refused");
        } catch (IllegalArgumentException expected) {
            // The refusal names the unknown path in its message.
            assertTrue(expected.getMessage().contains("other"));
        }
    }

    /**
     * Inserts one reminder row with is_delay "0" and the time stored twice, as a millisecond
     * string and as formatted text; it fails at once if the provider returns no row URI.
     */
    private Uri insert(String eventId, long millis, String content) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("reminder_millsec", String.valueOf(millis));
        values.put("content", content);
        values.put("reminder_time", DateUtil.formatSecond(millis));
        values.put("is_delay", "0");
        Uri row = app.getContentResolver().insert(ReminderManager.REMINDER_URI, values);
        assertNotNull(row);
        return row;
    }

    /**
     * Polls up to 3000 times; each round runs the tasks posted to the main looper, then sleeps 20
     * ms, which is about 60 seconds in all.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", condition.call());
    }
}
