/*
 * Shows a company's software-version purchase page and handles buying a package or cloud storage
 * from it. On load, an intent flag picks either the bought-version query or the not-bought
 * introduction query. Each query's callback hands off to the other when the server's usingState
 * disagrees with that flag. Results are drawn by bindVersionSummary, followed by either
 * showFeaturePackages (package tabs with charge options) or showBoughtVersion (current version,
 * renew and chain buttons, purchased features). Fields such as versionInfo, cloudStorage,
 * walletBalance, featurePackage, selectedSchema and payType are filled by these callbacks and read
 * later by click handlers. Cloud storage payment runs from the popup listener through
 * queryPayVoucher to WeChat or AliPay, and EventBus events trigger reloads or close the screen.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AppSellSchema;
import com.jalvonex.supercarstore.model.CloudStorageBean;
import com.jalvonex.supercarstore.model.CompanyVersionInfo;
import com.jalvonex.supercarstore.model.DtoFeature;
import com.jalvonex.supercarstore.model.DtoFeaturePackage;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FeatureBoughtRequest;
import com.jalvonex.supercarstore.model.FeatureCheckSetResult;
import com.jalvonex.supercarstore.model.PayResult;
import com.jalvonex.supercarstore.model.PayVoucherRequest;
import com.jalvonex.supercarstore.model.PayVoucherResult;
import com.jalvonex.supercarstore.model.QueryFeaturePackageIntroductionRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.CloudStoragePopup;
import com.jalvonex.supercarstore.view.SellVersionFunctionView;
import com.jalvonex.supercarstore.view.ViewPagerIndicator;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.wxapi.WXPayEntryActivity;

import recycleradapter.CommonRecyclerAdapter;
import recycleradapter.ItemClickListener;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import recyclerholder.ItemViewHolder;
import permission.UserSession;
import app.task2.CloudStorageChargeTask;
import app.task2.FeatureBoughtTask;
import app.task2.FeaturePackageIntroTask;
import app.task2.QueryFeaturePackageTask;
import app.util3.AppInstallUtils;
import app.util3.CharSequenceUtils;
import app.util3.CollectionUtils;
import app.util3.DecimalUtils;
import app.util3.DensityUtils;
import app.pay.WxPayHelper;

import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

/**
 * One onClick serves every view wired in bindClickListeners and dispatches by view id.
 */
public class AppSellVersionFragment extends BaseProgressFragment implements View.OnClickListener {
    /**
     * Cached in initView before anything else runs; every later callback uses it as the context,
     * so it must be set before any query or dialog starts.
     */
    private FragmentActivity activity;
    // 底部按钮布局
    private LinearLayout bottomLayout;
    private LinearLayout rootLayout;
    private LinearLayout purchasedHintLayout;
    // 功能模块布局
    private SellVersionFunctionView functionView;
    /**
     * Replaced by bindVersionSummary with each query result and may be null. The chain and renew
     * clicks pass whatever value it holds to the upgrade screen.
     */
    private CompanyVersionInfo versionInfo;
    // 云数据布局
    private LinearLayout cloudStorageLayout;
    // 资金余额
    private String walletBalance;
    /**
     * Latest cloud storage info from a query result, shown again when the buy link is tapped;
     * while it is null, showCloudStorageDialog returns without showing anything.
     */
    private CloudStorageBean cloudStorage;
    private TextView cloudStorageBuyText;
    private MessageDialog rechargeDialog;
    /**
     * Starts from the intent extra, then is overwritten by every query callback and by a
     * successful purchase. loadVersionState reads it to choose which query to run.
     */
    private boolean isPurchased;
    private TextView titleText;
    private TextView companyNameText;

