/*
 * Runs an about screen: it shows the app version, makes two tappable agreement links, opens a web
 * page from the icp link, and starts an update check once storage access is held. The update path
 * goes onClick, then checkStoragePermission; if access is missing, showPermissionDialog leads to
 * requestPermission, which opens the all-files-access settings page (answered in onActivityResult
 * under code 12) or asks for read/write permissions at runtime. loadShareInfo fetches share data
 * once, caches it in shareResult and passes it to shareToWeChat, which offers chat or timeline
 * sharing. initView must run first, since it sets activity and the views every other method uses.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import callback.ActionCallback;
import config.WeChatConfig;
import share.ShareSheet;
import app.task2.ShareTask;
import app.util3.AppUpdateChecker;
import app.util3.NetworkUtils;

public class AboutFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = AboutFragment.class.getSimpleName();

    // UI 唯一控件
    private TextView versionText;
    private TextView icpLink;
    private TextView agreementText;

    // 逻辑控件
    private Activity activity;
    /**
     * Rebuilt on each showPermissionDialog call, and its own listener dismisses it through this
     * field, so the field must hold the dialog that is showing.
     */
    private MessageDialog permissionDialog;

    // 逻辑数据
    private final int requestCode = 12;

    /**
     * wxApi and wxRequest are rebuilt on each shareToWeChat call and read later by the share sheet
     * callbacks, which change only the scene before sending.
     */
    private IWXAPI wxApi;
    private SendMessageToWX.Req wxRequest;
    /**
     * Cached after the first successful ShareTask; while it is non-null, loadShareInfo makes no
     * request and shares at once.
     */
    private ShareResult shareResult;

    private void findViews(View view) {
        versionText = (TextView) view.findViewById(R.id.app_version);
        icpLink = (TextView) view.findViewById(R.id.icp_lice_link);
        agreementText = (TextView) view.findViewById(R.id.tv_private_policy);
    }

    /**
     * Needs activity and the views from findViews, so initView calls it last.
     */
    private void init() {
        // 初始化版本号
        versionText.setText("当前版本：" + NetworkUtils.getVersionName(activity));

        // 构建协议文本
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The span offsets below depend on this exact literal, so editing it means recounting
        // them.
        ssb.append("《用户协议》 | 《隐私政策》");

        // 设置协议点击
        ClickableSpan userAgreeSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openUserAgreement(activity);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openPrivacyPolicy(activity);
            }
        };

        // Offsets are end-exclusive: 0 to 6 covers the first bracketed title with both brackets, 7
        // to 8 are the separator and its second space (the first is at 6), and 9 to 15 covers the
        // second title up to the end of the 15-character string.
        ssb.setSpan(userAgreeSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacySpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置颜色
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_function_color)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_function_color)), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // 应用到控件
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(ssb);


    }


    /**
     * From API 30 (R) on, the check asks for all-files access; below it, both READ and WRITE
     * runtime permissions must be granted. In either case a missing grant shows the explanation
     * dialog instead of starting the update check.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                AppUpdateChecker.checkUpdate(activity);
            } else {
                showPermissionDialog();
            }
        } else {
            int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readPermission == PackageManager.PERMISSION_GRANTED &&
                    writePermission == PackageManager.PERMISSION_GRANTED) {
                AppUpdateChecker.checkUpdate(activity);
            } else {
                showPermissionDialog();
            }
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_about;
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.check_app_update).setOnClickListener(this);
        icpLink.setOnClickListener(this);
    }

    /**
     * Confirm calls requestPermission and then dismisses; cancel only dismisses, so no update
     * check happens on that path.
     */
    private void showPermissionDialog() {
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                permissionDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                requestPermission();
                permissionDialog.dismiss();
            }
        });

        permissionDialog.setFinishOnBack(true);
        permissionDialog.setTitleText("权限使用说明");
        permissionDialog.setMessage("访问手机本地文件，用于下载存储最新安装包");
        permissionDialog.setConfirmText("去设置");
        permissionDialog.setCancelVisible(true);
        permissionDialog.setConfirmEnabled(true);

        permissionDialog.show();
    }

    /**
     * Returns with no feedback when there is no cached share data. One web-page message is built
     * from url, title and content, and both sheet callbacks reuse that same request, each setting
     * scene just before sendReq, so the option tapped last decides where it goes.
     */
    private void shareToWeChat() {
        if (shareResult == null) {
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareResult.url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = shareResult.title;
        msg.description = shareResult.content;

        wxApi = WXAPIFactory.createWXAPI(activity, WeChatConfig.APP_ID);
        wxRequest = new SendMessageToWX.Req();
        wxRequest.transaction = ShareSheet.buildTransaction("webpage");
        wxRequest.message = msg;
        ShareSheet shareSheet = new ShareSheet(activity);
        shareSheet.setSessionListener(new ActionCallback() {
            @Override
            public void onAction(Object... objs) {
                wxRequest.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(wxRequest);
            }
        });
        shareSheet.setTimelineListener(new ActionCallback() {
            @Override
            public void onAction(Object... objs) {
                wxRequest.scene = SendMessageToWX.Req.WXSceneTimeline;

                wxApi.sendReq(wxRequest);
            }
        });
        shareSheet.show(R.id.ll_root);
    }


    /**
     * From R on, the settings page is opened under request code 12, which onActivityResult must
     * match. Below R, Acp asks for both storage permissions at once; a grant starts the update
     * check and a denial shows a short toast.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            startActivityForResult(intent, 12);
        } else {
            Acp.getInstance(activity).request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE).build()
                    , new AcpListener() {
                        @Override
                        public void onGranted() {
                            AppUpdateChecker.checkUpdate(activity);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    @Override
    protected void initView(View view) {
        // activity must be set before the other steps, since each one uses it.
        activity = getActivity();
        findViews(view);
        bindClickListeners(view);
        init();
    }

    /**
     * Shares at once when data is cached; otherwise a progress dialog covers the request and the
     * result feeds shareToWeChat.
     */
    public void loadShareInfo() {
        if (shareResult != null) {
            shareToWeChat();
        } else {
            new ShareTask(activity, new TaskListener<ResponseResult<ShareResult>>() {
                @Override
                public void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                public void onPostExecute(ResponseResult<ShareResult> result) {
                    dismissProgressDialog();
                    boolean isSuccess = false;
                    // Default text used when result is null; otherwise it becomes the server
                    // message, and it is shown only when the request did not succeed.
                    String msg = getResources().getString(R.string.request_param_failed_reminder);
                    if (result != null) {
                        msg = result.msg;
                        if (result.success) {
                            isSuccess = true;
                            shareResult = result.resultObject;
                            // A successful reply with no result object shows the generic reminder
                            // here; isSuccess is already true, so the server message is not shown
                            // as well.
                            if (shareResult != null) {
                                shareToWeChat();
                            } else {
                                Toast.makeText(activity, getResources().getString(R.string.request_param_failed_reminder), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    if (!isSuccess) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgressUpdate(String... values) {
                }
            }).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Apart from code 12, whose settings page returns no OK result, any result other than
        // RESULT_OK is ignored.
        if (requestCode != 12 && Activity.RESULT_OK != resultCode) {
            return;
        }
        // 12 must match the code passed in requestPermission. This re-check looks at all-files
        // access on R and later, and at the READ/WRITE runtime permissions before that.
        if (requestCode == 12) {
            try {
                int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? Environment.isExternalStorageManager()
                        : (readPermission == PackageManager.PERMISSION_GRANTED &&
                        writePermission == PackageManager.PERMISSION_GRANTED);
                if (granted) {
                    AppUpdateChecker.checkUpdate(activity);
                } else {
                    ToastUtils.showLongToast(activity, "存储权限获取失败");
                }
            } catch (Resources.NotFoundException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // check_app_update goes through the permission check; the icp link opens the common web
        // view with a fixed title and address.
        switch (v.getId()) {
            case R.id.check_app_update:
                checkStoragePermission();
                break;
            case R.id.icp_lice_link:
                WebDetail webDetail = new WebDetail();
                webDetail.title = "粤ICP备14092797号-3A";
                webDetail.detailURL = "https://beian.miit.gov.cn/#/home";
                ActivityNavigator.openCommonWebView(activity, webDetail);
                break;
        }
    }

}
