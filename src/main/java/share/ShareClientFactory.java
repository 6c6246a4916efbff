package share;

import android.content.Context;

import sharing.ShareClient;

/**
 * Makes the WeChat share client of a screen.
 */
public class ShareClientFactory {
    private static final ShareClientFactory INSTANCE = new ShareClientFactory();

    public static ShareClientFactory getInstance() {
        return INSTANCE;
    }

    public ShareClient createClient(Context context) {
        return new ShareClient(context);
    }
}
