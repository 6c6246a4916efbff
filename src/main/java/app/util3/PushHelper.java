/*
 * Initializes the Alibaba cloud push service and registers the device with callbacks that ignore
 * both success and failure. getDeviceId2 reads the device id from the same service that
 * registerPush initializes.
 */
package app.util3;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class PushHelper {

	public static void registerPush(Context ctx) {
		PushServiceFactory.init(ctx);
		PushServiceFactory.getCloudPushService().register(ctx, new CommonCallback() {
			@Override
			public void onSuccess(String s) {
			}
			@Override
			public void onFailed(String s, String s1) {
			}
		});
	}

	public static String getDeviceId2() {
		CloudPushService c = PushServiceFactory.getCloudPushService();
		return c.getDeviceId();
	}
}
