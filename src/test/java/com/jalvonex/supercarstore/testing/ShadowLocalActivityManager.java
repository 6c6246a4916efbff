package com.jalvonex.supercarstore.testing;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host glue (registered in robolectric.properties): on Android, LocalActivityManager passes its
 * group to Activity.attach as the started activity's parent, and getParent() answers it;
 * Robolectric's getParent() answers only what setParent set. So an activity started here answers
 * the parent that attach was given (the plate and VIN captures answer their form through it).
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    @RealObject
    private LocalActivityManager realManager;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        Window window = reflector(ManagerReflector.class, realManager).startActivity(id, intent);
        Activity started = realManager.getActivity(id);
        if (started != null) {
            shadowOf(started).setParent(ReflectionHelpers.<Activity>getField(started, "mParent"));
        }
        return window;
    }

    @ForType(LocalActivityManager.class)
    interface ManagerReflector {
        @Direct
        Window startActivity(String id, Intent intent);
    }
}
