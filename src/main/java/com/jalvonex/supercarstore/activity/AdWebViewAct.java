/*
 * Shows a web page described by a WebDetail intent extra inside a TitledFragment. parseDetailUrl
 * reads the extras, extends the URL for two marked page types, and sets the title, close and share
 * buttons. initView and onNewIntent both call it. When the page comes from a banner, it appends an
 * ad-click entry to LocalStore, starts location if permitted, and re-stamps that entry's end time
 * every five seconds and once more in onDestroy. Sharing downloads the image on a background
 * thread the first time, then opens a WeChat share dialog.
 */
package com.jalvonex.supercarstore.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.fragment.MainTabFragment;
import com.jalvonex.supercarstore.fragment.TitledFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.QueryAuthMarkResult;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.request.AdClickBean;
import com.jalvonex.supercarstore.model.request.AdClickDetailBean;
import com.jalvonex.supercarstore.model.request.AdClickDetailLocationBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import app.events.Dispatcher;
import app.util3.DateUtils;
import app.util3.ListUtils;
import app.util3.LocationHelper;
import share.ShareChannelDialog;
import config.WxConstants;

/**
 * 网页
 */
public class AdWebViewAct extends TitleWithLeftIconFragAct {

    /**
     * Default title, replaced by webDetail.title in parseDetailUrl when a detail is present.
     */
    private static String TITLE = "网页";

    /**
     * Copied from the WebDetail. When true, the fragment's checked callback does not finish the
     * page and no close button is added.
     */
    private boolean isFromScheme = false;
    /**
     * Read from the "isFromBanner" extra. It switches on ad-click recording, location lookup and
     * periodic end-time updates.
     */
    private boolean isFromBanner = false;

    /**
     * Hidden for the shop-type and annual-report URLs, and shown or hidden by the fragment's
     * unchecked callback.
     */
    private FrameLayout container;

    private Activity activity;
    private WebDetail webDetail;

    //微信
    private IWXAPI wxApi;
    private SendMessageToWX.Req shareRequest;
    /**
     * Set by the first successful download. Later share clicks with a non-null bitmap skip the
     * download.
     */
    private Bitmap bitmap;

