/*
 * Runs the app's home screen: it creates a MainTabFragment whose tab listener drives the top title
 * bar, and it shows the current company and dealer branding from the user info kept in LocalStore.
 * On creation it starts several independent server tasks (red-point setting, auth mark, features,
 * function lists), and each callback writes its result back into LocalStore. Broadcasts and
 * EventBus messages bring in later updates, such as company title refreshes, dealer branding,
 * unread counts and workbench reloads. The launching intent and any new intent go through
 * handleIntent, which opens one target screen by a fixed precedence. Back must be pressed twice
 * within two seconds to leave for the launcher, and the floating ball service is started when the
 * app leaves the foreground.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.R;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.fragment.MainTabFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyDealerInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FunctionItem;
import com.jalvonex.supercarstore.model.FunctionResult;
import com.jalvonex.supercarstore.model.IndexTabImageBean;
import com.jalvonex.supercarstore.model.NotificationMessage;
import com.jalvonex.supercarstore.model.OssBasicConfigResult;
import com.jalvonex.supercarstore.model.OssStsResult;
import com.jalvonex.supercarstore.model.QueryAllFeatureResult;
import com.jalvonex.supercarstore.model.QueryAuthMarkResult;
import com.jalvonex.supercarstore.model.RedPointSetting;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.AdClickBean;
import com.jalvonex.supercarstore.model.request.AdClickDetailBean;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.PrivacyPolicyDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

import app.task2.AdClickReportTask;
import app.task2.AuthMarkQueryTask;
import app.task2.CompanyDealerInfoTask;
import app.task2.GetOssStsTask;
import app.task2.HomeFunctionTask;
import app.task2.OssBasicConfigTask;
import app.task2.QueryAllFeatureTask;
import app.task2.QueryRedPointSettingTask;
import app.task2.SelectedFunctionListTask;

import app.util3.CarFeatureHelper;
import app.util3.CharSequenceUtils;
import app.util3.CompanyUtils;
import app.util3.DateUtils;
import app.util3.FloatBallHelper;
import app.util3.ListUtils;
import app.util3.LogReporter;
import app.util3.Logger;
import app.util3.MapSdkInitializer;
import app.util3.UpdateChecker;

/**
 * 首页
 */
public class IndexAct extends BaseFragAct implements View.OnClickListener {
    private static final String TAG = IndexAct.class.getSimpleName();
    /**
     * Hosts accepted by isOwnWebPage; a link host matches an entry either exactly or as a
     * subdomain of it.
     */
    private static final String[] OWN_WEB_DOMAINS = {"vendor.example", "docs.example", "shop.example", "store.example"};

