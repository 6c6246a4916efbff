package delegate;

import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;

/**
 * A Context that hands every call on to the fragment's activity.
 */
public class DelegateContext extends ContextWrapper {

    public DelegateContext(FragmentActivity activity) {
        super(activity);
    }
}