    // 计费类型布局
    private LinearLayout chargeTypeLayout;
    private LinearLayout contentLayout;
    private Button contactSalesButton;
    /**
     * Only "4" (WeChat) and "5" (AliPay) are acted on in queryPayVoucher and the popup's confirm;
     * it defaults to "5" and is overwritten by the popup's selectPayType.
     */
    private String payType = "5";
    private RecyclerView sellSchemaList;
    private RecyclerView featureList;
    private Button chainButton;
    /**
     * The charge option currently checked. It is set to the first option by showSellSchemas and
     * changed on item click; it stays null until a not-bought result with charge options arrives,
     * a case the contact-sales click checks for.
     */
    private AppSellSchema selectedSchema;
    /**
     * Public and static, so the last voucher's bill code outlives this fragment and is shared by
     * every instance. It is set in queryPayVoucher before payment starts and passed to the
     * pay-result screen after AliPay succeeds.
     */
    public static String billCode;
    private LinearLayout boughtLayout;
    private TextView cloudStorageExpireText;
    private TextView cloudStoragePriceText;
    private Button renewButton;
    private TextView versionExpireText;
    private LinearLayout unpurchasedLayout;
    private TextView versionNameText;
    private ViewPagerIndicator packageIndicator;
    /**
     * Package id of the tab shown most recently; purchaseFeature sends it, and
     * showOneTimeSettleDialog purchases only when it is non-null.
     */
    private String featurePackage;

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_sell_version;
    }

    /**
     * The order matters: activity must be set before init uses it, and findViews must fill the
     * fields before bindClickListeners attaches listeners to them. Registering with EventBus here
     * is paired with the unregister in onDestroy.
     */
    @Override
    protected void initView(View parentView) {
        activity = getActivity();
        EventBus.getDefault().register(this);
        findViews(parentView);
        bindClickListeners(parentView);
        init();
    }

    /**
     * The back and agreement views are looked up directly because they are not kept as fields. The
     * other four fields are dereferenced here, so findViews must run first.
     */
    private void bindClickListeners(View parentView) {
        parentView.findViewById(R.id.iv_title_back).setOnClickListener(this);
        parentView.findViewById(R.id.tv_agreement).setOnClickListener(this);
        contactSalesButton.setOnClickListener(this);
        chainButton.setOnClickListener(this);
        renewButton.setOnClickListener(this);
        cloudStorageBuyText.setOnClickListener(this);
    }

    private void findViews(View parentView) {
        rootLayout = parentView.findViewById(R.id.ll_root);
        titleText = parentView.findViewById(R.id.title);
        functionView = parentView.findViewById(R.id.feature_view);
        packageIndicator = parentView.findViewById(R.id.package_indicator);
        companyNameText = parentView.findViewById(R.id.company_name);
        contentLayout = parentView.findViewById(R.id.content_layout);
        chargeTypeLayout = parentView.findViewById(R.id.charge_type_layout);
        cloudStorageLayout = parentView.findViewById(R.id.cloud_storage_layout);
        cloudStorageExpireText = parentView.findViewById(R.id.cloud_storage_expired_time);
        cloudStorageBuyText = parentView.findViewById(R.id.cloud_storage_buy);
        cloudStoragePriceText = parentView.findViewById(R.id.cloud_storage_price);
        versionNameText = parentView.findViewById(R.id.version_name);
        sellSchemaList = parentView.findViewById(R.id.sell_schema_list);
        contactSalesButton = parentView.findViewById(R.id.contact_sales_button);
        chainButton = parentView.findViewById(R.id.chain_button);
        renewButton = parentView.findViewById(R.id.renew_button);
        boughtLayout = parentView.findViewById(R.id.bought_layout);
        unpurchasedLayout = parentView.findViewById(R.id.unpurchased_layout);
        purchasedHintLayout = parentView.findViewById(R.id.purchased_hint_layout);
        bottomLayout = parentView.findViewById(R.id.bottom_layout);
        versionExpireText = parentView.findViewById(R.id.version_expired_time);
        featureList = parentView.findViewById(R.id.feature_list);
    }

    /**
     * Also used by reloadPage and the refresh dialog to rebuild the page. Each call re-reads the
     * intent flag, starts a query and schedules the cloud storage popup again.
     */
    private void init() {
        titleText.setText("版本介绍");
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null && userInfo.curCompany != null) {
            companyNameText.setText(userInfo.curCompany.companyName);
        }
        // The flag only decides which query runs first; the server's usingState can switch to the
        // other query in the callbacks.
        isPurchased = activity.getIntent().getBooleanExtra("isPurchased", false);
        loadVersionState();
        // A Handler created without an argument binds to the current thread's looper. After 500 ms
        // the popup opens only if the intent carried a CloudStorageBean with a non-empty charge,
        // so each reload shows it again while that extra is present.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CloudStorageBean bean = (CloudStorageBean) activity.getIntent().getSerializableExtra("CloudStorageBean");
                showCloudStorageDialog(bean);
            }
        }, 500);

    }

    /**
     * With packages [A, B], the tabs read A and B, and A's features and charge options are shown
     * at once. Selecting a tab swaps in that package's features, excluded features, package id and
     * charge options.
     */
    private void showFeaturePackages(FeatureCheckSetResult result) {
        setLayoutMode(false);
        bindVersionSummary(result);
        // 功能模块
        final List<DtoFeaturePackage> featurePackages = result.featurePackages;
        if (!CollectionUtils.isEmpty(featurePackages)) {
            functionView.setVisibility(View.VISIBLE);
            String[] packageItems = new String[featurePackages.size()];
            for (int i = 0; i < featurePackages.size(); i++) {
                packageItems[i] = featurePackages.get(i).name;
            }
            packageIndicator.setTabs(50, 0, packageItems, null, true);
            packageIndicator.setOnTabSelectedListener(new ViewPagerIndicator.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    // A tab whose package is null or has no features returns early. In that case
                    // the features, featurePackage and charge options of the previously shown tab
                    // all stay in place.
                    if (featurePackages.get(position) == null || CollectionUtils.isEmpty(featurePackages.get(position).features)) {
                        return;
                    }
                    functionView.setFeatures(featurePackages.get(position).features, featurePackages.get(position).excludeFeatures, activity);
                    featurePackage = featurePackages.get(position).featurePackage;
                    // 计费类型
                    List<AppSellSchema> chargeTypesOption = featurePackages.get(position).chargeTypesOption;
                    showChargeTypes(chargeTypesOption);
                }
            });
            // The first package is shown without the null or empty-features check that tab
            // selections get.
            functionView.setFeatures(featurePackages.get(0).features, featurePackages.get(0).excludeFeatures, activity);
            featurePackage = featurePackages.get(0).featurePackage;
            // 计费类型
            showChargeTypes(featurePackages.get(0).chargeTypesOption);
        }

    }

    /**
     * setLayoutMode(true) makes both renew and chain visible; the version-type checks below then
     * hide them where needed, so they must run after it.
     */
    private void showBoughtVersion(FeatureCheckSetResult result) {
        setLayoutMode(true);
        chargeTypeLayout.setVisibility(View.GONE);
        // 版本信息
        bindVersionSummary(result);
        // 功能模块
        if (versionInfo != null) {
            // For "BASIC" or "ELITE" renew is hidden. For any other type, renew shows when
            // signTypeOption.value is "1" or the version is not permanent. For example, a value
            // other than "1" with validForever true hides it.
            if ("BASIC".equals(versionInfo.versionInfoType) || "ELITE".equals(versionInfo.versionInfoType)) {
                //基础版或精英版隐藏续费按钮
                renewButton.setVisibility(View.GONE);
            } else {
                if ((versionInfo.signTypeOption != null && "1".equals(versionInfo.signTypeOption.value)) || !versionInfo.validForever) {
                    renewButton.setVisibility(View.VISIBLE);
                } else {
                    renewButton.setVisibility(View.GONE);
                }
            }
            // The chain button is hidden only when the bought version is already of type "CHAIN".
            chainButton.setVisibility("CHAIN".equals(versionInfo.versionInfoType) ? View.GONE : View.VISIBLE);
            final List<DtoFeaturePackage> featurePackages = result.featurePackages;
            if (!CollectionUtils.isEmpty(featurePackages)) {
                functionView.setVisibility(View.VISIBLE);
                // Only the package whose featurePackage equals the version type is shown, with no
                // exclusions. If none matches, the view is visible but keeps the features it had
                // before.
                for (DtoFeaturePackage featurePackageInfo : featurePackages) {
                    if (CharSequenceUtils.isContentEqual(featurePackageInfo.featurePackage, versionInfo.versionInfoType)) {
                        functionView.setFeatures(featurePackageInfo.features, null, activity);
                        break;
                    }
                }
            }
        }
        // When the list is null or empty the adapter is not replaced, so the RecyclerView keeps
        // whatever it showed before.
        if (!CollectionUtils.isEmpty(result.purchasedFeatures)) {
            showPurchasedFeatures(result.purchasedFeatures);
        }
    }

    /**
     * Each call installs a new layout manager and adapter over the given list; rows are bound in
     * convert as they scroll into view.
     */
    private void showPurchasedFeatures(final List<DtoFeature> purchasedFeatures) {
        featureList.setLayoutManager(new LinearLayoutManager(activity));
        CommonRecyclerAdapter<DtoFeature> adapter = new CommonRecyclerAdapter<DtoFeature>(activity, R.layout.item_software_version_feature, purchasedFeatures) {
            @Override
            public void convert(ItemViewHolder holder, final DtoFeature purchasedFeature) {
                TextView nameText = holder.getView(R.id.content_text);
                TextView expiredTimeText = holder.getView(R.id.tv_expired_time);
                LinearLayout renewLayout = holder.getView(R.id.ll_renew_fee);


                nameText.setText(purchasedFeature.name);
                // An expiry line shows only for a BOUGHT feature that has a time. Otherwise a
                // permanent feature shows the permanent label, and any other feature hides the
                // line.
                if ("BOUGHT".equals(purchasedFeature.usingState) && !TextUtils.isEmpty(purchasedFeature.expiredTime)) {

                    expiredTimeText.setVisibility(View.VISIBLE);
                    String expiredTime = purchasedFeature.expiredTime;
                    // A value longer than 10 characters in the form yyyy-MM-dd HH:mm:ss becomes
                    // yyyy.MM.dd. Values of 10 characters or fewer are shown unchanged, dashes
                    // included.
                    expiredTime = expiredTime.length() > 10 ? expiredTime.substring(0, 10).replaceAll("-", ".") : expiredTime;
                    expiredTimeText.setText("有效期：" + expiredTime + "到期");
                } else if (purchasedFeature.validForever) {
                    expiredTimeText.setVisibility(View.VISIBLE);
                    expiredTimeText.setText("永久有效");
                } else {
                    expiredTimeText.setVisibility(View.GONE);
                }
                // The renew entry appears for every non-permanent feature, and tapping it only
                // shows the renewal tip message.
                renewLayout.setVisibility(purchasedFeature.validForever ? View.GONE : View.VISIBLE);
                renewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DensityUtils.showMessage(activity, "", getString(R.string.tip_for_renew_content));
                    }
                });

            }
        };
        featureList.setAdapter(adapter);
    }

    /**
     * The progress dialog opens in onPreExecute and closes in onPostExecute. A null result toasts
     * the generic failure string. An unsuccessful result, or a successful one with no
     * resultObject, toasts the server's msg.
     */
    private void queryFeatureIntroduction() {
        FeaturePackageIntroTask mTask = new FeaturePackageIntroTask(activity, new TaskListener<ResponseResult<FeatureCheckSetResult>>() {
            @Override
            public void onPostExecute(ResponseResult<FeatureCheckSetResult> result) {
                dismissProgressDialog();
                boolean isFailed = true;
                String hintText = activity.getString(R.string.toast_do_opration_fail);
                if (result != null) {
                    hintText = result.msg;
                    if (result.success) {
                        isFailed = false;
                        if (result.resultObject != null) {
                            // A null versionInfo counts as not bought here. When the server
                            // reports BOUGHT, isPurchased is corrected and the page is redrawn
                            // through queryVersionUsage instead of from this result, and the
                            // app-wide feature state is refreshed.
                            if (result.resultObject.versionInfo != null && "BOUGHT".equals(result.resultObject.versionInfo.usingState)) {
                                isPurchased = true;
                                queryVersionUsage();
                                refreshFeatureState();
                            } else {
                                isPurchased = false;
                                showFeaturePackages(result.resultObject);
                            }
                        } else {
                            isFailed = true;
                        }
                    }
                }
                if (isFailed) {
                    Toast.makeText(activity, hintText, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        QueryFeaturePackageIntroductionRequest request = new QueryFeaturePackageIntroductionRequest();
        request.introductionType = 0;
        mTask.setRequest(request);
        mTask.execute();
    }

    /**
     * Mirrors queryFeatureIntroduction. Here only an explicit NOT_BOUGHT hands off to the
     * introduction query; any other state, including a null versionInfo, is drawn as bought.
     */
    private void queryVersionUsage() {
        new QueryFeaturePackageTask(activity, new TaskListener<ResponseResult<FeatureCheckSetResult>>() {
            @Override
            public void onPostExecute(ResponseResult<FeatureCheckSetResult> result) {
                dismissProgressDialog();
                boolean isFailed = true;
                String hintText = activity.getString(R.string.toast_do_opration_fail);
                if (result != null) {
                    hintText = result.msg;
                    if (result.success) {
                        isFailed = false;
                        if (result.resultObject != null) {
                            if (result.resultObject.versionInfo != null && "NOT_BOUGHT".equals(result.resultObject.versionInfo.usingState)) {
                                isPurchased = false;
                                queryFeatureIntroduction();
                                refreshFeatureState();
                            } else {
                                isPurchased = true;
                                showBoughtVersion(result.resultObject);
                            }
                        } else {
                            isFailed = true;
                        }
                    }
                }
                if (isFailed) {
                    Toast.makeText(activity, hintText, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        }).execute();

    }

    /**
     * Entry point for both the first load and the wallet-recharge event; the branch depends only
     * on the current isPurchased value.
     */
    private void loadVersionState() {
        if (isPurchased) {
            queryVersionUsage();
        } else {
            queryFeatureIntroduction();
        }
    }

    /**
     * With null or empty options the charge section is hidden, and selectedSchema keeps its
     * previous value.
     */
    private void showChargeTypes(List<AppSellSchema> chargeTypesOption) {
        if (!CollectionUtils.isEmpty(chargeTypesOption)) {
            showSellSchemas(chargeTypesOption);
            chargeTypeLayout.setVisibility(View.VISIBLE);
        } else {
            chargeTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The AppSellSchema objects from the result are modified in place, with only the first checked
     * and selected. showChargeTypes passes only non-empty lists, so selectedSchema is non-null by
     * the time updateConfirmButton runs.
     */
    private void showSellSchemas(final List<AppSellSchema> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                list.get(0).isCheck = true;
                selectedSchema = list.get(0);
            } else {
                list.get(i).isCheck = false;
            }
        }
        updateConfirmButton();
        sellSchemaList.setLayoutManager(new LinearLayoutManager(activity));
        final CommonRecyclerAdapter<AppSellSchema> adapter = new CommonRecyclerAdapter<AppSellSchema>(activity, R.layout.item_app_sell_schema, list) {
            @Override
            public void convert(ItemViewHolder holder, final AppSellSchema sellSchema) {
                ImageView imageButton = holder.getView(R.id.image_button);
                imageButton.setImageResource(sellSchema.isCheck ? R.drawable.material_checked : R.drawable.material_unchecked);
                TextView contentText = holder.getView(R.id.content_text);
                contentText.setText(sellSchema.desc);
            }
        };
        adapter.setOnItemClickListener(new ItemClickListener<AppSellSchema>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, AppSellSchema item, int position) {
                // Compares by identity, so exactly the clicked object ends up checked even if two
                // options carry equal values.
                for (AppSellSchema schema : list) {
                    schema.isCheck = schema == item;
                    adapter.notifyDataSetChanged();
                }
                selectedSchema = item;
                updateConfirmButton();
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, AppSellSchema item, int position) {
                return false;
            }
        });
        sellSchemaList.setAdapter(adapter);
    }

    /**
     * The popup is dismissed before init because init may schedule it to show again.
     */
    private void reloadPage() {
        CloudStoragePopup.dismiss();
        init();
    }

    /**
     * Delegates to BaseApiTask's static query. Callers do not wait for it, so the page is drawn
     * before it finishes.
     */
    private void refreshFeatureState() {
        BaseApiTask.queryAllFeatureUsingState(activity);
    }

    private MessageDialog refreshDialog;
    /**
     * Confirm repeats the reloadPage steps, dismissing the popup and rebuilding the page; cancel
     * only closes the dialog.
     */
    private void showRefreshDialog(String message) {
        refreshDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                refreshDialog.dismiss();
                CloudStoragePopup.dismiss();
                init();
            }

            @Override
            public void onCancelClick() {
                refreshDialog.dismiss();
            }
        });
        refreshDialog.setFinishOnBack(true);
        refreshDialog.setTitleText("提示");
        refreshDialog.setMessage(message);
        refreshDialog.setConfirmText("刷新");
        refreshDialog.setCancelText("取消");
        refreshDialog.show();
    }


    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment. handleMessage therefore runs there rather than on the AliPay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages with what 1 come only from startAliPay and carry the map returned by
                // payV2.
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only the success status reloads the page and opens the pay-result screen
                        // with the stored billCode. Any other status leaves the page as it was and
                        // shows nothing.
                        reloadPage();
                        ActivityNavigator.openPayResult(activity, billCode);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shown after a one-time-settle purchase succeeds. Both buttons re-run the usage query so the
     * page switches to the bought layout, and confirm also opens recharge with walletBalance from
     * the last summary. The dialog cannot be dismissed without choosing.
     */
    private void showRechargeDialog() {
        rechargeDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                queryVersionUsage();
                ActivityNavigator.openBalanceRecharge(activity, walletBalance);
                rechargeDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                queryVersionUsage();
                rechargeDialog.dismiss();
            }
        });
        rechargeDialog.setFinishOnBack(false);
        rechargeDialog.setCancelVisible(true);
        rechargeDialog.setTitleText("提示");
        rechargeDialog.setMessage("是否立即充值门店账户余额？");
        rechargeDialog.setCancelText("否");
        rechargeDialog.setConfirmText("是");
        rechargeDialog.setCancelable(false);
        rechargeDialog.show();
    }

    /**
     * A null bean or an empty charge shows nothing; the charge string is passed to the popup as
     * is.
     */
    private void showCloudStorageDialog(CloudStorageBean storageBean) {
        if (storageBean == null || TextUtils.isEmpty(storageBean.charge)) return;
        CloudStoragePopup.show(activity, rootLayout, cloudStorageListener, storageBean.charge);
    }

    /**
     * Requires a non-null selectedSchema. Value "0" uses the string resource as the label, and any
     * other value uses the contact-sales text.
     */
    private void updateConfirmButton() {
        if (selectedSchema.value.equals("0")) {
            contactSalesButton.setText(getResources().getText(R.string.title_bill_project_imprest));
        } else {
            contactSalesButton.setText("联系销售立即开通");
        }

    }

    /**
     * On confirm, the purchase runs only if a package tab has set featurePackage; cancel does
     * nothing.
     */
    public void showOneTimeSettleDialog() {
        ConfirmDialog WarningDialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... voids) {
                if (featurePackage != null) {
                    purchaseFeature();
                }
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        WarningDialog.setMessage("确定开通按单结算模式？");
        if (!WarningDialog.isShowing()) {
            WarningDialog.show();
        }
    }

    /**
     * Sends signType 1 with the current featurePackage. On success it refreshes app-wide feature
     * state, marks the page as purchased and offers a recharge; a failure toasts the server's msg
     * or the generic string.
     */
    private void purchaseFeature() {
        FeatureBoughtTask task = new FeatureBoughtTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isFailed = true;
                String hintText = activity.getString(R.string.toast_do_opration_fail);
                if (result != null) {
                    hintText = result.msg;
                    if (result.success) {
                        isFailed = false;
                        refreshFeatureState();
                        isPurchased = true;
                        showToast("开通成功");
                        showRechargeDialog();
                    }
                }
                if (isFailed) {
                    Toast.makeText(activity, hintText, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        FeatureBoughtRequest request = new FeatureBoughtRequest();
        request.signType = 1;
        request.featurePackage = featurePackage;
        task.setRequest(request);
        task.execute();
    }


    /**
     * payType is copied into the request here and read again in the callback to pick the payment
     * SDK, so the popup must not change it while the request is pending. billCode is stored before
     * payment starts so the success path can use it.
     */
    private void queryPayVoucher() {
        PayVoucherRequest request = new PayVoucherRequest();
        request.payType = payType;
        CloudStorageChargeTask chargeTask = new CloudStorageChargeTask(activity, new TaskListener<ResponseResult<PayVoucherResult>>() {
            @Override
            public void onPostExecute(ResponseResult<PayVoucherResult> result) {
                dismissProgressDialog();
                boolean isFailed = true;
                String hintText = activity.getString(R.string.toast_do_opration_fail);
                String code = "";
                if (result != null) {
                    hintText = result.msg;
                    code = result.code;
                    if (result.success) {
                        isFailed = false;
                        if (result.resultObject != null) {
                            billCode = result.resultObject.billCode;
                            // The static WXPayEntryActivity.payType is set before the WeChat
                            // request is sent. Payment type "5" instead starts AliPay with
                            // payVoucher.
                            if ("4".equals(payType)) {
                                WXPayEntryActivity.payType = 4;
                                WxPayHelper.sendPayRequest(activity, result.resultObject.wxPaySignature);
                            } else if ("5".equals(payType)) {
                                startAliPay(result.resultObject.payVoucher);
                            }

                        }
                    }
                }
                if (isFailed) {
                    // These two server codes open the refresh dialog with the server's message so
                    // the page can be reloaded; any other failure only shows a toast.
                    if ("ONLINE_PAYMENT_MESSAGE.ESM00001".equals(code) || "ONLINE_PAYMENT_MESSAGE.ESM00006".equals(code)) {
                        showRefreshDialog(hintText);
                    } else {
                        ToastUtils.showSampleToast(activity, hintText);
                    }
                }
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        chargeTask.setRequest(request);
        chargeTask.execute();
    }

    /**
     * payV2 blocks until the payment UI returns, so it runs on a new thread. Its result map goes
     * back through payHandler as what 1 and is handled on the handler's thread.
     */
    private void startAliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * selectPayType only records the choice. confirm acts only on "5", or on "4" when WeChat is
     * installed; any other value does nothing.
     */
    private CloudStoragePopup.CloudPaymentListener cloudStorageListener = new CloudStoragePopup.CloudPaymentListener() {
        @Override
        public void selectPayType(String payType) {
            AppSellVersionFragment.this.payType = payType;
        }

        @Override
        public void confirm() {
            if ("5".equals(payType)) {
                AppSellVersionFragment.this.payType = "5";
                queryPayVoucher();
            } else if ("4".equals(payType)) {
                if (AppInstallUtils.isWeChatInstalled(activity)) {
                    AppSellVersionFragment.this.payType = "4";
                    queryPayVoucher();
                } else {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
            }


        }
    };


    /**
     * For contact sales, option value "0" asks to confirm one-time settlement. Any other value
     * shows the renewal tip, and no selection shows a hint toast. Chain and renew open the same
     * upgrade screen with versionInfo, passing mode 1 or 2.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                activity.finish();
                break;
            case R.id.contact_sales_button:
                if (selectedSchema != null) {
                    if (selectedSchema.value.equals("0")) {
                        showOneTimeSettleDialog();
                        break;
                    } else {
                        DensityUtils.showMessage(activity, "", getString(R.string.tip_for_renew_content));
                    }
                } else {
                    showToast("请选择开通方式");
                }
                break;
            case R.id.chain_button:
                ActivityNavigator.openAppSellVersionsUpgrade(activity, versionInfo, 1);
                break;
            case R.id.renew_button:
                ActivityNavigator.openAppSellVersionsUpgrade(activity, versionInfo, 2);
                break;
            case R.id.cloud_storage_buy:
                showCloudStorageDialog(cloudStorage);
                break;
            case R.id.tv_agreement:
                ActivityNavigator.openUserServiceAgreement(activity);
                break;
            default:
                break;

        }
    }

    /**
     * Stores walletBalance and cloudStorage for the recharge and buy actions. The cloud section is
     * hidden unless the cloud storage info has an expiry time.
     */
    private void bindVersionSummary(FeatureCheckSetResult result) {
        walletBalance = DecimalUtils.stripTrailingZeros(result.walletBalance);
        cloudStorage = result.cloudStorage;
        if (result.cloudStorage == null || TextUtils.isEmpty(result.cloudStorage.expiredTime)) {
            cloudStorageLayout.setVisibility(View.GONE);
        } else {
            cloudStorageLayout.setVisibility(View.VISIBLE);
            // Keeps the text before the first space, which is the date part of a date-time. A
            // value with no space is used whole.
            String expiredTime = result.cloudStorage.expiredTime.split(" ")[0];
            cloudStorageExpireText.setText(expiredTime + "到期");
            cloudStoragePriceText.setText("¥" + result.cloudStorage.charge + "/年");
        }
        versionInfo = result.versionInfo;
        if (versionInfo != null) {
            versionNameText.setVisibility(View.VISIBLE);
            versionNameText.setText(versionInfo.versionName);
            // signTypeOption value "1" shows its desc in place of a date. Otherwise a permanent
            // version shows the permanent label, else a formatted expiry date. With no expiry at
            // all, the text and its visibility are left as they were.
            if (versionInfo.signTypeOption != null && "1".equals(versionInfo.signTypeOption.value)) {
                versionExpireText.setVisibility(View.VISIBLE);
                versionExpireText.setText(versionInfo.signTypeOption.desc);
            } else {
                if (versionInfo.validForever) {
                    versionExpireText.setVisibility(View.VISIBLE);
                    versionExpireText.setText("永久有效");
                } else {
                    if (!TextUtils.isEmpty(versionInfo.expiredTime)) {
                        String expiredTime = versionInfo.expiredTime;
                        versionExpireText.setVisibility(View.VISIBLE);
                        expiredTime = expiredTime.length() > 10 ? expiredTime.substring(0, 10).replaceAll("-", ".") : expiredTime;
                        versionExpireText.setText(expiredTime + "到期");
                    }
                }
            }
        }
    }

    /**
     * Switches every section between bought and not-bought. showBoughtVersion later overrides the
     * renew and chain buttons, and showChargeTypes sets the charge section.
     */
    private void setLayoutMode(boolean isBought) {
        contentLayout.setVisibility(View.VISIBLE);
        renewButton.setVisibility(isBought ? View.VISIBLE : View.GONE);
        chainButton.setVisibility(isBought ? View.VISIBLE : View.GONE);
        boughtLayout.setVisibility(isBought ? View.VISIBLE : View.GONE);
        purchasedHintLayout.setVisibility(isBought ? View.GONE : View.VISIBLE);
        unpurchasedLayout.setVisibility(isBought ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(isBought ? View.VISIBLE : View.GONE);

    }

    /**
     * The isRegistered check keeps unregister from being called on a fragment that was never
     * registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Event事件处理
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage mEventMessage) {
        if ("wallet_charge_success".equals(mEventMessage.getAction())) {
            loadVersionState();
        }
        if ("switch_company_success".equals(mEventMessage.getAction())) {
            activity.finish();
        }
        if ("app_sell_versions_upgrade_success".equals(mEventMessage.getAction())) {
            queryVersionUsage();
        }
        if ("cloud_storage_wx_pay_success".equals(mEventMessage.getAction())) {
            reloadPage();
        }
    }

}
