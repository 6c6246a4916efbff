// Stand-in for the SMS verification SDK behind the app's SmsSender wrapper. No SMS service can be
// reached here, so every request for a code is answered as failed (event 2, result 0).
package sms;

import java.util.ArrayList;
import java.util.List;

public class SmsSender {
    public static final int EVENT_GET_CODE = 2;
    public static final int RESULT_FAILED = 0;

    private static final List<ResultListener> listeners = new ArrayList<>();

    public static synchronized void registerEventHandler(ResultListener listener) {
        listeners.add(listener);
    }

    public static synchronized void unregisterEventHandler(ResultListener listener) {
        listeners.remove(listener);
    }

    public static void sendSmsCode(String templateId, String countryCode, String phone) {
        List<ResultListener> current;
        synchronized (SmsSender.class) {
            current = new ArrayList<>(listeners);
        }
        Throwable failure = new Throwable("no SMS service is available to send a code to " + phone);
        for (ResultListener listener : current) {
            listener.onResult(EVENT_GET_CODE, RESULT_FAILED, failure);
        }
    }
}
