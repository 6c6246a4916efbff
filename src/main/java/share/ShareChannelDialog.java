package share;

import android.app.Activity;

/**
 * The share sheet under the name the web views use.
 */
public class ShareChannelDialog extends ShareSheet {
    public ShareChannelDialog(Activity activity) {
        super(activity);
    }
}
