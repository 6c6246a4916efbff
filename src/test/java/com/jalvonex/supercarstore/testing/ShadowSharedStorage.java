package com.jalvonex.supercarstore.testing;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host glue (registered in robolectric.properties): a phone has its shared storage, and
 * Environment.isExternalStorageManager() reads it (the 头像 and picture slots ask it before their
 * picker opens, 关于's update before its download); Robolectric gives none unless a test adds one,
 * and drops it between tests. So the host's user answers one shared-storage folder whenever none
 * was added. It grants nothing: whether the app holds all-files access stays the host's app-ops
 * answer (the user's grant in the phone's settings).
 */
@Implements(className = "android.os.Environment$UserEnvironment", isInAndroidSdk = false)
public class ShadowSharedStorage extends ShadowEnvironment.ShadowUserEnvironment {
    @Implementation
    @Override
    protected File[] getExternalDirs() {
        if (super.getExternalDirs().length == 0) {
            ShadowEnvironment.addExternalDir("emulated/0");
        }
        return super.getExternalDirs();
    }
}
