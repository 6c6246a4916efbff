/*
 * Runs the launch screen. It fills in the current company's name and brand, may show a privacy
 * agreement first, then runs a permission step that either routes on at once or shows a cached
 * flash ad with a countdown. With a network connection, proceedAfterPermission calls goHome
 * straight away. Without one, loadAd shows the stored ad and starts a SkipCountDownTimer; its
 * onFinish, the skip button or a tap on the ad then calls goHome. goHome picks the home, guide or
 * login screen and finishes this activity. The timer and the Handler are fields so onDestroy can
 * cancel them.
 */
package com.jalvonex.supercarstore.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.model.AdDetail;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.base.CommonCallback;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.dialog.PrivacyPolicyDialog;

import permission.LocalStore;

import app.util3.AppInitializer;
import app.util3.CompanyUtils;
import app.util3.FloatBallHelper;
import app.util3.NetworkUtils;

public class InitAct extends BaseFragAct implements View.OnClickListener {
    private static final String TAG = InitAct.class.getSimpleName();
    private static String title = "欢迎页";
    private Activity activity;
    private View adLayout;
    private RemoteImageView adImage;
    private LinearLayout skipLayout;
    private TextView countdownView;
    private LinearLayout loadingLayout;
    /**
     * Fallback countdown length in milliseconds, used when no ad is shown or its showTime is
     * missing or not a number.
     */
    private long delayMillis = 1000;
    private MessageDialog permissionDialog;
    private SkipCountDownTimer countDownTimer;
    /**
     * Created along with the activity, so it posts to the main thread; it is used only for the
     * delayed permission check and is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    private RemoteImageView brandImage;
    private TextView companyNameView;
    private TextView brandLabelView;

    /**
     * Starts from the built-in background, then loads the cached flash ad's image if it has an
     * image URL. The loading layout stays until the image arrives, and a failed load leaves the
     * background showing. With no ad or no image URL the screen waits only the default second.
     */
    private void loadAd() {
        adImage.setImageResource(R.drawable.wellcome_bg);
        final AdDetail adDetail = LocalStore.getFlashAdDetail();
        if (adDetail != null && !TextUtils.isEmpty(adDetail.imgURL)) {
            adImage.showResource(R.drawable.wellcome_bg);
            adImage.loadUrlWithListener(adDetail.imgURL, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLoadingFailed() {
                }

                @Override
                public void onLoadingComplete(Drawable d) {
                    loadingLayout.setVisibility(View.GONE);
                    adImage.setVisibility(View.VISIBLE);
                }
            });
            // The ad is clickable only with a detail URL. A tap first routes on through goHome,
            // which finishes this activity, and then opens the ad's page in the web view with
            // sharing on.
            if (adDetail.detailURL != null) {
                adLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        goHome();
                        WebDetail webdetail = new WebDetail();
                        webdetail.title = adDetail.title;
                        webdetail.imgURL = adDetail.imgURL;
                        webdetail.detailURL = adDetail.detailURL;
                        webdetail.shareText = adDetail.shareText;
                        webdetail.isShare = true;
                        ActivityNavigator.openCommonWebView(activity, webdetail);
                    }
                });
            }
            // The skip button appears only when showTime is set.
            if (!TextUtils.isEmpty(adDetail.showTime)) {
                skipLayout.setVisibility(View.VISIBLE);
                try {
                    // showTime is read as whole seconds plus one: "3" gives (3 + 1) * 1000 = 4000
                    // ms. A value Long.parseLong rejects, such as "3s", falls back to the default
                    // 1000 ms.
                    startCountDown((Long.parseLong(adDetail.showTime) + 1) * 1000);
                } catch (Exception e) {
                    startCountDown(delayMillis);
                }
            } else {
                startCountDown(delayMillis);
            }
        } else {
            startCountDown(delayMillis);
        }
    }

    @Override
    protected boolean shouldShowTitle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish, or the posted permission check, from calling
        // goHome after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void findViews() {
        adLayout = findViewById(R.id.title_right_btn_layout);
        adImage = (RemoteImageView) findViewById(R.id.ad_image);
        skipLayout = (LinearLayout) findViewById(R.id.skip_layout);
        countdownView = (TextView) findViewById(R.id.countdown_view);
        brandImage = (RemoteImageView) findViewById(R.id.brand_image);
        companyNameView = (TextView) findViewById(R.id.company_name);
        brandLabelView = (TextView) findViewById(R.id.brand_label);
        loadingLayout = (LinearLayout) findViewById(R.id.flash_ad_loading_layout);
    }

    /**
     * Shows the dealer name and label only when a logged-in user's current company is found by id
     * and has a name. The brand picture view is made visible only when its image finishes loading,
     * so a failed load changes nothing.
     */
    private void initData() {
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null && userInfo.curCompany != null) {
            Company curCompany = CompanyUtils.findCompanyById(userInfo.curCompany.companyId);
            if (curCompany != null && !TextUtils.isEmpty(curCompany.dealerName)) {
                companyNameView.setText(curCompany.dealerName);
                companyNameView.setVisibility(View.VISIBLE);
                brandLabelView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(curCompany.brandPicture)) {
                    brandImage.loadUrlWithListenerAndTarget(curCompany.brandPicture, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted() {
                        }

                        @Override
                        public void onLoadingFailed() {
                        }

                        @Override
                        public void onLoadingComplete(Drawable d) {
                            brandImage.setVisibility(View.VISIBLE);
                        }
                    }, activity.getApplicationContext());
                }
            }
        }
    }

    /**
     * Stores a new timer that ticks each second; the given length is how long until onFinish calls
     * goHome.
     */
    private void startCountDown(long delayMillis) {
        countDownTimer = new SkipCountDownTimer(delayMillis, 1000);
        countDownTimer.start();
    }

    /**
     * Routes by saved login state: a stored user opens the home screen; otherwise the guide page
     * opens if it is still flagged to show, or else the login screen after logout. Both branches
     * finish this activity, so the timer, the skip button and the ad tap each end the launch
     * screen.
     */
    private void goHome() {
        UserInfo ui = LocalStore.getUserInfo();
        if (ui != null) {
            ActivityNavigator.openIndex(activity);
            finish();
        } else {
            if (LocalStore.getShowGuidePage()) {
                ActivityNavigator.openGuidePage(activity);
            } else {
                ActivityNavigator.logoutAndOpenLogin(activity);
            }
            finish();
        }
    }

    /**
     * Countdown that writes the remaining whole seconds into the countdown view and moves on when
     * it runs out.
     */
    private class SkipCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countdownView.setText("");
            goHome();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 2999 ms left shows "2S".
            long c = millisUntilFinished / 1000;
            countdownView.setText(c + "S");
        }
    }

    /**
     * With a network connection the ad is skipped: the image is cleared and goHome runs at once.
     * Without one, loadAd shows the cached ad and its countdown instead.
     */
    private void proceedAfterPermission() {
        if (NetworkUtils.isNetworkConnected(activity)) {
            adImage.setImageResource(android.R.color.transparent);
            goHome();
        } else {
            loadAd();
        }
    }

    /**
     * Below Android 6.0 there are no runtime permissions, so the flow goes straight on. On 6.0 and
     * later it goes through checkPermissions, which in turn calls proceedAfterPermission directly.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            proceedAfterPermission();
        }
    }

    private void bindListeners() {
        skipLayout.setOnClickListener(this);
    }

    private void checkPermissions() {
        proceedAfterPermission();
    }

    /**
     * Explains the phone permission: confirm opens the app's permission settings, and cancel
     * closes the launch screen. The dialog is held in a field so its own listener can dismiss it.
     */
    public void showPermissionDialog() {
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                ActivityNavigator.openAppPermissionSettings(activity);
                permissionDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                permissionDialog.dismiss();
                activity.finish();
            }
        });
        permissionDialog.setFinishOnBack(true);
        permissionDialog.setCancelVisible(true);
        permissionDialog.setTitleText("权限申请");
        permissionDialog.setMessage("超级车店使用电话权限确定本机号码和设备ID，以保证账号登录的安全性。超级车店不会拨打其他号码或终止通话。\n请在设置-应用-超级车店-权限中开启电话权限，以正常登录超级车店");
        permissionDialog.setCancelText("取消");
        permissionDialog.setConfirmText("去设置");
        permissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 33) {
            //由于不知道是否选择了允许所以需要再次判断
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                //有权限，已允许
                proceedAfterPermission();
            } else {
                // Without the phone-state permission the launch screen closes instead of routing
                // on.
                activity.finish();
            }
        }
    }

    /**
     * 系统请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 22 only the first grant result is read, so the array must be non-empty.
        // A denial shows the settings dialog rather than closing the screen.
        if (requestCode == 22) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意权限
                proceedAfterPermission();
            } else {
                //显示申请权限对话框
                showPermissionDialog();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The floating ball service starts here on every start once the first-init flag has been
     * cleared; before that, only the privacy callback in onCreate starts it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!LocalStore.getFirstInitSdk()) {
            FloatBallHelper.startFloatService(activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_layout:
                goHome();
                break;
        }
    }

    /**
     * Setup runs in order: views, the skip listener, company info, and then either the privacy
     * dialog or the permission check straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_act);
        activity = this;
        // If the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the screen closes at once
        // and none of the setup below runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        findViews();
        bindListeners();
        initData();
        if (LocalStore.getShowPrivacyAgreementDialog()) {
            PrivacyPolicyDialog.showPolicy(activity, new CommonCallback<Boolean>() {
                @Override
                public void onCall(Boolean isAgree) {
                    // Declining leaves the screen as it is, with no permission check and no
                    // countdown.
                    if (isAgree) {
                        // The first agreement clears the first-init flag, so the app
                        // initialisation and the float service start happen once; later agreements
                        // go straight to the delayed check.
                        if (LocalStore.getFirstInitSdk()) {
                            LocalStore.setFirstInitSdk(false);
                            AppInitializer.init2(activity.getApplication());
                            FloatBallHelper.startFloatService(activity);
                        }
                        // The permission check runs three seconds later, posted to the main
                        // thread, so the screen is not held up while it waits.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPermission();
                            }
                        }, 3000);
                    }
                }
            });
        } else {
            checkPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
