/*
 * Hosts a WebView that loads the URL from the WebDetail passed in the activity intent and bridges
 * page features to the app. Image inputs on the page open a chooser offering the gallery or the
 * camera. The pending WebView callback is kept in a field until onActivityResult or a denied
 * permission answers it. Page JavaScript can call getPlateno and getQrcode, and results arriving
 * in onActivityResult under request codes 1021 and 1001 are pushed back into the page through
 * setPlateno and setQrcode. tel: links go to the dialer, other links load in the same WebView, and
 * getFeature picks the feature key from the WebDetail insurance type.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.WebDetail;
import app.util3.CameraPermissionHelper;
import app.util3.NetworkUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 加载网页的Fragment，支持网页选择图片、拨打电话、编辑车牌和扫描条码
 */
public class WebViewFragment extends ExpireTipFragment {
    private static final String TAG = WebViewFragment.class.getSimpleName();

    private WebView webview;
    private LinearLayout ll_noContent;// 没有内容时
    private LinearLayout ll_progressBar;// 加载过程中
    private WebDetail webDetail;
    private Activity myselfContext;

    /**
     * Output Uri of the latest camera intent. onActivityResult hands it to the page when the
     * result intent carries no data, as a capture into EXTRA_OUTPUT usually does.
     */
    private Uri uri;
    /**
     * A callback interface
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * A callback for android5
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that tell onActivityResult which pending callback the result belongs to, the
     * single-Uri one or the Uri-array one.
     */
    private final static int FILECHOOSER_RESULTCODE = 5555;
    private final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 6666;
    /**
     * 拍照后保存的图片路径
     */
    private String mCameraFilePath;

    /**
     * 创建拍照的Intent
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each call creates the SuperCarStore folder on external storage if needed, makes a new
        // file name from the current time in milliseconds, and overwrites mCameraFilePath and uri.
        String path = Environment.getExternalStorageDirectory() + File.separator + "SuperCarStore";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        mCameraFilePath = path + File.separator + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(myselfContext, "com.jalvonex.supercarstore.provider", new File(mCameraFilePath));
        } else {
            uri = Uri.fromFile(new File(mCameraFilePath));
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return cameraIntent;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The camera intent is offered as an extra choice; callers add the gallery intent as
        // EXTRA_INTENT.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片来源");
        return chooser;
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_web;
    }

    @Override
    protected void initView(View view) {
        // findViews must run before init, because init loads the page into those views.
        super.initView(view);
        myselfContext = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * 找出页面上的View
     */
    private void findViews(View view) {
        ll_progressBar = (LinearLayout) view.findViewById(R.id.ll_progressBar);
        ll_noContent = (LinearLayout) view.findViewById(R.id.ll_noContent);
        webview = (WebView) view.findViewById(R.id.webview);
    }

    private class FileChooserChromeClient extends WebChromeClient {