    /**
     * Set by the first back press and cleared two seconds later by mHandler; it is static, so the
     * pending state is shared by every IndexAct instance in the process.
     */
    private static boolean isExit = false;
    /**
     * Message code that checkForExit posts with a delay and mHandler checks before clearing
     * isExit.
     */
    private static int EXIT_MSG_WHAT = 1234;
    /**
     * Static flag that makes the first tab change after process start skip updateNavigationBar;
     * once set it stays true, so later instances of this activity update the navigation bar on
     * every tab change.
     */
    private static boolean isFirstReq = false;
    /**
     * Created when the class loads; it only resets isExit, so a back press more than two seconds
     * after the previous one shows the prompt again.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EXIT_MSG_WHAT) {
                isExit = false;
            }
        }
    };
    /**
     * Assigned to this in onCreate before the views are filled or any request starts; the task
     * callbacks, receivers and navigator calls use it as their context.
     */
    private Activity mActivity;
    private RemoteImageView mBrandImage;
    private TextView mDealerNameView;
    private TextView mCompanyNameView;
    private LinearLayout mCompanySwitchLayout;// 最外层布局
    private ImageView mCompanySwitchArrow;// 右侧下拉箭头
    private LinearLayout mTitleLayout;// 工作台最上方布局
    private LinearLayout mCompanyLayout;
    private TextView mTitleView;
    private ImageView mMessageTab;
    private ImageView mWorkbenchTab;
    private ImageView mDiscoverTab;
    /**
     * Set only by createFragment, which showFragment calls from initData; the red-point, dealer,
     * event and intent handlers dereference it, so they rely on initData having run first.
     */
    private MainTabFragment mFragment;
    private MainTabFragment.TabSelectListener mTabListener = new MainTabFragment.TabSelectListener() {

        @Override
        public void onTabChanged(View view, boolean checked, int position) {
            // Recorded before switchTab so that updateNavigationBar, here and in onStart, sees the
            // newly selected position.
            mCurrentTab = position;
            if (isFirstReq) {
                updateNavigationBar();
            } else {
                isFirstReq = true;
            }
            switchTab(position);
        }
    };
    /**
     * Position of the selected tab, 0 being the workbench; updateNavigationBar treats only
     * position 0 differently.
     */
    private int mCurrentTab = 0;
    private MainTabFragment.StateChangeListener chatListener = new MainTabFragment.StateChangeListener() {

        @Override
        public void onChecked(boolean checked) {

        }

        @Override
        public void onUnchecked(boolean unchecked) {
            // True shows the title bar and false hides it; onChecked leaves the bar unchanged.
            if (unchecked) {
                mTitleLayout.setVisibility(View.VISIBLE);
            } else {
                mTitleLayout.setVisibility(View.GONE);
            }
        }
    };
    private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_DIALOG_REASON_KEY = "reason";
        String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The CanScroll extra defaults to true, so a gallery touch broadcast without it
            // re-enables paging in the tab fragment.
            if (intent.getAction().equals("intent_key_ontouch_in_gallery")) {
                boolean canScroll = intent.getBooleanExtra("CanScroll", true);
                if (mFragment != null) {
                    mFragment.setPagingEnabled(canScroll);
                }
            } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The system sends this action for both the Home key and the recent apps key; the
                // reason extra tells them apart, and only the Home case starts the floating ball
                // service.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // home
                    Context ctx = mActivity;
                    FloatBallHelper.startFloatService(ctx);
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    // long press home

                }
            } else if (intent.getAction().equals("intent_key_update_console_title")) {
                updateCompanyView();
            } else if (intent.getAction().equals("intent_key_update_company_dealer_info")) {
                //刷新品牌信息
                requestCompanyDealer();
            }
        }
    };

    /**
     * 退出前检查按键并退出
     */
    private void checkForExit() {
        // First press: isExit becomes true, a toast asks for another press, and the reset message
        // is posted for 2000 ms. A second press inside that window starts the floating ball
        // service and opens the home launcher instead of finishing this activity.
        if (!isExit) {
            isExit = true;
            ToastUtils.showSampleToast(this, "再按一次返回到桌面");
            mHandler.sendEmptyMessageDelayed(EXIT_MSG_WHAT, 2000);
        } else {
            FloatBallHelper.startFloatService(mActivity);
            ActivityNavigator.openHomeLauncher(this);
        }
    }

    private void requestOssConfig() {
        // Fetches the basic OSS settings and stores them in LocalStore; a null, unsuccessful or
        // empty response leaves the previously stored settings in place. onStart calls it together
        // with requestOssSts once the refresh interval has passed.
        OssBasicConfigTask sattaskOssBasicConfigTask = new OssBasicConfigTask(mActivity,
                new TaskListener<ResponseResult<OssBasicConfigResult>>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<OssBasicConfigResult> data) {
                        String message = mActivity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                        if (data != null) {
                            boolean success = data.success;
                            if (success) {
                                OssBasicConfigResult result = data.resultObject;
                                if (result != null) {
                                    LocalStore.setOssBasicConfigResult(result);
                                }
                            }
                        }
                    }
                });
        sattaskOssBasicConfigTask.execute();
    }

    /**
     * The codes 1 and 2 are the values showPopupMenu switches on to open the order or delivery
     * address screen, so a new item needs a matching case there.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<>();
        ActionSheetPopup.MenuItem myOrderItem = new ActionSheetPopup.MenuItem();
        myOrderItem.code = 1;
        myOrderItem.title = "我的订单";
        items.add(myOrderItem);
        ActionSheetPopup.MenuItem myAddressItem = new ActionSheetPopup.MenuItem();
        myAddressItem.code = 2;
        myAddressItem.title = "我的收货地址";
        items.add(myAddressItem);
        return items;
    }

    /**
     * showFragment must run before requestRedPoint, whose callback reads mFragment.workbenchTab;
     * the server requests run independently of each other and each stores its own result when it
     * arrives.
     */
    private void initData() {
        updateCompanyView();
        showFragment();
        //注册一个广播，用于监听系统的Home键
        registerHomeKeyReceiver();
        updatePushChannel();
        // 请求是否显示红点
        requestRedPoint();
        requestAuthMark();
        requestFeatureList();
        requestSubFunctions();
        requestFunctionList();
        LogReporter.getInstance(this);
        MapSdkInitializer.initMapSdk(ScsApplication.instance);
    }

    /**
     * 根据当前公司信息，更新主页公司信息
     */
    private void updateCompanyView() {
        // Resets the title and shows the company switch area again, because switchTab hides both
        // on the other tabs.
        mTitleView.setText("");
        mCompanySwitchLayout.setVisibility(View.VISIBLE);
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null && userInfo.curCompany != null) {
            mCompanyNameView.setText(userInfo.curCompany.companyName);
            // Looks up the full company record by id; showCompanyInfo hides the dealer block when
            // no record is found.
            Company company = CompanyUtils.findCompanyById(userInfo.curCompany.companyId);
            showCompanyInfo(company);
        } else {
            mCompanyLayout.setVisibility(View.GONE);
            mCompanyNameView.setText("");
        }

        ArrayList<Company> companyInfo = userInfo != null ? userInfo.companyInfoList : null;
        // Example: with two companies the arrow shows and a tap reaches onClick, which opens the
        // company switch screen; with one company or no user info the row has no click listener
        // and a transparent background.
        if (companyInfo != null && companyInfo.size() > 1) {// 大于一家商户
            mCompanySwitchArrow.setVisibility(View.VISIBLE);
            mCompanySwitchLayout.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.common_btn_selector);
            mCompanySwitchLayout.setOnClickListener(this);
        } else {
            mCompanySwitchArrow.setVisibility(View.GONE);
            mCompanySwitchLayout.setOnClickListener(null);
            mCompanySwitchLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
        }
        // The workbench tab shows none of the three top buttons; switchTab turns on the one each
        // other tab needs.
        mWorkbenchTab.setVisibility(View.GONE);
        mMessageTab.setVisibility(View.GONE);
        mDiscoverTab.setVisibility(View.GONE);
    }

    /**
     * 处理打开主页面的intent中包含的参数
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();

        String billId = intent.getStringExtra("billId");
        String dispatchId = intent.getStringExtra("dispatchBillId");
        String bookingBillId = intent.getStringExtra("bookingBillId");
        String openId = intent.getStringExtra("openId");

        // Checked in a fixed order and only the first match acts: billId wins over dispatchBillId,
        // which wins over bookingBillId, then openId, then the data URI, then the two boolean
        // flags. Example: an intent with both billId and dispatchBillId opens only the reception
        // record detail.
        if (!TextUtils.isEmpty(billId)) {
            BillDetailResult detailResult = new BillDetailResult();
            detailResult.billId = billId;
            ActivityNavigator.openReceptionRecordDetail(mActivity, detailResult, false, false, false);
        } else if (!TextUtils.isEmpty(dispatchId)) {
            ActivityNavigator.openDispatchDetail(mActivity, dispatchId);
        } else if (!TextUtils.isEmpty(bookingBillId)) {
            // Both result callbacks are empty, so the outcome of opening the booking detail does
            // not change this screen.
            ActivityNavigator.bookingDetailWithCallback(mActivity, bookingBillId, new ActivityNavigator.RequestCallback2() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail() {
                }
            });
        } else if (!TextUtils.isEmpty(openId)) {
            ActivityNavigator.openRescueManagerList(mActivity);
        }
        else if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("actionType"))) {
            String actionType = uri.getQueryParameter("actionType");
            // actionType 1 opens a web view only when webUrl passes isOwnWebPage; a link with any
            // other host or scheme falls through and opens nothing.
            if ("1".equals(actionType) && isOwnWebPage(uri.getQueryParameter("webUrl"))) { // 网页
                WebDetail webDetail = new WebDetail();
                webDetail.isShare = false;
                webDetail.isFromScheme = true;
                webDetail.title = uri.getQueryParameter("webTitle");
                webDetail.detailURL = uri.getQueryParameter("webUrl");
                ActivityNavigator.openAdWebView(mActivity, webDetail, false);
            } else if ("goodsDetail".equals(actionType)) { // 跳转商品详情
                // goodsId is passed on as read, which is null when the URI has no goodsId
                // parameter.
                String goodsId = uri.getQueryParameter("goodsId");
                ActivityNavigator.openMallGoodsDetail(mActivity, goodsId);
            }
        } else if (intent.getBooleanExtra("isCameraDiscernRecord", false)) {
            ActivityNavigator.openCameraDiscernRecord(mActivity);
        } else if (intent.getBooleanExtra("param_is_open_mall", false)) {
            // Selects page 2 of the tab fragment; this is the last case, so it only runs when none
            // of the earlier extras or URI actions matched.
            mFragment.setPage(2);
        }
    }

    /**
     * 链接带来的网页只在本公司的域名下以http(s)打开
     */
    private static boolean isOwnWebPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri web = Uri.parse(url);
        String scheme = web.getScheme();
        String host = web.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        // Lowercased with a fixed locale so the comparison does not change with the device
        // language.
        host = host.toLowerCase(Locale.US);
        for (String domain : OWN_WEB_DOMAINS) {
            // The leading dot keeps look-alike hosts out: m.shop.example ends with .shop.example
            // and matches, while myshop.example matches no entry.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本地广告点击记录达到10条，或首尾时间跨度超过10秒（或时间缺失）时才上报
     */
    private boolean isAdReportTooFrequent() {
        // Returns true when the stored ad clicks are due for upload; no stored bean or an empty
        // record list gives false.
        AdClickBean fileBean = LocalStore.getFileAdClickInfo();
        if (fileBean == null || ListUtils.isEmpty(fileBean.getAdReportInfo())) {
            return false;
        }
        List<AdClickDetailBean> list = fileBean.getAdReportInfo();
        // Ten records are due regardless of their times.
        if (list.size() >= 10) {// 大于等于10条
            return true;
        }
        // With two or more records it compares the first record's start time with the last
        // record's end time; a single record is never due by itself.
        if (list.size() > 1) {
            AdClickDetailBean firstItem = list.get(0);
            String lastElapsedTime = firstItem.getStartTime();
            AdClickDetailBean lastItem = list.get(list.size() - 1);
            String firstElapsedTime = lastItem.getEndTime();
            // A missing time at either end counts as due, so records without timestamps are still
            // uploaded.
            if (TextUtils.isEmpty(lastElapsedTime) || TextUtils.isEmpty(firstElapsedTime)) {
                return true;
            }
            long millis = DateUtils.millisBetween(lastElapsedTime, firstElapsedTime);
            // Example: a first start and last end 12 seconds apart give about 12000 ms and the
            // records are due; 8 seconds apart give false and the records stay stored.
            if (millis > 10000) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询所有功能特性
     */
    private void requestFeatureList() {
        // Copies the feature list and version info into the stored user info and saves it back; if
        // no user info is stored yet the response is dropped.
        QueryAllFeatureTask featureTask = new QueryAllFeatureTask(mActivity, new TaskListener<ResponseResult<QueryAllFeatureResult>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<QueryAllFeatureResult> data) {
                String message = mActivity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                if (data != null) {
                    boolean success = data.success;
                    if (success) {
                        QueryAllFeatureResult featureResult = data.resultObject;
                        if (featureResult != null) {
                            UserInfo userInfo = LocalStore.getUserInfo();
                            if (userInfo != null) {
                                userInfo.featureList = featureResult.featureList;
                                userInfo.versionInfo = featureResult.versionInfo;
                                LocalStore.setUserInfo(userInfo);
                            }
                        }
                    }
                }
            }
        });
        featureTask.execute();
    }

    /**
     * 查询用户已配置功能
     */
    private void requestFunctionList() {
        SelectedFunctionListTask selectFunctionTask = new SelectedFunctionListTask(mActivity, new TaskListener<ResponseResult<List<FunctionItem>>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<FunctionItem>> data) {
                // A successful non-null list, even an empty one, replaces functionItemList while
                // the stored subFunctionItemList is kept. requestSubFunctions writes the other
                // field of the same stored object and each reads it afresh, so neither field is
                // lost whichever finishes first.
                if (data != null) {
                    boolean success = data.success;
                    if (success) {
                        List<FunctionItem> functionList = data.resultObject;
                        if (functionList != null) {
                            FunctionResult functionResult = LocalStore.getFunctionResult();
                            if (functionResult == null) {
                                functionResult = new FunctionResult();
                            }
                            functionResult.functionItemList = functionList;
                            LocalStore.setFunctionResult(functionResult);
                        }
                    }
                }
            }
        });
        selectFunctionTask.execute();
    }

    /**
     * 查询权限标记
     */
    private void requestAuthMark() {
        // On success the auth mark is stored exactly as received, including a null resultObject,
        // replacing the previous mark.
        AuthMarkQueryTask authMarkQueryTask = new AuthMarkQueryTask(mActivity, new TaskListener<ResponseResult<QueryAuthMarkResult>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<QueryAuthMarkResult> data) {
                String message = mActivity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                if (data != null) {
                    boolean success = data.success;
                    if (success) {
                        QueryAuthMarkResult result = data.resultObject;
                        UserInfo userInfo = LocalStore.getUserInfo();
                        if (userInfo != null) {
                            userInfo.authMark = result;
                            LocalStore.setUserInfo(userInfo);
                        }
                    }
                }
            }
        });
        authMarkQueryTask.execute();
    }

    /**
     * 获取品牌信息
     */
    private void requestCompanyDealer() {
        // Only the dealer-info broadcast calls this in this class; a successful non-null result
        // goes to updateCompanyDealer.
        CompanyDealerInfoTask dealerInfoTask = new CompanyDealerInfoTask(mActivity, new TaskListener<ResponseResult<CompanyDealerInfo>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CompanyDealerInfo> data) {
                if (data != null) {
                    boolean success = data.success;
                    if (success) {
                        CompanyDealerInfo dealerInfo = data.resultObject;
                        if (dealerInfo != null) {
                            updateCompanyDealer(dealerInfo);
                        }
                    }
                }
            }
        });
        dealerInfoTask.execute();
    }

    /**
     * 查询常用子功能
     */
    private void requestSubFunctions() {
        // Unlike requestFunctionList, a null or empty list is ignored here, so the previously
        // stored sub-functions stay.
        HomeFunctionTask signTask = new HomeFunctionTask(mActivity, new TaskListener<ResponseResult<List<SubFunctionItem>>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<SubFunctionItem>> data) {
                String message = mActivity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                if (data != null) {
                    boolean success = data.success;
                    if (success) {
                        List<SubFunctionItem> result = data.resultObject;
                        if (result != null && result.size() > 0) {
                            List<SubFunctionItem> list = data.resultObject;
                            FunctionResult functionResult = LocalStore.getFunctionResult();
                            if (functionResult == null) {
                                functionResult = new FunctionResult();
                            }
                            functionResult.subFunctionItemList = list;
                            LocalStore.setFunctionResult(functionResult);
                        }
                    }
                }
            }
        });
        signTask.execute();
    }

    /**
     * 查询登陆用户的权限对应的消息是否允许显示小红点
     */
    private void requestRedPoint() {
        QueryRedPointSettingTask querySettingTask = new QueryRedPointSettingTask(mActivity, new TaskListener<ResponseResult<RedPointSetting>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            // Three outcomes: success with a setting stores its flag and refreshes the workbench
            // function list; success with a null setting leaves the stored flag unchanged; a null
            // or unsuccessful response stores false.
            @Override
            public void onPostExecute(ResponseResult<RedPointSetting> data) {
                String message = mActivity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean hasRedPoint = false;
                if (data != null) {
                    boolean success = data.success;
                    if (success) {
                        RedPointSetting result = data.resultObject;
                        if (result != null) {
                            LocalStore.setShowRedPoint(result.canShowRedPoint);
                            // The workbench tab may not exist yet when the response arrives, in
                            // which case only the stored flag changes.
                            if (mFragment.workbenchTab != null) {
                                mFragment.workbenchTab.refreshFunctionAdapter();
                            }
                        }
                        hasRedPoint = true;
                    }
                }
                if (!hasRedPoint) {
                    LocalStore.setShowRedPoint(false);
                }
            }
        });
        querySettingTask.execute();
    }

    /**
     * 解析品牌信息并更新logo和打开的tab的图标
     *
     * @param dealerInfo 品牌信息
     */
    private void updateCompanyDealer(CompanyDealerInfo dealerInfo) {
        // Stops without changes when there is no user info, no current company, or no company
        // record for its id.
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo == null) {
            return;
        }
        Company tempCompany = userInfo.curCompany;
        if (tempCompany == null) {
            return;
        }
        Company company = CompanyUtils.findCompanyById(tempCompany.companyId);
        if (company == null) {
            return;
        }
        // The record found by id gets the new brand picture and dealer name, then replaces the
        // entry with the same id in companyInfoList before the user info is saved, so later calls
        // to updateCompanyView show the new branding.
        company.brandPicture = dealerInfo.getBrandPicture();
        company.dealerName = dealerInfo.getDealerName();
        showCompanyInfo(company);
        ArrayList<Company> companies = userInfo.companyInfoList;
        for (int i = 0; i < companies.size(); i++) {
            Company item = companies.get(i);
            if (CharSequenceUtils.isContentEqual(item.companyId, company.companyId)) {
                companies.set(i, company);
                break;
            }
        }
        userInfo.companyInfoList = companies;
        LocalStore.setUserInfo(userInfo);

        // Tab icons come from the same dealer info; the fragment's icons are reset before this new
        // set is applied.
        IndexTabImageBean tabImageBean = new IndexTabImageBean();
        tabImageBean.setWorkbenchIcon(dealerInfo.getWorkbenchIcon());
        tabImageBean.setMessageIcon(dealerInfo.getMessageIcon());
        tabImageBean.setReceptionCarIcon(dealerInfo.getReceptionCarIcon());
        tabImageBean.setStoreIcon(dealerInfo.getStoreIcon());
        tabImageBean.setDiscoverIcon(dealerInfo.getDiscoverIcon());
        mFragment.resetTabIcons();
        mFragment.applyTabImages(tabImageBean);
    }

    /**
     * 注册一个广播，用于监听系统的Home键
     */
    private void registerHomeKeyReceiver() {
        // 屏蔽滚动页得onTouch
        IntentFilter disturbScrollIntentFilter = new IntentFilter("intent_key_ontouch_in_gallery");
        IntentFilter homeKeyIntentFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);// home键需要
        IntentFilter updateConsoleTitle = new IntentFilter("intent_key_update_console_title");
        IntentFilter updateBrandInfo = new IntentFilter("intent_key_update_company_dealer_info");
        // One receiver is registered under four separate filters; the single unregisterReceiver
        // call in onDestroy removes all four registrations.
        mActivity.registerReceiver(mHomeKeyReceiver, disturbScrollIntentFilter);
        mActivity.registerReceiver(mHomeKeyReceiver, homeKeyIntentFilter);
        mActivity.registerReceiver(mHomeKeyReceiver, updateConsoleTitle);
        mActivity.registerReceiver(mHomeKeyReceiver, updateBrandInfo);
    }

    private void requestOssSts() {
        // Fetches the OSS token and stores it; as in requestOssConfig, a failed or empty response
        // keeps the previously stored token.
        GetOssStsTask getOssStsTask = new GetOssStsTask(mActivity,
                new TaskListener<ResponseResult<OssStsResult>>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<OssStsResult> result) {
                        String message = mActivity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                        if (result != null) {
                            boolean success = result.success;
                            if (success) {
                                OssStsResult ossStsResult = result.resultObject;
                                if (ossStsResult != null) {
                                    LocalStore.setOssStsResult(ossStsResult);
                                }
                            }
                        }
                    }
                });
        getOssStsTask.execute();
    }

    /**
     * 显示Fragment
     */
    private void showFragment() {
        // createFragment also sets mFragment, so the field is usable as soon as this returns even
        // though the transaction commits asynchronously.
        Fragment fragment = createFragment();
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_index_content_lay, fragment).commit();
    }

    /**
     * 显示当前公司信息
     *
     * @param company 当前公司
     */
    private void showCompanyInfo(Company company) {
        // When the record exists, the block shows; a non-null brand picture shows the placeholder
        // and then asks loadUrl for the picture, while a null one hides the image but still sets
        // the dealer name.
        if (company != null) {// 显示车行信息（头像和名称）
            mCompanyLayout.setVisibility(View.VISIBLE);
            if (company.brandPicture != null) {
                mBrandImage.setVisibility(View.VISIBLE);
                mBrandImage.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                mBrandImage.loadUrl(company.brandPicture);
            } else {
                mBrandImage.setVisibility(View.GONE);
            }
            mDealerNameView.setText(company.dealerName);
        } else {
            mCompanyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * click listener
     */
    private void bindClickListeners() {
        // The company switch row is not bound here; updateCompanyView binds it only when more than
        // one company exists.
        mMessageTab.setOnClickListener(this);
        mWorkbenchTab.setOnClickListener(this);
        mDiscoverTab.setOnClickListener(this);
    }

    /**
     * 切换tab
     *
     * @param position tab位置
     */
    private void switchTab(int position) {
        // Positions 0 to 3 each set the title and which top buttons are visible; any other
        // position changes nothing.
        if (position == 0) {
            //工作台
            updateCompanyView();
        } else if (position == 1) {
            //消息
            mTitleView.setText("消息");
            // The add-friend button appears on the message tab only when CarFeatureHelper reports
            // the NET_EASY_IM feature as bought.
            if (CarFeatureHelper.hasBoughtFeature("NET_EASY_IM")) {
                mMessageTab.setVisibility(View.VISIBLE);
            } else {
                mMessageTab.setVisibility(View.GONE);
            }
            mCompanyLayout.setVisibility(View.GONE);
            mCompanySwitchLayout.setVisibility(View.GONE);
            mWorkbenchTab.setVisibility(View.GONE);
            mDiscoverTab.setVisibility(View.GONE);
        } else if (position == 2) {
            //商城
            mTitleView.setText("商城");
            mCompanyLayout.setVisibility(View.GONE);
            mMessageTab.setVisibility(View.GONE);
            mCompanySwitchLayout.setVisibility(View.GONE);
            mWorkbenchTab.setVisibility(View.GONE);
            // Only this tab shows the button whose click opens the order and address popup.
            mDiscoverTab.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            mTitleView.setText("发现");
            // On this tab the more button is shown, which onClick routes to the settings screen.
            mWorkbenchTab.setVisibility(View.VISIBLE);
            mDiscoverTab.setVisibility(View.GONE);
            mCompanyLayout.setVisibility(View.GONE);
            mMessageTab.setVisibility(View.GONE);
            mCompanySwitchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据当前界面更新悬浮球的显示
     */
    private void updateNavigationBar() {
        // 主界面申请显示悬浮球权限
        if (mCurrentTab == 0) {
            // Tab 0 always asks for overlay permission; other tabs ask only when the online ball
            // setting is on, and otherwise start the floating ball service directly.
            FloatBallHelper.requestOverlayPermission(mActivity);
        } else {
            boolean isShowOnlineBall = LocalStore.getShowOnlineBall();
            if (isShowOnlineBall) {
                FloatBallHelper.requestOverlayPermission(mActivity);
            } else {
                Context ctx = mActivity;
                FloatBallHelper.startFloatService(ctx);
            }
        }
    }

    /**
     * 弹出窗口显示功能菜单
     *
     * @param menuView 目标view
     */
    private void showPopupMenu(View menuView) {
        ArrayList<ActionSheetPopup.MenuItem> menuItems = buildMenuItems();
        ActionSheetPopup.show(mActivity, menuView, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                // Codes without a case here are ignored.
                switch (item.code) {
                    case 1:
                        ActivityNavigator.openMyOrder(mActivity);
                        break;
                    case 2:
                        ActivityNavigator.openMyDeliveryAddress(mActivity, false);
                        break;
                }
            }
        });
    }

    /**
     * 切换公司后刷新tab、主页基本信息、推送设置和红点
     *
     * @param defaultCompany 选中的公司
     */
    private void onCompanySelected(Company defaultCompany) {
        // reloadTabs runs first so that the workbench reload and message init that follow act on
        // the reloaded tabs; the red point is requested last for the newly selected company.
        mFragment.reloadTabs();
        updateCompanyView();// 更新主页基本信息
        updatePushChannel();
        mFragment.workbenchTab.reloadAll();
        mFragment.messageTab.init();
        requestRedPoint();
    }

    private void checkBanner() {
        // Uploads the whole stored click record, only when isAdReportTooFrequent reports it as
        // due; called from onCreate and when the banner page finishes.
        if (!isAdReportTooFrequent()) {
            return;
        }
        AdClickReportTask task = new AdClickReportTask(mActivity);
        task.setAdClickRequest(LocalStore.getFileAdClickInfo());
        task.execute();
    }

    private void findViews() {
        // Must follow setContentView and precede bindClickListeners and initData, which use these
        // fields.
        mTitleView = (TextView) findViewById(com.jalvonex.supercarstore.R.id.title_view_2);
        mCompanyNameView = (TextView) findViewById(com.jalvonex.supercarstore.R.id.company_name_view);
        mMessageTab = (ImageView) findViewById(R.id.id_top_add_im_friend_btn);
        mWorkbenchTab = (ImageView) findViewById(R.id.id_top_more_btn);
        mTitleLayout = (LinearLayout) findViewById(com.lljjcoder.style.citypickerview.R.id.ll_title);
        mCompanyLayout = (LinearLayout) findViewById(com.jalvonex.supercarstore.R.id.company_layout_3);
        mBrandImage = (RemoteImageView) findViewById(com.jalvonex.supercarstore.R.id.brand_image_2);
        mDealerNameView = (TextView) findViewById(com.jalvonex.supercarstore.R.id.dealer_name_view);
        mCompanySwitchLayout = (LinearLayout) findViewById(R.id.id_company_switch_btn);
        mCompanySwitchArrow = (ImageView) findViewById(com.jalvonex.supercarstore.R.id.company_switch_arrow);
        mDiscoverTab = (ImageView) findViewById(R.id.id_tab_discover);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return before the data intent is read.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // Request code 12 carries the chosen company; code 1024 carries a client and opens the
            // member add screen only when the client is present.
            case 12:
                Company company = (Company) data.getSerializableExtra("Company");
                onCompanySelected(company);
                break;
            case 1024:
                Client client = (Client) data.getSerializableExtra("Client");
                if (client != null) {
                    ActivityNavigator.openMemberAdd(mActivity, client);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    protected Fragment createFragment() {
        // Builds a new fragment on each call and replaces mFragment with it.
        mFragment = new MainTabFragment(mActivity, mTabListener, chatListener);
        return mFragment;
    }

    // 根据设置开启或关闭推送通道
    public void updatePushChannel() {
        // Binds the device for push with the stored user info, then opens or closes the push
        // channel according to LocalStore.getPushable; the success and failure callbacks of either
        // call are ignored.
        UserInfo userInfo = LocalStore.getUserInfo();
        CarFeatureHelper.bindPushDevice(mActivity, userInfo);

        if (LocalStore.getPushable()) {
            PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                }
            });
        } else {
            PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // Each top button opens its own screen, except the discover button, which shows the order
        // and address popup.
        switch (v.getId()) {
            case R.id.id_top_add_im_friend_btn:
                ActivityNavigator.openAddImFriend(mActivity);
                break;
            case R.id.id_top_more_btn:
                ActivityNavigator.openSetting(mActivity);
                break;
            case R.id.id_company_switch_btn:
                ActivityNavigator.openSwitchCompany(mActivity);
                break;
            case R.id.id_tab_discover:
                showPopupMenu(v);
                break;
        }
    }

    @Override
    public ActivityNavigator.ActivityType getActivityType() {
        return ActivityNavigator.ActivityType.MainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; findViews needs it, and mActivity is set before
        // initData because updateCompanyView and the request callbacks use it.
        setContentView(com.jalvonex.supercarstore.R.layout.index_act);
        super.onCreate(savedInstanceState);
        // event bus registed
        EventBus.getDefault().register(this);
        mActivity = this;
        findViews();
        bindClickListeners();
        initData();
        checkBanner();
        // handleIntent is posted to the view's queue so it runs after onCreate returns instead of
        // during it.
        mCompanySwitchLayout.post(new Runnable() {
            @Override
            public void run() {
                handleIntent(getIntent());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册广播接收者
        if (mHomeKeyReceiver != null) {
            // Removes the receiver from all four filters added in registerHomeKeyReceiver.
            mActivity.unregisterReceiver(mHomeKeyReceiver);
        }
        // event bus unregisted
        EventBus.getDefault().unregister(mActivity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        if ("update_im_unread_count".equals(action)) {
            Integer unreadCount = (Integer) event.getObject("unreadCount");
            if (unreadCount != null) {
                mFragment.setBadgeCount(unreadCount);
            }
        } else if ("get_current_system_notification".equals(action)) {
            NotificationMessage notificationMessage = (NotificationMessage) event.getObject("NotificationMessage");
            if (notificationMessage != null) {
                mFragment.workbenchTab.handleBroadcast(notificationMessage);
            }
        } else if ("refresh_more_function_data".equals(action)) {
            // 刷新功能列表
            mFragment.workbenchTab.reloadAll();
        } else if ("install_apk".equals(action)) {
            Version version = (Version) event.getObject("version");
            mFragment.workbenchTab.showVersionUpdate(version);
        } else if ("finish_banner_page".equals(event.getAction())) {
            checkBanner();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts; held-key repeats go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            checkForExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Exceptions from routing a new intent are logged instead of being thrown out of
        // onNewIntent.
        try {
            handleIntent(intent);
        } catch (Exception e) {
            Logger.error(TAG, "index act onNewIntent exception = " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 检查更新
        boolean canCheckUpdate = UpdateChecker.isUpdateTimeDue();
        // UpdateChecker decides whether enough time has passed since the last check; onResume only
        // triggers it.
        if (canCheckUpdate) {
            UpdateChecker.checkForUpdate(mActivity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start closes the other activities through finishOtherActivities, then the
        // navigation bar is updated for mCurrentTab.
        FloatBallHelper.requestNotice(this);
        ActivityNavigator.finishOtherActivities(this);
        updateNavigationBar();

        // 显示隐私协议弹层
        if (LocalStore.getShowPrivacyAgreementDialog()) {
            PrivacyPolicyDialog.showPolicy(mActivity, null);
        }
        // 每20分钟刷新一次 Oss 信息
        long timeRequest = LocalStore.getOssRequestTime();
        long timeNow = System.currentTimeMillis();
        // 1200000 ms is 20 × 60 × 1000. Example: a saved time 25 minutes ago gives 1500000 and
        // both requests run; 5 minutes ago gives 300000 and only the log line runs.
        if (timeRequest == 0 || timeNow - timeRequest > 1200000) { // 从未刷新过或当前时间距离上次刷新大于20分钟
            Logger.verbose(TAG, "@@...index act onStart  大于20分钟，请求一次OSS配置信息");
            // The time is saved before the requests start, so a failed request is not retried
            // until the next 20-minute window.
            timeRequest = timeNow;
            LocalStore.setOssRequestTime(timeRequest);
            // 获取OSS常量
            requestOssConfig();
            // 获取OSS的Token
            requestOssSts();
        } else {
            Logger.verbose(TAG, "@@...index act onStart  小于20分钟，使用OSS配置信息");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The floating ball service starts only when the whole app, not just this screen, has left
        // the foreground.
        boolean isForeground = FloatBallHelper.isAppInForeground(getApplication());
        if (!isForeground) {
            Context ctx = mActivity;
            FloatBallHelper.startFloatService(ctx);
        }
    }
}
