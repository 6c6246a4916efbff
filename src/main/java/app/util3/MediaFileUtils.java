package app.util3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.jalvonex.supercarstore.model.OssBasicConfigResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import permission.LocalStore;

/**
 * Keeps picked pictures, and uploads files to the object storage that /ossService/getAssetConf
 * names.
 */
public class MediaFileUtils {

    /**
     * Copies a picture out of the temporary folder into the app's pictures folder, one folder a
     * pick type, and tells the media scanner. Returns the kept file's path, "" when the copy
     * fails.
     */
    public static String addToMediaStore(Activity activity, int pickType, String path, String fileName) {
        File base = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir = new File(base != null ? base : activity.getFilesDir(), String.valueOf(pickType));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return target.getAbsolutePath();
    }

    /**
     * Uploads the file under "type/fileName" into the configured bucket, on the calling (worker)
     * thread, with credentials from OssCredentialProvider. Returns the object's key, "" when
     * storage isn't configured or the upload fails.
     */
    public static String uploadToOss(Activity activity, int type, String path, String fileName,
                                     OSSProgressCallback<PutObjectRequest> progressCallback) {
        OssBasicConfigResult conf = LocalStore.getOssBasicConfigResult();
        if (conf == null || conf.endpoint == null || conf.bucket == null) {
            return "";
        }
        OSS oss = new OSSClient(activity.getApplicationContext(), conf.endpoint, new OssCredentialProvider(activity));
        String key = type + "/" + fileName;
        PutObjectRequest put = new PutObjectRequest(conf.bucket, key, path);
        if (progressCallback != null) {
            put.setProgressCallback(progressCallback);
        }
        try {
            oss.putObject(put);
            return key;
        } catch (ClientException e) {
            return "";
        } catch (ServiceException e) {
            return "";
        }
    }
}
