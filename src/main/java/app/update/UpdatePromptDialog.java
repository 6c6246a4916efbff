/*
 * Update prompt dialog. It loads the version's updateInfo URL into a WebView and hides the close
 * button for forced updates. It then lets the user install an APK from a fixed external-storage
 * path, or take the "open" path to LakalaPayHelper or an UpdateDialog. setVersion must be called
 * before the user interacts, because onClick and onKeyDown read version. Closing, opening,
 * installing, and a non-forced back press each record the current time in LocalStore, which
 * UpdateChecker reads to limit optional prompts to once a day.
 */
package app.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.view.dialog.BaseDialog;

import java.io.File;
import java.util.List;

import app.util3.LakalaPayHelper;
import permission.LocalStore;

public class UpdatePromptDialog extends BaseDialog implements
		View.OnClickListener {
	/**
	 * 活动
	 */
	private Activity activity;
	/**
	 * 关闭按钮
	 */
	private ImageView closeButton;
	/**
	 * 打开按钮
	 */
	private LinearLayout openButton;
	/**
	 * 更新按钮
	 */
	private LinearLayout updateButton;
	/**
	 * web view
	 */
	private WebView webView;
	/**
	 * 加载view
	 */
	private LinearLayout loadingLayout;

	/**
	 * apk文件
	 */
	private File apkFile;

	private Version version;

	/**
	 * findView must run before setListener, which attaches click listeners to the views it looks
	 * up. initApkFile only builds the path.
	 */
	public UpdatePromptDialog(Activity context) {
		super(context);
		activity = context;
		initApkFile();
		findView();
		setListener();
	}


	private void initApkFile() {
		try {
			// The path is SuperCarStore/superCarStore.apk under external storage. Nothing in this
			// class writes the file; installApk only reads it.
			apkFile = new File(Environment.getExternalStorageDirectory()
					+ "/SuperCarStore/", "superCarStore.apk");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		webView = (WebView) findViewById(R.id.wv_version);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		openButton = (LinearLayout) findViewById(R.id.ll_open);
		updateButton = (LinearLayout) findViewById(R.id.ll_update);
		closeButton = (ImageView) findViewById(R.id.iv_close);
	}

	@Override
	protected int getLayout() {
		return R.layout.dialog_update;
	}

	/**
	 * 安装应用
	 */
	private void installApk() {
		if (Build.VERSION.SDK_INT >= 24) {
			Uri fileUri = FileProvider.getUriForFile(activity,
					"com.jalvonex.supercarstore.provider", apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
			activity.startActivity(intent);
		} else if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.REQUEST_INSTALL_PACKAGES)
				!= PackageManager.PERMISSION_GRANTED) {
			// Below API 24, when REQUEST_INSTALL_PACKAGES is not granted, the Acp library requests
			// it. The installer is opened with a file Uri whether the permission is granted or
			// denied.
			Acp.getInstance(activity).request(new AcpOptions.Builder()
							.setPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
							.build(),
					new AcpListener() {

						@Override
						public void onGranted() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						}

						@Override
						public void onDenied(List<String> permissions) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						}
					});
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	private void recordCheckTime() {
		LocalStore.setLastRemindUpdateTime(System.currentTimeMillis());
	}

	@Override
	public void onClick(View v) {
		// Each branch that dismisses also records the time, so a closed, opened or installed
		// optional prompt does not return until another day.
		switch (v.getId()) {
		case R.id.iv_close:
			recordCheckTime();
			dismiss();
			break;
		case R.id.ll_open:
			try {
				// If the helper app is installed, it is launched with this app's package name;
				// otherwise an UpdateDialog bound to the same version is shown. Any exception
				// skips both the time record and the dismiss, leaving this dialog open.
				if (LakalaPayHelper.isLakalaInstalled(activity)) {
					LakalaPayHelper.launchLakalaApp(activity,
							"com.jalvonex.supercarstore");
				} else {
					UpdateDialog customDialog = new UpdateDialog(activity);
					customDialog.bindVersion(version);
					customDialog.show();
				}

				recordCheckTime();
				dismiss();
			} catch (Exception e) {

			}

			break;
		case R.id.ll_update:
			// Starts the installer before this dialog closes and expects the APK to already exist
			// at apkFile.
			installApk();
			recordCheckTime();
			dismiss();
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For a forced update, back neither dismisses nor records the time, and the key is
			// reported as not handled.
			if (version.forceUpdate) {
				return false;
			} else {
				recordCheckTime();
				this.dismiss();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void setListener() {
		openButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	public void setVersion(Version version) {
		this.version = version;
		// Touches outside the dialog never close it, so only the buttons or back can dismiss it.
		setCanceledOnTouchOutside(false);
		loadingLayout.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= 8) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The spinner gives way to the WebView only at 100% progress. The zero-delay post
				// runs the swap on a later pass of the current thread's looper rather than inside
				// the callback.
				if (newProgress == 100) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
						}
					}, 0);
				}
			}
		});
		// With an empty updateInfo no page is requested, and the loading view stays shown as set
		// above.
		if (!TextUtils.isEmpty(version.updateInfo)) {
			webView.loadUrl(version.updateInfo);
		}
		// Kept hidden until the page reports full progress.
		webView.setVisibility(View.GONE);
		if (version.forceUpdate) {
			closeButton.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示安装apk状态
	 */
	public void showInstallState() {
		// Switches the dialog to install mode by showing the update button in place of the open
		// button.
		updateButton.setVisibility(View.VISIBLE);
		openButton.setVisibility(View.GONE);
	}
}
