/*
 * Runs one Baidu location request at a time and hands the first fix to a caller's listener. start
 * stops any running client, builds a new one with the internal LocationReceiver, and stores the
 * listener in a static field. On a fix, the receiver stops and clears the client, then forwards
 * the location and clears the listener. Calling start again before a fix replaces the pending
 * listener.
 */
package app.util3;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    public static void start(Context ctx, BDLocationListener listener) {
        // Stops a running client but does not clear the field; the new client assigned below
        // replaces it.
        stop2();
        try {
            // Privacy consent is set before the client is constructed.
            LocationClient.setAgreePrivacy(true);
            client = new LocationClient(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.registerLocationListener(new LocationReceiver());
        LocationClientOption option = createOption();
        client.setLocOption(option);
        // The listener is stored before start, so a fix that arrives right away still finds it.
        LocationHelper.listener = listener;
        client.start();
    }

    public static void stop2() {
        if (client != null && client.isStarted()) {
            client.stop();
        }
    }

    private static LocationClientOption createOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Address type "all" fills city, province, district and the address string that
        // CachedLocationProvider stores; coordinates are returned as bd09ll.
        option.setAddrType("all");
        return option;
    }

    private static LocationClient client;
    private static BDLocationListener listener;

    public static class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The client is stopped on the first fix, so each start yields a single forwarded
            // location.
            if (getClient() != null) {
                getClient().stop();
                setClient(null);
            }
            if (getListener() != null) {
                getListener().onReceiveLocation(location);
                setListener(null);
            }
        }
    }

    static LocationClient getClient() {
        return client;
    }

    static BDLocationListener getListener() {
        return listener;
    }

    static void setClient(LocationClient client) {
        LocationHelper.client = client;
    }

    static void setListener(BDLocationListener listener) {
        LocationHelper.listener = listener;
    }
}
