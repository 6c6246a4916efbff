package app.util3;

import android.app.Application;

import org.xutils.x;

/**
 * Initialises what the app's SDKs need, once the user has accepted the privacy
 * agreement: at that acceptance (InitAct) and on every later start (ScsApplication).
 */
public class AppInitializer {

    public static void init2(Application app) {
        // xUtils serves the APK downloads (ApkDownloader, UpdateDialog).
        x.Ext.init(app);
        // Every image view of the app goes through the universal ImageLoader.
        ImageUtils.initImageLoader(app);
        // Registering issues the push device id that registration and login upload.
        PushHelper.registerPush(app);
        SpeechInitializer.init(app);
    }
}
