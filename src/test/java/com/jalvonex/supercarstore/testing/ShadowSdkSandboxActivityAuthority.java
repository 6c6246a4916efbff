package com.jalvonex.supercarstore.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue (registered in robolectric.properties): Android 15's ActivityThread asks this host class
 * whether an activity embedded by LocalActivityManager (ScanIndexAct2's plate and VIN tabs) is an
 * SDK sandbox activity, which Robolectric can't answer without a system context. No app here is an
 * SDK sandbox, so the answer is no.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
