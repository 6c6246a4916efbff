package reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.jalvonex.supercarstore.contentprovider.reminder.ReminderBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import app.util3.DateUtil;

/**
 * Keeps the local reminders: each firing is a row of the reminder provider, and one alarm is set
 * for the earliest row. When it goes off, ReminderBroadcastReceiver drops that row and shows the
 * reminder, and the service sets the alarm for the row after it.
 */
public class ReminderManager {
    public static final Uri REMINDER_URI = Uri.parse("content://com.sp.reminderprovider/reminder");
    private static ReminderManager instance;

    private final Context context;

    private ReminderManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context);
        }
        return instance;
    }

    /** Stores a row for each of the reminder's times still to come, then sets the alarm for the next one. */
    public void addReminder(ReminderInfo reminderInfo) {
        long now = System.currentTimeMillis();
        for (String time : reminderInfo.getReminderTimes()) {
            if (DateUtil.parseDateTime(time) <= now) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("event_id", reminderInfo.getEventId());
            values.put("reminder_millsec", DateUtil.parseDateTime(time));
            values.put("content", reminderInfo.getContent());
            values.put("reminder_time", time);
            values.put("start_time", reminderInfo.getStartTime());
            values.put("end_time", reminderInfo.getEndTime());
            values.put("is_delay", reminderInfo.getIsDelay());
            context.getContentResolver().insert(REMINDER_URI, values);
        }
        refreshAlarm();
    }

    /**
     * After a reboot no alarm is left: the rows missed while the device was off are dropped, and the
     * alarm for the next stored reminder is set again.
     */
    public void restoreReminders() {
        long now = System.currentTimeMillis();
        context.getContentResolver().delete(REMINDER_URI, "reminder_millsec<=?", new String[]{String.valueOf(now)});
        refreshAlarm();
    }

    /** Drops the row of a reminder once it is shown. */
    public void removeReminder(ReminderInfo reminderInfo) {
        context.getContentResolver().delete(REMINDER_URI, "event_id=? AND reminder_millsec=?",
                new String[]{reminderInfo.getEventId(), reminderInfo.getReminderMillis()});
    }

    /** Sets the alarm for the earliest stored reminder; one already due goes off at once. */
    public void refreshAlarm() {
        ReminderInfo next = nextReminder(0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
        if (next != null) {
            intent.putExtra("ReminderInfo", next);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (next == null) {
            alarmManager.cancel(pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(next.getReminderMillis()), pendingIntent);
        }
    }

    ReminderInfo nextReminder(long after) {
        Cursor cursor = context.getContentResolver().query(REMINDER_URI,
                new String[]{"event_id", "reminder_millsec", "content", "reminder_time", "start_time", "end_time", "is_delay"},
                "reminder_millsec>?", new String[]{String.valueOf(after)}, "reminder_millsec ASC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            List<String> times = new ArrayList<String>();
            times.add(cursor.getString(3));
            ReminderInfo info = new ReminderInfo(cursor.getString(0), cursor.getString(2), times,
                    cursor.getString(4), cursor.getString(5), cursor.getString(6));
            info.setReminderMillis(String.valueOf(cursor.getLong(1)));
            return info;
        } finally {
            cursor.close();
        }
    }
}
