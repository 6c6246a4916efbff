/*
 * Downloads an APK with xUtils to a fixed path on external storage. Once the file is complete, it
 * posts an "install_apk" event on the default EventBus carrying the Version passed to download.
 * The version is held in a static field between the call and the callback. A second download
 * started before the first finishes therefore replaces the version that the first completion will
 * post.
 */
package app.util3;

import android.os.Environment;

import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Version;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ApkDownloader {


    public static final String apkPath = Environment.getExternalStorageDirectory() + "/SuperCarStore/superCarStore.apk";
    private static Version pendingVersion;
    private static Callback.Cancelable downloadTask;

    public static void download(String url, Version bean){
        pendingVersion = bean;
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apkPath);
        downloadTask = x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Only partial progress is forwarded here, so the install event can come only from
                // onSuccess.
                if (total > current) {
                    notifyProgress(total, current);
                }
            }

            @Override
            public void onSuccess(File result) {
                // Passing the file length as both total and current sends notifyProgress into its
                // install branch.
                notifyProgress(result.length(), result.length());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void notifyProgress(long total, long current) {
        // While bytes remain, the fraction is scaled to a whole percent, e.g. 250 of 1000 gives
        // 0.25 and "25". A current value equal to or larger than total posts the event instead.
        if (total > current) {
            double percent = (current / (double) total);
            DecimalFormat df = new DecimalFormat("0");
            df.format(new Double(percent * 100).doubleValue());
        }
        else {
            EventMessage eventMessage = new EventMessage();
            eventMessage.setAction("install_apk");
            eventMessage.putObject("version", pendingVersion);
            EventBus.getDefault().post(eventMessage);
        }
    }

}
