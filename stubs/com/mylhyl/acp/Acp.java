// Stand-in for the Acp runtime-permission library's Acp (the real one asks the user through a
// system dialog). The user's answer here is a setting of this machine: the system property
// acp.denied lists (comma-separated) the permissions the user refuses; every other permission
// asked for is granted. The listener is told on the main thread: onGranted when none is refused,
// else onDenied with the refused ones.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Acp {
    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(AcpOptions options, final AcpListener listener) {
        List<String> refused = Arrays.asList(System.getProperty("acp.denied", "").split(","));
        final List<String> denied = new ArrayList<>();
        for (String permission : options.permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && refused.contains(permission)) {
                denied.add(permission);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (denied.isEmpty()) {
                    listener.onGranted();
                } else {
                    listener.onDenied(denied);
                }
            }
        });
    }
}
