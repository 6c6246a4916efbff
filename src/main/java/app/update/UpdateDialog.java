/*
 * Dialog that takes a Version, or one read back from the serialized "VersionInfo" app file, and
 * updates the app. It deletes any earlier APK, shows the current and server versions, downloads
 * the new APK to external storage with xUtils, mirrors the progress in the dialog and in a custom
 * status-bar notification, then opens the system installer and closes. The constructor only wires
 * the views; bindVersion drives the rest, and showVersionInfo must set up the notification before
 * any progress callback uses it. The downloading flag, shared by the download callbacks and the
 * back key, decides whether back sends the task to the background or dismisses the dialog. A
 * forced update hides the close button and ignores back.
 */
package app.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import app.util3.LogReporter;

import cn.udesk.R;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.view.dialog.BaseDialog;

import java.io.File;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 应用更新提示框
 */
public class UpdateDialog extends BaseDialog implements android.view.View.OnClickListener {
    /**
     * Serves as the context for views, app file input, notifications, permission requests and the
     * installer launch.
     */
    private Activity activity;

    private ImageView closeButton;
    private TextView percentText;
    private TextView errorText;
    private TextView sizeText;
    private TextView hintText;
    private TextView serverVersionText;
    private TextView versionText;
    private ProgressBar progressBar;

    private NotificationManager notificationManager;
    private RemoteViews notificationView;
    private Notification notification;
    private PendingIntent pendingIntent;

    /**
     * The same location that deleteOldApk clears before each download, so a stale package is never
     * installed.
     */
    private String apkPath = Environment.getExternalStorageDirectory() + "/SuperCarStore/superCarStore.apk";
    /**
     * Stays null until downloadApk runs.
     */
    private Callback.Cancelable downloadTask;
    private Version version;
    private File apkFile;
    /**
     * Set on every progress tick and cleared on error, cancel, finish and success; only onKeyDown
     * reads it.
     */
    private boolean downloading;

    /**
     * Created only on API 26 and above.
     */
    private NotificationChannel channel = null;

    /**
     * 获取布局文件
     *
     */
    @Override
    protected int getLayout() {
        return R.layout.dialog_update_info;
    }

