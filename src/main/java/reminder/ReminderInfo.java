package reminder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util3.DateUtil;

/**
 * One local reminder: the event it belongs to, its text, the times ("yyyy-MM-dd HH:mm:ss") it
 * goes off, the event's start and end, and whether it is a snoozed copy ("1") or not ("0").
 * reminderMillis is the time of the one firing this object stands for.
 */
public class ReminderInfo implements Serializable {
    private final String eventId;
    private final String content;
    private final List<String> reminderTimes;
    private final String startTime;
    private final String endTime;
    private final String isDelay;
    private String reminderMillis;

    public ReminderInfo(String eventId, String content, List<String> reminderTimes, String startTime,
                        String endTime, String isDelay) {
        this.eventId = eventId;
        this.content = content;
        this.reminderTimes = reminderTimes != null ? reminderTimes : new ArrayList<String>();
        this.startTime = startTime;
        this.endTime = endTime;
        this.isDelay = isDelay;
    }

    public String getEventId() {
        return eventId;
    }

    public String getContent() {
        return content;
    }

    public List<String> getReminderTimes() {
        return reminderTimes;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsDelay() {
        return isDelay;
    }

    /** The firing time in milliseconds; without one set, the first reminder time. */
    public String getReminderMillis() {
        if (reminderMillis == null && !reminderTimes.isEmpty()) {
            return String.valueOf(DateUtil.parseDateTime(reminderTimes.get(0)));
        }
        return reminderMillis;
    }

    public void setReminderMillis(String reminderMillis) {
        this.reminderMillis = reminderMillis;
    }
}
