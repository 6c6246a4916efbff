/*
 * Posts simple notifications through a shared, lazily created instance. init must run first: it
 * stores the Context and looks up the system NotificationManager, and notify then relies on both
 * fields to build and post each notification.
 */
package org.android.tools.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

// 消息提示：notification
public class NotificationUtil {

    static NotificationUtil util;

    Context                 mContext;
    NotificationManager     nManager;

    public static final int MSG_TEXT       = 1;
   

    public static NotificationUtil getInstance() {
        return (util == null) ? (util = new NotificationUtil()) : util;
    }

    public void init(Context context) {

        mContext = context;
        nManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posting again with the same Id replaces the earlier notification instead of adding another.
     */
    public void notify(int Id, int smallIcook, String title, String content,
            PendingIntent pendingIntent) {

        // 根据构造器依次配置参数
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mContext);
        // DEFAULT_ALL asks for the default sound, vibration and lights, and auto-cancel dismisses
        // the notification once the user taps it and the pending intent fires.
        Notification message = builder.setSmallIcon(smallIcook). // set icon
                setContentTitle(title). // set title
                setAutoCancel(true). // set auto cancel
                setContentText(content). // set content
                setContentIntent(pendingIntent). // set pending intent
                setDefaults(Notification.DEFAULT_ALL). // set default
                build(); // build

        // update
        nManager.notify(Id, message);
    }
}