        // For Android 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView this callback will be answered. It is stored so
            // that onActivityResult or a permission denial can call it and then clear it.
            mUploadMessageForAndroid5 = filePathCallback;
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermission();// android 6.0 之后先申请存储权限
            } else {
                openFileChooserImplForAndroid5();
            }
            return true;
        }

        /**
         * These overloads override nothing. Older WebViews look them up by these exact signatures,
         * so the parameters must stay even though acceptType and capture are ignored.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser1(uploadMsg);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser1(uploadMsg);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser1(uploadMsg);
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the progress view is swapped for the page. Posting with zero delay runs the
            // swap in a later message on this thread's looper.
            if (newProgress == 100) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_progressBar.setVisibility(View.GONE);
                        webview.setVisibility(View.VISIBLE);
                    }
                }, 0);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, JsResult result) {
            // The alert is confirmed at once and true is returned, so the page continues and no
            // dialog is shown.
            result.confirm();
            return true;
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {

    }

    /**
     * 设置
     */
    private void init() {
        // Without a WebDetail nothing is loaded. For insurance pages, the superclass's
        // requestFeatureUsingState runs before loading.
        webDetail = (WebDetail) myselfContext.getIntent().getSerializableExtra("WebDetail");
        if (webDetail != null) {
            if (webDetail.isInsurance) {
                super.requestFeatureUsingState();
            }
            initPage(webDetail.detailURL);
        }
    }

    /**
     * 初始化页面
     */

    private void initPage(String url) {
        // The page stays hidden behind the progress view until onProgressChanged reports 100.
        webview.setVisibility(View.GONE);
        ll_noContent.setVisibility(View.GONE);
        ll_progressBar.setVisibility(View.VISIBLE);
        webview.getSettings().setJavaScriptEnabled(true);//启用JS
        webview.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Scripts in file URLs may not read other file URLs or content from any origin. From
            // Lollipop, mixed content follows the compatibility mode.
            webview.getSettings().setAllowFileAccessFromFileURLs(false);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.loadUrl(url);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links are dialed with the prefix stripped, e.g. tel:123 gives 123. Every
                // other URL is loaded in this WebView, and returning true keeps the system from
                // handling any link.
                if (url.startsWith("tel:")) {
                    Uri uri = Uri.parse(url);
                    String number = uri.toString();
                    if (number != null)
                        NetworkUtils.dialPhone(myselfContext, "", number.replace("tel:", ""));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // The chrome client handles file choosers, progress and alerts. The same bridge class is
        // then registered under two names, so the page can call getPlateno or getQrcode through
        // either object.
        webview.setWebChromeClient(new FileChooserChromeClient());
        //<编辑车牌、扫描条码
        webview.addJavascriptInterface(new JsBridge(), "licenseOcr");
        webview.addJavascriptInterface(new JsBridge(), "bizQr");
        //编辑车牌、扫描条码/>
    }

    /**
     * android 5.0 以下，每次打开图片选择框都重新创建一次intent 以及设置一次callback
     * 兼容 MediaStore.ACTION_IMAGE_CAPTURE
     */

    private void openFileChooser1(ValueCallback<Uri> uploadMsg) {
        // Replaces any earlier single-Uri callback. The chooser offers a gallery pick of images
        // plus the camera capture from createCameraIntent.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        myselfContext.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    // android 5.0 以上
    private void openFileChooserImplForAndroid5() {
        // Builds the same chooser as openFileChooser1 but answers under the Android 5 request
        // code; onShowFileChooser has already stored the callback.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        myselfContext.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancel answers whichever callback is pending with null, checking the single-Uri one
        // first, so the page's file input is released. Results other than OK or cancel are
        // ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mUploadMessageForAndroid5 != null) {
                mUploadMessageForAndroid5.onReceiveValue(null);
                mUploadMessageForAndroid5 = null;
            }
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A gallery pick returns its Uri in the intent. A camera capture returns none, so the
            // file Uri from createCameraIntent is passed instead.
            Uri result = intent != null ? intent.getData() : null;
            mUploadMessage.onReceiveValue(result != null ? result : uri);

            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;

            Uri data = intent != null ? intent.getData() : null;
            if (data == null) {
                data = this.uri;
            }
            // The Android 5 callback expects an array, so one Uri is wrapped and null passes
            // through.
            mUploadMessageForAndroid5.onReceiveValue(data != null ? new Uri[]{data} : null);

            mUploadMessageForAndroid5 = null;
        } else if (1021 == requestCode) {
            //<处理编辑车牌号后回调
            String carNumber = intent.getStringExtra("carNumber");
            if (!TextUtils.isEmpty(carNumber)) {
                // 转义为JS字符串字面量再传入页面
                webview.loadUrl("javascript:setPlateno(" + JSONObject.quote(carNumber).replace("%", "\\u0025") + ")");
            }
            //处理编辑车牌号后回调/>
        } else if (requestCode == 1001) {
            //<处理扫描条码后回调
            String result = intent.getStringExtra("result");
            // Uses the same quoting as the plate result and delivers it to the page's setQrcode.
            if (!TextUtils.isEmpty(result)) {
                // 转义为JS字符串字面量再传入页面
                webview.loadUrl("javascript:setQrcode(" + JSONObject.quote(result).replace("%", "\\u0025") + ")");
            }
            //处理扫描条码后回调/>
        }
    }

    /**
     * JS调用Android
     */
    private class JsBridge {
        /**
         * Starts the plate scan through CameraPermissionHelper; onActivityResult reads the plate
         * under request code 1021.
         */
        @JavascriptInterface
        public void getPlateno() {
            //<编辑车牌
            CameraPermissionHelper.startPlateScan(myselfContext, false);
            //编辑车牌/>
        }

        /**
         * From Android 6 the camera permission is checked first; earlier versions open the scanner
         * directly.
         */
        @JavascriptInterface
        public void getQrcode() {
            //<扫描条码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission2();
            } else {
                ActivityNavigator.openScanBarcode(myselfContext);
            }
            //扫描条码/>
        }
    }

    /**
     * Used only on the Android 5 chooser path. On denial the pending Uri-array callback gets null,
     * so the page is not left waiting.
     */
    private void requestPermission() {
        // 动态权限申请(Android6.0)
        Acp.getInstance(myselfContext).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        openFileChooserImplForAndroid5();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        showToast("必须允许相机权限和存储权限才能使用此功能");
                        if (mUploadMessageForAndroid5 != null) {
                            mUploadMessageForAndroid5.onReceiveValue(null);
                            mUploadMessageForAndroid5 = null;
                        }
                    }
                });
    }


    private void requestPermission2() {
        // Opens the barcode scanner at once when CAMERA is already granted, otherwise after the
        // user grants it; a denial does nothing.
        if (ContextCompat.checkSelfPermission(myselfContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {// 动态权限申请(Android6.0)
            Acp.getInstance(myselfContext).request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.CAMERA)
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            ActivityNavigator.openScanBarcode(myselfContext);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {

                        }
                    });
        } else {
            ActivityNavigator.openScanBarcode(myselfContext);
        }
    }

    /*  获取功能点标识**/
    @Override
    protected String getFeature() {
        // Insurance type "2" selects SUPER_CAR_INSURANCE; any other type, or no WebDetail, gives
        // CAR_INSURANCE.
        if (webDetail != null) {
            String insuranceType = webDetail.insuranceType;
            if ("2".equals(insuranceType)) {
                return "SUPER_CAR_INSURANCE";
            }
        }
        return "CAR_INSURANCE";
    }


    /**
     * Null until initView has run.
     */
    public WebView getWebview() {
        return webview;
    }
}
