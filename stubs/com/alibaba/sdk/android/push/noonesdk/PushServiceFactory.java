// Stand-in for the Aliyun push SDK's PushServiceFactory (the real service needs Aliyun's servers).
// Kept in memory: registering (after init) issues this device's id; the push channel is turned on
// and off once registered. Nothing is ever pushed. Callbacks run on the main thread.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * Holds one shared in-memory service. init only sets a flag and ignores the context, and register
 * then makes the device id locally from a random UUID, whereas the real SDK gets that id from
 * Aliyun's push servers.
 */
public class PushServiceFactory {
    private static final PushService service = new PushService();

    public static void init(Context context) {
        service.initialised = true;
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    private static class PushService implements CloudPushService {
        boolean initialised;
        String deviceId;
        boolean channelOn;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (initialised && deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                channelOn = true;
            }
            answer(callback, initialised, deviceId);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            if (deviceId != null) {
                channelOn = true;
            }
            answer(callback, deviceId != null, "on");
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            if (deviceId != null) {
                channelOn = false;
            }
            answer(callback, deviceId != null, "off");
        }

        private void answer(final CommonCallback callback, final boolean ok, final String response) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFailed("NOT_REGISTERED", "push service not initialised or registered");
                    }
                }
            });
        }
    }
}
