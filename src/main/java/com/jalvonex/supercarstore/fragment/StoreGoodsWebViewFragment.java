/*
 * Hosts a store web page in a WebView and turns custom URL schemes from the page into native
 * actions: a purchase dialog, sharing, bar visibility, dialing and closing the screen. A "market:"
 * link stores a pay request and opens the charge dialog. On submit, payTypeListener sends the
 * request through StoreGoodsBillPayTask, and the response starts either an Alipay PayTask on a
 * worker thread or a WeChat pay request. A successful Alipay result returns through payHandler,
 * while WeChat success arrives as an EventBus event. Both paths end in onPaySuccess. File inputs
 * on the page open a camera-or-gallery chooser whose result comes back through onActivityResult.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayResult;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.StoreGoodsBillAndGetPayResult;
import com.jalvonex.supercarstore.model.StoreGoodsBillPayRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.ChargeDialogHelper;
import com.jalvonex.supercarstore.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import charge.PayCallback;
import config.WxConstants;
import app.events.Dispatcher;
import app.pay.WxPayHelper;
import share.ShareChannelDialog;
import app.task2.StoreGoodsBillPayTask;
import app.util3.AppInstallUtils;
import app.util3.NetworkUtils;

@SuppressLint("ValidFragment")
public abstract class StoreGoodsWebViewFragment extends BaseProgressFragment {

    /**
     * Supplies the first page; initView passes it to setupWebPage.
     */
    protected abstract String getUrl();

    /**
     * Static, so it is shared by all instances. It is set from each successful pay response and
     * read by payHandler to open the success page.
     */
    public static String billCode;

    /**
     * Receives the tab and navigation bar flags from "layout:" URLs. It may be null, in which case
     * those URLs change nothing.
     */
    private MainTabFragment.StateChangeListener barVisibilityListener;
    private Activity activity;
    private LinearLayout rootLayout;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private WebView webView;
    /**
     * Starts at "5", which submitPayRequest's callback routes to Alipay. The dialog can replace it
     * through onPayTypeSelected.
     */
    private String payType = "5";
    public StoreGoodsWebViewFragment(MainTabFragment.StateChangeListener barVisibilityListener) {
        super();
        this.barVisibilityListener = barVisibilityListener;
    }

    /**
     * Dialog callback. onPaySubmit submits for "5" directly, submits for "4" only when
     * AppInstallUtils reports the app installed (otherwise it shows a toast), and does nothing for
     * any other value.
     */
    private PayCallback payTypeListener = new PayCallback() {
        @Override
        public void onPayTypeSelected(String payType) {
            StoreGoodsWebViewFragment.this.payType = payType;
        }

        @Override
        public void onPaySubmit() {
            if ("5".equals(payType)) {
                payType = "5";
                submitPayRequest();
            } else if ("4".equals(payType)) {
                if (AppInstallUtils.isAppInstalled(activity)) {
                    payType = "4";
                    submitPayRequest();
                } else {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * web设置
     */
    private void setupWebPage(String url) {
        initPage(url);
        // Back steps through the page history first. Returning false when there is no history lets
        // the host handle the key.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
                    webView.goBack();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Rebuilt by each "market:" URL. It stays null until one arrives, and until then
     * submitPayRequest returns early.
     */
    private StoreGoodsBillPayRequest payRequest;

    /**
     * Set by createCameraIntent as the camera output file. onActivityResult passes imageUri to the
     * page when the result intent carries no data URI.
     */
    private String imagePath;
    private Uri imageUri;

    /**
     * A single-URI callback for the openFileChooser overloads and an array callback for
     * onShowFileChooser. onActivityResult clears whichever one it answers.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;

    /**
     * Offers the camera intent as an extra option beside the gallery picker. Request code 6666
     * routes the result to the array callback in onActivityResult.
     */
    private void openImageChooser(ValueCallback<Uri[]> filePathCallback) {
        filePathsCallback = filePathCallback;
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);

        activity.startActivityForResult(chooserIntent, 6666);
    }

    /**
     * Missing shareTitle, shareContent or shareUrl parameters leave the matching message fields
     * null. Both dialog listeners send the same request and differ only in the scene they set,
     * either a chat session or the timeline.
     */
    private void handleShare(Uri uri) {
        ShareResult shareResult = new ShareResult();
        shareResult.title = uri.getQueryParameter("shareTitle");
        shareResult.content = uri.getQueryParameter("shareContent");
        shareResult.url = uri.getQueryParameter("shareUrl");

        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = shareResult.url;
        WXMediaMessage message = new WXMediaMessage(wxWebpageObject);
        message.title = shareResult.title;
        message.description = shareResult.content;

        // wxApi and wxRequest are kept in fields so the dialog listeners can reach them when
        // tapped. Each share replaces both.
        wxApi = WXAPIFactory.createWXAPI(activity, WxConstants.APP_ID);
        wxRequest = new SendMessageToWX.Req();
        wxRequest.transaction = ShareChannelDialog.buildTransaction("webpage");
        wxRequest.message = message;

        ShareChannelDialog dialog = new ShareChannelDialog(activity);
        dialog.setSessionListener(new Dispatcher() {
            @Override
            public void dispatch(Object... args) {
                wxRequest.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(wxRequest);
            }
        });
        dialog.setTimelineListener(new Dispatcher() {
            @Override
            public void dispatch(Object... args) {
                wxRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(wxRequest);
            }
        });
        dialog.show(R.id.ll_root);
    }

    private IWXAPI wxApi;
    private SendMessageToWX.Req wxRequest;

    /**
     * Creates DCIM/browser-photos if needed and names the file after the current millisecond
     * count, for example browser-photos/<millis>.jpg. Each call overwrites imagePath and imageUri,
     * so the fallback always points at the latest chooser's file.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator +
                "browser-photos");
        cameraDataDir.mkdirs();
        imagePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        imageUri = Uri.fromFile(new File(imagePath));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return cameraIntent;
    }

    /**
     * The given intents become extra initial choices. Callers add the main gallery intent as
     * EXTRA_INTENT afterwards.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片来源");
        return chooserIntent;
    }

    private class WebChromeHelper extends WebChromeClient {
        //加载进度回调
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 percent, cookies and cache are cleared, then the loading view is swapped for
            // the WebView. The zero-delay post runs that swap on a later pass of the handler's
            // looper.
            if (newProgress == 100) {   //页面加载完成
                clearWebCache();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 0);
            }
        }

        //处理HTML中<input type='file' />标签
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the callback will be answered later, from
            // onActivityResult.
            openImageChooser(filePathCallback);
            return true;
        }

        //处理HTML中<input type='file' />标签
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            openLegacyFileChooser(filePathCallback);
        }

        //处理HTML中<input type='file' />标签
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openLegacyFileChooser(filePathCallback);
        }

        //处理HTML中<input type='file' />标签
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            openLegacyFileChooser(filePathCallback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is confirmed at once without showing anything, so the page's script
            // continues.
            result.confirm();
            return true;
        }
    }

    private void findViews(View convertView) {
        rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
        loadingLayout = (LinearLayout) convertView.findViewById(R.id.ll_loading);
        errorLayout = (LinearLayout) convertView.findViewById(R.id.ll_error);
        webView = (WebView) convertView.findViewById(R.id.wv_web);
    }

    private void setListener() {

    }

    /**
     * The loading view stays visible until onProgressChanged reaches 100. The error layout is
     * hidden and is not shown again anywhere in this code.
     */
    private void initPage(String currentUrl) {
        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 8) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Appends "(superCarStore" plus a suffix from NetworkUtils and ")" to the default agent
        // string.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "(superCarStore" + NetworkUtils.getUserAgentSuffix(activity) + ")");
        if (Build.VERSION.SDK_INT >= 16) {
            // On API 16 and up, scripts in file URLs may not read other file or universal URLs.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up, the WebView uses its compatibility mode for HTTP content inside
            // HTTPS pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setScrollBarStyle(0);
        webView.loadUrl(currentUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                Uri uri = Uri.parse(url);
                // Query parameters fill a new request that replaces any earlier one. payType is
                // added only at submit time.
                if (url.startsWith("market:")) {// 商品相关 market
                    String code = uri.getQueryParameter("storeGoodsCode");
                    String price = uri.getQueryParameter("price");
                    String name = uri.getQueryParameter("storeGoodsName");
                    String num = uri.getQueryParameter("purchaseNum");
                    String payment = uri.getQueryParameter("payment");
                    payRequest = new StoreGoodsBillPayRequest();
                    payRequest.storeGoodsName = name;
                    payRequest.price = price;
                    payRequest.storeGoodsCode = code;
                    payRequest.purchaseNum = num;
                    payRequest.payment = payment;
                    ChargeDialogHelper.show(activity, rootLayout, payTypeListener, null, payRequest);
                } else if (url.startsWith("supercarstoreshare:")) {// 分享
                    handleShare(uri);
                } else if (url.startsWith("layout:")) {
                    // Missing parameters default to false. tabBar goes to onUnchecked and
                    // navigationBar to onChecked.
                    boolean isShowNavigation = uri.getBooleanQueryParameter("navigationBar", false);
                    boolean isShowTab = uri.getBooleanQueryParameter("tabBar", false);
                    if (barVisibilityListener != null) {
                        barVisibilityListener.onUnchecked(isShowTab);
                        barVisibilityListener.onChecked(isShowNavigation);
                    }
                } else if (url.startsWith("tel:")) {// 电话
                    // Only the "tel:" prefix is removed, so "tel:123" dials "123".
                    final String phoneNumber = uri.toString();
                    NetworkUtils.dialPhone(activity, "", phoneNumber.replace("tel:", ""));
                } else if (url.startsWith("backpreviouspage:")) {
                    // Closes the whole host activity, not just this page.
                    activity.finish();
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    // Any scheme not matched above only shows an upgrade toast.
                    showToast("当前版本不支持，请升级");
                }

                return true;

            }
        });


        webView.setWebChromeClient(new WebChromeHelper());
    }


    /**
     * Works like openImageChooser, but it stores the single-URI callback and uses request code
     * 5555.
     */
    private void openLegacyFileChooser(ValueCallback<Uri> filePathCallback) {
        this.filePathCallback = filePathCallback;
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);

        activity.startActivityForResult(chooserIntent, 5555);
    }

    /**
     * Removes all cookies and syncs them, then clears the WebView cache including disk files. It
     * runs after every full page load and in onDestroy, and null checks skip a step whose field is
     * unset.
     */
    private void clearWebCache() {
        //清理Cookie和Webview缓存数据
        if (activity != null) {
            CookieSyncManager.createInstance(activity);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        if (webView != null)
            webView.clearCache(true);
    }

    /**
     * Copies the current payType onto the stored request. The task callback shows a progress
     * dialog before execution and dismisses it after.
     */
    private void submitPayRequest() {
        if (payRequest == null) return;
        payRequest.payType = payType;
        StoreGoodsBillPayTask task = new StoreGoodsBillPayTask(activity,
                new TaskCallback<ResponseResult<StoreGoodsBillAndGetPayResult>>() {

                    @Override
                    public void onProgressUpdate(String... params) {
                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<StoreGoodsBillAndGetPayResult> result) {
                        dismissProgressDialog();
                        // The message starts as the network-exception string and becomes
                        // result.msg whenever a result arrives. Only success suppresses the toast,
                        // even when resultObject or the WeChat signature is null.
                        boolean isError = true;
                        String errorMsg = activity.getString(R.string.networkexception);
                        if (result != null) {
                            errorMsg = result.msg;
                            if (result.success) {
                                isError = false;
                                if (result.resultObject != null) {
                                    // Stored before branching so payHandler can pass it to the
                                    // success page after Alipay returns.
                                    billCode = result.resultObject.billCode;
                                    if ("5".equals(payType)) {
                                        payWithAlipay(result.resultObject.payVoucher);
                                    } else {
                                        if (result.resultObject.wxPaySignature != null) {
                                            // Sets the static payType field on WXPayEntryActivity
                                            // before sending the WeChat request.
                                            WXPayEntryActivity.payType = 1;
                                            WxPayHelper.sendPayRequest(activity, result.resultObject.wxPaySignature);
                                        }
                                    }
                                }
                            }
                        }
                        if (isError) {
                            ToastUtils.showSampleToast(activity, errorMsg);
                        }
                    }
                });
        task.setRequest(payRequest);
        task.execute();
    }

    /**
     * payV2 runs on a new thread because it blocks while the Alipay flow is shown. The result map
     * is posted to payHandler with what 1.
     */
    private void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ActivityNavigator.openCommonPaySuccessResult(activity, billCode);
                        onPaySuccess();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reached from the Alipay handler and from the WeChat success event. In both cases it only
     * dismisses the charge dialog.
     */
    public void onPaySuccess() {
        ChargeDialogHelper.dismiss();
    }

    /**
     * Requires initView to have run, because webView is null before then.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public WebView getWebview() {
        return webView;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initView(View convertView) {
        // activity must be set first, since the user agent setup and the payment code read it.
        // Views must be bound before setupWebPage uses them.
        activity = getActivity();
        EventBus.getDefault().register(this);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        findViews(convertView);
        setListener();
        setupWebPage(getUrl());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel, the pending callback receives null so the page can open another chooser. The
        // single-URI callback is checked first, and other non-OK codes return without answering.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            } else if (filePathsCallback != null) {
                filePathsCallback.onReceiveValue(null);
                filePathsCallback = null;
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 5555) {
            if (filePathCallback == null) {
                return;
            }

            // A gallery pick supplies a data URI. A camera capture usually returns none, so the
            // camera's imageUri is passed instead.
            Uri result = data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(result != null ? result : imageUri);

            filePathCallback = null;
        } else if (requestCode == 6666) {
            if (filePathsCallback == null) {
                return;
            }

            Uri result = data != null ? data.getData() : null;
            if (result == null) {
                result = imageUri;
            }
            // Wraps the one URI in an array, because this callback expects Uri[].
            filePathsCallback.onReceiveValue(result != null ? new Uri[]{result} : null);

            filePathsCallback = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearWebCache();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage event) {
        if ("goods_wx_pay_success".equals(event.getAction())) {
            onPaySuccess();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
