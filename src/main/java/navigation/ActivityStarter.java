/*
 * Holds one shared instance, reached through getInstance, whose two methods start a screen from
 * the given activity, with or without a request code for a result.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * The one place where ActivityNavigator's launches start their screens.
 */
public class ActivityStarter {
    private static final ActivityStarter INSTANCE = new ActivityStarter();

    public static ActivityStarter getInstance() {
        return INSTANCE;
    }

    public void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
