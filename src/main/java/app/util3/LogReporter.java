package app.util3;

import android.content.Context;

import com.jalvonex.supercarstore.model.UpdateLocationInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Keeps the app's reports: where a saving request was made from, and errors such as crashes and
 * failed downloads. Each report is a line of the app's private file "report_log", and goes to the
 * log too.
 */
public class LogReporter {

    private static final String TAG = "LogReporter";
    private static final String FILE = "report_log";
    private static LogReporter instance;
    private final Context context;

    private LogReporter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LogReporter getInstance(Context context) {
        if (instance == null) {
            instance = new LogReporter(context);
        }
        return instance;
    }

    /**
     * The request path, the action it did and where the device was.
     */
    public void uploadAddressLog(String path, String action, UpdateLocationInfo location) {
        StringBuilder sb = new StringBuilder("address ").append(path).append(' ').append(action);
        if (location != null) {
            sb.append(' ').append(location.province).append(location.city).append(location.area).append(location.address)
                    .append(" (").append(location.latitude).append(',').append(location.longitude).append(')');
        }
        write(sb.toString());
    }

    public void uploadErrorLog(String error) {
        write("error " + error);
    }

    private synchronized void write(String line) {
        String text = DateUtils.currentDateTime() + ' ' + line.replace('\n', ' ');
        Logger.info(TAG, text);
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(FILE, Context.MODE_APPEND);
            out.write((text + "\n").getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            Logger.warn(TAG, e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