    private String startTime;
    /**
     * onChecked with fillNav true closes the page unless it was opened from a scheme. onUnchecked
     * shows the container only when bottomTab is true.
     */
    private TitledFragment webFragment = new TitledFragment(new MainTabFragment.StateChangeListener() {
        @Override
        public void onChecked(boolean fillNav) {
            if (fillNav) {
                if (!isFromScheme) {
                    finish();
                }
            }
        }

        @Override
        public void onUnchecked(boolean bottomTab) {
            if (bottomTab) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    });

    Handler handler = new Handler();
    /**
     * 5000 ms between end-time updates.
     */
    private final long timeoutMillis = 5 * 1000;
    /**
     * Re-posts itself before writing, so the end time keeps refreshing every five seconds until
     * onDestroy removes the callbacks. For example, a page open for 12 s is stamped at 5 s, at 10
     * s, and again at destroy.
     */
    Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, timeoutMillis);
            reportEndTime();
        }
    };

    @Override
    protected String getPageTitle() {
        return TITLE;
    }

    /**
     * Text button in slot 0 that finishes the activity. It is added only for pages that come
     * neither from a banner nor from a scheme.
     */
    private void addCloseButton() {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(this).inflate(com.jalvonex.supercarstore.R.layout.ui_scs_action_view_text, null);
        TextView textView = (TextView) inflate.findViewById(com.jalvonex.supercarstore.R.id.text_view);
        textView.setText("关闭");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSlotView(inflate, 0, true);

    }

    /**
     * Share icon in slot 1, wired to a listener that holds this activity and the given detail.
     */
    private void addShareButton(final WebDetail webDetail) {
        ImageButton addButton = (ImageButton) LayoutInflater.from(this).inflate(com.jalvonex.supercarstore.R.layout.ui_icon_action_view, null);
        addButton.setImageResource(com.jalvonex.supercarstore.R.drawable.ic_share);
        addButton.setOnClickListener(new ShareClickListener(this, webDetail));
        setSlotView(addButton, 1, true);
    }
    /**
     * On click, it shares at once if the host already has a bitmap. Otherwise it shows a progress
     * dialog and downloads the image on a new thread before sharing.
     */
    static class ShareClickListener implements View.OnClickListener {
        final AdWebViewAct host;
        final WebDetail detail;

        ShareClickListener(AdWebViewAct host, WebDetail detail) {
            this.host = host;
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            if (host.bitmap != null) {
                host.shareWeb(detail);
            } else {
                host.showProgressDialog();
                new Thread(new ImageDownloader(this)).start();
            }
        }

        /**
         * Runs off the UI thread, because downloadBitmap does blocking network I/O. Only an
         * exception escaping the block leads to just dismissing the dialog.
         */
        static class ImageDownloader implements Runnable {
            final ShareClickListener listener;

            ImageDownloader(ShareClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                try {
                    AdWebViewAct host = listener.host;
                    // downloadBitmap returns null on a non-200 status or an I/O error. Sharing
                    // still proceeds in that case, and the next click downloads again.
                    host.bitmap = host.downloadBitmap(listener.detail.imgURL);
                    listener.host.runOnUiThread(new ShareRunnable(this));
                } catch (Exception ignore) {
                    listener.host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.host.dismissProgressDialog();
                        }
                    });
                }
            }

            /**
             * Posted to the UI thread, where it dismisses the progress dialog and then opens the
             * share dialog.
             */
            static class ShareRunnable implements Runnable {
                final ImageDownloader downloader;

                ShareRunnable(ImageDownloader downloader) {
                    this.downloader = downloader;
                }

                @Override
                public void run() {
                    downloader.listener.host.dismissProgressDialog();
                    downloader.listener.host.shareWeb(downloader.listener.detail);
                }
            }
        }
    }

    /**
     * Steps back through the WebView history first, and closes the page only when there is no
     * history left.
     */
    private void goBackOrFinish() {
        WebView webview = webFragment.getWebview();
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the fragment receives results for requests it started.
        webFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending periodic reports are removed first, so the final stamp below is the last one
        // written.
        if (handler != null) {
            handler.removeCallbacks(reportRunnable);
        }

        // For banner pages, location updates stop, the end time gets its final stamp, and
        // "finish_banner_page" is posted on EventBus.
        if (isFromBanner && webDetail != null) {
            LocationHelper.stop2();
            reportEndTime();

            EventMessage message = new EventMessage();
            message.setAction("finish_banner_page");
            EventBus.getDefault().post(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webview = webFragment.getWebview();
        // The back key is handled here and consumed by returning true, with the same
        // history-then-finish rule as goBackOrFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 如果已经启动并且浸在后台则重新设置参数并加载新页面
        String url = parseDetailUrl();
        webFragment.loadUrl(url);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        // The container must be found before parseDetailUrl runs, because that method may hide it.
        container = (FrameLayout) findViewById(com.jalvonex.supercarstore.R.id.web_container);
        String url = parseDetailUrl();
        webFragment.setTitle(url);
    }

    @Override
    protected void goBack() {
        // With a detail present, the title-bar back action also walks the WebView history before
        // finishing.
        if (webDetail != null) {
            goBackOrFinish();
        } else {
            super.goBack();
        }
    }

    @Override
    protected Fragment getContentFragment() {
        return webFragment;
    }

    /**
     * Builds the URL to show and sets up page state as side effects. It returns "" when there is
     * no detail or the annual-report check fails. For example, a URL containing
     * "superCarStoreShopType=1" becomes that URL plus "&phone=" and the stored phone number.
     */
    private String parseDetailUrl() {
        String detailURL = "";
        webDetail = (WebDetail) getIntent().getSerializableExtra("WebDetail");
        isFromBanner = getIntent().getBooleanExtra("isFromBanner", false);
        if (isFromBanner) {//记录banner开始时间,开启定位及上报广告点击
            // startTime is set before reportAdClick, because the new entry stores it as its start
            // time.
            startTime = DateUtils.currentDateTime();
            reportAdClick();
            checkLocationPermission();

            // The first periodic end-time update is scheduled five seconds after the page opens.
            handler.postDelayed(reportRunnable, timeoutMillis);
        }
        if (webDetail != null) {
            isFromScheme = webDetail.isFromScheme;
            detailURL = webDetail.detailURL;
            if (!TextUtils.isEmpty(detailURL)) {
                UserInfo userInfo = LocalStore.getUserInfo();
                if (detailURL.contains("superCarStoreShopType=1")) {
                    container.setVisibility(View.GONE);
                    if (userInfo != null) {
                        detailURL += "&phone=" + userInfo.phone;
                    }
                } else if (detailURL.contains("annualReport=0a9b5e04c055e3b4")) {
                    //年度账单
                    if (userInfo == null || (userInfo.authMark == null || userInfo.authMark.type != 1)) {
                        //无跳转年度账单页面权限
                        showToast("无年度使用报告查询权限");
                        activity.finish();
                        return "";
                    }
                    container.setVisibility(View.GONE);
                    String sid = LocalStore.getSid();
                    if (!TextUtils.isEmpty(sid)) {
                        detailURL += "&sid=" + sid;
                    }
                    if (userInfo != null && userInfo.curCompany != null) {
                        // The company name is URI-encoded so spaces or other reserved characters
                        // cannot break the query string.
                        detailURL += "&companyName=" + Uri.encode(userInfo.curCompany.companyName);
                    }
                }
            }
            if (webDetail != null) {
                setTitleText(webDetail.title);
                // The close button is skipped for banner and scheme pages. The share button is
                // added only when the detail's isShare is set.
                if (!isFromBanner && !isFromScheme) {
                    addCloseButton();
                }
                if (webDetail.isShare) {
                    addShareButton(webDetail);
                }
            }
        }
        return detailURL;
    }

    /**
     * Appends a new entry for this click to the stored list, or starts a new list when none is
     * stored or it is empty, and saves it. The last entry in the list is the one later updated by
     * reportEndTime and reportLocation.
     */
    private void reportAdClick() {
        AdClickBean bean = LocalStore.getFileAdClickInfo();
        AdClickDetailBean adClickDetailBean = new AdClickDetailBean();
        adClickDetailBean.setAdNodeId(webDetail.adNodeId);
        adClickDetailBean.setStartTime(startTime);
        adClickDetailBean.setTitle(webDetail.title);
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null) {
            adClickDetailBean.setPhone(userInfo.phone);
        }
        if (bean == null || ListUtils.isEmpty(bean.getAdReportInfo())) {
            bean = new AdClickBean();
            List<AdClickDetailBean> list = new ArrayList<>();
            list.add(adClickDetailBean);
            bean.setAdReportInfo(list);

            LocalStore.setFileAdClickInfo(bean);
        } else {
            List<AdClickDetailBean> list = bean.getAdReportInfo();
            list.add(adClickDetailBean);
            bean.setAdReportInfo(list);

            LocalStore.setFileAdClickInfo(bean);
        }
    }

    private void checkLocationPermission() {
        // On API 23 and above, location starts only if coarse location is already granted;
        // permission is not requested here. Below 23 it always starts.
        if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(
                ScsApplication.instance, Manifest.permission.ACCESS_COARSE_LOCATION) == 0)) {
            startLocation();
        } else if (Build.VERSION.SDK_INT < 23) {
            startLocation();
        }
    }

    /**
     * Builds a WeChat webpage message from the detail's title, shareText and detailURL. detailURL
     * is used as stored, without the parameters parseDetailUrl appends. The dialog's two choices
     * set the scene to chat session or timeline before sending the same request.
     */
    private void shareWeb(WebDetail webDetail) {
        ShareResult webInfo = new ShareResult();
        webInfo.title = webDetail.title;
        webInfo.content = webDetail.shareText;
        webInfo.url = webDetail.detailURL;

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = webInfo.url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = webInfo.title;
        msg.description = webInfo.content;
        wxApi = WXAPIFactory.createWXAPI(activity, WxConstants.APP_ID);
        shareRequest = new SendMessageToWX.Req();
        shareRequest.transaction = ShareChannelDialog.buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        shareRequest.message = msg;

        ShareChannelDialog dialog = new ShareChannelDialog(activity);
        dialog.setSessionListener(new Dispatcher() {
            @Override
            public void dispatch(Object... o) {
                shareRequest.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(shareRequest);
            }
        });
        dialog.setTimelineListener(new Dispatcher() {
            @Override
            public void dispatch(Object... o) {
                shareRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(shareRequest);
            }
        });
        dialog.show(R.id.ll_root);
    }

    /**
     * Blocking HTTP GET that decodes the body into a bitmap. It returns null on a non-200 status,
     * after posting a "connection failed" toast to the UI thread, and on an I/O error. The
     * connection manager is shut down in every case.
     */
    public Bitmap downloadBitmap(String url) {
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        Bitmap bitmap = null;
        try {
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "连接失败!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return bitmap;
    }

    /**
     * Uses the application context. Each received location is written into the latest ad-click
     * entry.
     */
    private static void startLocation() {
        LocationHelper.start(ScsApplication.instance, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                reportLocation(bdLocation);
            }
        });
    }

    /**
     * Static so the periodic runnable and onDestroy can share it. It stamps the current time as
     * the end time of the last stored entry and saves. With an empty list the bean is saved
     * unchanged.
     */
    private static void reportEndTime() {
        AdClickBean bean = LocalStore.getFileAdClickInfo();
        if (bean != null) {
            List<AdClickDetailBean> list = bean.getAdReportInfo();
            if (!ListUtils.isEmpty(list)) {
                list.get(list.size() - 1).setEndTime(DateUtils.currentDateTime());
            }
            LocalStore.setFileAdClickInfo(bean);
        }
    }

    /**
     * Stores the address text, latitude and longitude as strings on the last entry. A null
     * location or an empty list leaves the bean unchanged before saving.
     */
    private static void reportLocation(BDLocation bdLocation) {
        AdClickBean bean = LocalStore.getFileAdClickInfo();
        if (bean != null) {
            List<AdClickDetailBean> list = bean.getAdReportInfo();
            if (!ListUtils.isEmpty(list) && bdLocation != null) {
                AdClickDetailBean adClickDetailBean = list.get(list.size() - 1);
                AdClickDetailLocationBean location = new AdClickDetailLocationBean();
                location.setDesc(bdLocation.getAddrStr());
                location.setLatitude("" + bdLocation.getLatitude());
                location.setLongitude("" + bdLocation.getLongitude());
                adClickDetailBean.setPosition(location);
            }

            LocalStore.setFileAdClickInfo(bean);
        }
    }
}