    public UpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Views must be found before setListener attaches to closeButton.
        this.findView();
        this.setListener();
    }

    /**
     * 根据布局id查找视图
     */
    private void findView() {
        this.closeButton = (ImageView)this.findViewById(R.id.id_btn_close);
        this.percentText = (TextView)this.findViewById(R.id.progress_percent);
        this.progressBar = (ProgressBar)this.findViewById(R.id.update_pb);
        this.errorText = (TextView)this.findViewById(R.id.error_text);
        this.sizeText = (TextView)this.findViewById(R.id.update_size);
        this.hintText = (TextView)this.findViewById(R.id.text_text);
        this.versionText = (TextView)this.findViewById(R.id.version_text);
        this.serverVersionText = (TextView)this.findViewById(R.id.version_server_text);
    }

    /**
     * 将字节数转换为友好的显示格式
     *
     * @param size  字节数
     */
    public static String formatSize(long size) {
        // Example: 500 gives "500B" with no decimals, 1536 gives "1.50KB", and 3145728 gives
        // "3.00MB". The thresholds are compared as floats.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String fileSize;
        if ((float)size >= 1024.0F * 1024.0F) {
            fileSize = decimalFormat.format((float)size / (1024.0F * 1024.0F)) + "MB";
        } else if ((float)size >= 1024.0F) {
            fileSize = decimalFormat.format((float)size / 1024.0F) + "KB";
        } else {
            fileSize = size + "B";
        }

        return fileSize;
    }

    /**
     * 从本地读取版本信息
     */
    private void loadLocalVersion() {
        // Any failure, such as a missing file or a different class, is only printed and leaves
        // version null.
        try (ObjectInputStream input = new ObjectInputStream(this.activity.openFileInput("VersionInfo"))) {
            this.version = (Version)input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindVersion(Version version) {
        this.version = version;
        // A null argument falls back to the locally saved version. If that also fails, nothing
        // else is set up and the dialog shows no version data.
        if (this.version == null) {
            this.loadLocalVersion();
        }

        if (this.version != null) {
            // The order matters: the old file is removed first, and showVersionInfo sets up the
            // notification that the progress callbacks of startDownload use.
            this.deleteOldApk();
            this.showVersionInfo();
            this.startDownload();
            this.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 删除旧安装包
     */
    private void deleteOldApk() {
        try {
            // Builds the same path as apkPath from two parts. The result of delete is ignored, and
            // exceptions are only printed.
            this.apkFile = new File(Environment.getExternalStorageDirectory() + "/SuperCarStore/", "superCarStore.apk");
            if (this.apkFile.exists()) {
                this.apkFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        this.closeButton.setOnClickListener(this);
    }

    /**
     * 初始化状态栏通知相关参数
     */
    private void initNotification() {
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        this.notificationManager = (NotificationManager)this.activity.getSystemService("notification");
        // From API 26 a notification needs an existing channel, so the channel is created before
        // the builder uses its id.
        if (Build.VERSION.SDK_INT >= 26) {
            this.createChannel();
            this.notification = this.buildNotification(this.activity, "超级车店", "正在下载新版本，请稍后...").build();
        } else {
            this.notification = new Notification();
        }

        // The custom RemoteViews layout becomes the notification body that showProgress updates.
        this.notificationView = new RemoteViews(this.activity.getPackageName(), R.layout.notification_layout);
        Intent intent = new Intent(this.activity, UpdateDialog.class);
        this.pendingIntent = PendingIntent.getActivity(this.activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.notification.contentView = this.notificationView;
        this.notification.contentIntent = this.pendingIntent;
        // R.mipmap.ic_launcher is also used as the notification id everywhere, so notify replaces
        // the same entry and cancel removes it.
        this.notification.icon = R.mipmap.ic_launcher;
        this.notificationView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
    }

    /**
     * 版本升级
     *
     * @param file  安装包
     */
    private void installApk(File file) {
        // From API 24, file URIs cannot be passed to other apps, so a FileProvider content URI
        // with a read grant is used. Its authority must match a provider the app declares.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(this.activity, "com.jalvonex.supercarstore.provider", file);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            this.activity.startActivity(intent);
        } else if (ContextCompat.checkSelfPermission(this.activity, "android.permission.REQUEST_INSTALL_PACKAGES") != PackageManager.PERMISSION_GRANTED) {
            Acp.getInstance(this.activity).request((new AcpOptions.Builder()).setPermissions(new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}).build(), new AcpListener() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UpdateDialog.this.activity.startActivity(intent);
                }

                @Override
                public void onDenied(List<String> permissions) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UpdateDialog.this.activity.startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
        }

    }

    /**
     * 根据下载进度动态更新进度条
     *
     * @param total  总长度
     * @param current  当前下载长度
     */
    private void showProgress(long total, long current) {
        // Runs only while total exceeds current. Example: total 2,000,000 and current 500,000 give
        // percent "25" and progress 25. Percent is rounded while progress is truncated, so current
        // 999 of 1000 shows "100%" with progress 99.
        if (total > current) {
            NumberFormat format = new DecimalFormat("0");
            String percent = format.format((new Double((double)current / (double)total)).doubleValue() * 100.0D);
            // Integer math: 100 * 999 / 1000 = 99.
            int progress = total == 0L ? 0 : (int)(100L * current / total);
            if (progress > 100) {
                progress = 100;
            }

            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(progress);
            this.percentText.setText(percent + "%");
            this.sizeText.setText(formatSize(current));
            this.hintText.setText("/" + formatSize(total));
            // Cases are checked in order: negative progress marks a failure, below 100 updates the
            // bar, and 100 or more removes the notification.
            if (progress < 0) {
                this.notificationView.setTextViewText(R.id.rate_text, "下载失败,点击可重新下载");
                this.notificationManager.notify(R.mipmap.ic_launcher, this.notification);
            } else if (progress < 100) {
                this.notificationView.setProgressBar(R.id.progress, 100, progress, false);
                this.notificationView.setTextViewText(R.id.rate_text, "下载" + percent + "%");
                this.notificationManager.notify(R.mipmap.ic_launcher, this.notification);
            } else if (progress >= 100) {
                this.notificationView.setTextViewText(R.id.rate_text, "下载完成");
                this.notificationManager.cancel(R.mipmap.ic_launcher);
            }
        } else {
            this.notificationView.setTextViewText(R.id.rate_text, "下载完成");
            this.notificationManager.cancel(R.mipmap.ic_launcher);
        }

    }

    /**
     * 开始下载安装包
     */
    private void startDownload() {
        // From API 23 the write permission must be granted at runtime, because apkPath is on
        // external storage. If it is denied, a toast is shown and no download starts.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            Acp.getInstance(this.activity).request((new AcpOptions.Builder()).setPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).build(), new AcpListener() {
                @Override
                public void onGranted() {
                    UpdateDialog.this.downloadApk(UpdateDialog.this.version.file);
                }

                @Override
                public void onDenied(List<String> permissions) {
                    Toast.makeText(UpdateDialog.this.activity, UpdateDialog.this.activity.getResources().getString(R.string.denied_write_permission), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            this.downloadApk(this.version.file);
        }

    }

    /**
     * 显示版本的相关信息
     */
    private void showVersionInfo() {
        // With a forced update the close button disappears, and onKeyDown also ignores back, so
        // the dialog cannot be left from inside it.
        if (this.version.forceUpdate) {
            this.closeButton.setVisibility(View.GONE);
        }

        try {
            // If the lookup fails, versionText keeps its layout default.
            PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            this.versionText.setText("当前版本：" + versionName);
        } catch (Exception e) {
            ;
        }

        this.serverVersionText.setText("服务器版本：" + this.version.versionDesc);
        // Called here so the notification objects exist before startDownload can report progress.
        this.initNotification();
    }

    /**
     * 创建一个channel对象,适用于Android 8.0的通知栏消息
     */
    public void createChannel() {
        // The channel id "1" must match the id that buildNotification uses and that onSuccess
        // deletes.
        this.channel = new NotificationChannel("1", "Channel1", 2);
        this.notificationManager.createNotificationChannel(this.channel);
    }

    /**
     * Uses the channel-id constructor, so it is only called on the API 26 path. An empty vibration
     * pattern and a null sound keep the frequent progress updates silent.
     */
    public Notification.Builder buildNotification(Context context, String title, String text) {
        Notification.Builder builder = new Notification.Builder(context, "1");
        builder.setVibrate(new long[0]);
        builder.setSound((Uri)null);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        return builder;
    }

    /**
     * 下载安装包
     *
     * @param url  下载路径
     */
    public void downloadApk(String url) {
        RequestParams params = new RequestParams(url);
        // Saves to apkPath, the file that deleteOldApk cleared beforehand.
        params.setSaveFilePath(this.apkPath);
        this.downloadTask = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the progress widgets are hidden, an error text is shown, and the
                // message is uploaded through LogReporter; the notification is not changed.
                UpdateDialog.this.downloading = false;
                UpdateDialog.this.percentText.setVisibility(View.INVISIBLE);
                UpdateDialog.this.progressBar.setVisibility(View.GONE);
                UpdateDialog.this.sizeText.setVisibility(View.GONE);
                UpdateDialog.this.hintText.setVisibility(View.GONE);
                UpdateDialog.this.errorText.setVisibility(View.VISIBLE);
                UpdateDialog.this.errorText.setText("下载失败");
                String message = ex.getMessage();
                LogReporter.getInstance(UpdateDialog.this.activity).uploadErrorLog("升级下载失败错误日志：" + message);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Reached when the close button cancels downloadTask.
                UpdateDialog.this.downloading = false;
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Marked on every tick, so a back press during the download sends the task to the
                // background instead of closing.
                UpdateDialog.this.downloading = true;
                UpdateDialog.this.showProgress(total, current);
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                UpdateDialog.this.downloading = false;
            }

            @Override
            public void onSuccess(File file) {
                UpdateDialog.this.downloading = false;
                UpdateDialog.this.notificationView.setTextViewText(R.id.rate_text, "下载完成");
                // On API 26 and above, deleting the channel also removes its notification; older
                // versions cancel it by id.
                if (Build.VERSION.SDK_INT >= 26) {
                    UpdateDialog.this.notificationManager.deleteNotificationChannel("1");
                } else {
                    UpdateDialog.this.notificationManager.cancel(R.mipmap.ic_launcher);
                }

                // The installer is launched before dismiss, since installApk still uses the
                // activity.
                UpdateDialog.this.installApk(file);
                UpdateDialog.this.dismiss();
            }
        });
    }

    /**
     * 设置点击事件
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.id_btn_close:
                // no download is running when the storage permission was denied
                if (this.downloadTask != null) {
                    this.downloadTask.cancel();
                }
                // Cancels the notification even when no download ever started.
                this.notificationManager.cancel(R.mipmap.ic_launcher);
                this.dismiss();
            default:
                break;
        }
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false for a forced update without dismissing or moving the task.
            if (this.version.forceUpdate) {
                return false;
            } else {
                // While downloading, the task is sent to the background so the download keeps
                // running; otherwise the dialog closes.
                if (this.downloading) {
                    this.activity.moveTaskToBack(true);
                } else {
                    this.dismiss();
                }

                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
