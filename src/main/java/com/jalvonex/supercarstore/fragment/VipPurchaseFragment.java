/*
 * Shows a page for buying VIP value-added packages. It loads the user's company, the package list,
 * the owned-feature status and a feature comparison table, then lets the user pick a package and
 * pay with Alipay or WeChat. init starts three independent loads. Package selection (one card, a
 * left/right pair, or a scrolling row) and the feature load both feed bindFeatureDetails, which
 * turns featureList rows into columns for PackageAdapter; selectedIndex chooses the highlighted
 * column. Buying runs through ChargeDialogHelper and payListener to requestPayVoucher, whose
 * result comes back via payHandler (Alipay) or an EventBus event (WeChat), both ending in
 * refreshAfterPay.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PackageData;
import com.jalvonex.supercarstore.model.PackageDataResult;
import com.jalvonex.supercarstore.model.PackageNameData;
import com.jalvonex.supercarstore.model.PayResult;
import com.jalvonex.supercarstore.model.PayVoucherRequest;
import com.jalvonex.supercarstore.model.PayVoucherResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.VipFeatureDetail;
import com.jalvonex.supercarstore.model.VipPackageFeatureInstruction;
import com.jalvonex.supercarstore.model.VipPackageInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ChargeDialogHelper;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.wxapi.WXPayEntryActivity;

import app.pay.WxPayHelper;
import permission.LocalStore;
import app.task2.PayVoucherCreateTask;
import app.task2.PurchaseDescTask;
import app.task2.QueryVipPackageFeatureTask;
import app.task2.VipFeatureDetailTask;
import app.task2.VipPackageListTask;
import app.util3.AppInstallUtils;
import app.util3.NetworkUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

/**
 * vip增值服务购买
 */
public class VipPurchaseFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = VipPurchaseFragment.class.getSimpleName();
    private Activity activity;
    private TextView companyName;
    private HorizontalScrollView packageScroll;
    private LinearLayout packageCardContainer;
    private TextView buyButton;
    private ImageView statusIcon;
    private LinearLayout explainLayout;

    private TextView purchasedDetailText;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private TextView purchasedText;

    private LinearLayout singlePackageLayout;
    private LinearLayout singleCard;
    private TextView singleName;
    private TextView singlePrice;
    private TextView singleDuration;
    private ImageView singleIcon;

    private LinearLayout twoPackageLayout;
    private LinearLayout leftCard;
    private LinearLayout rightCard;

    private TextView leftName;
    private TextView leftPrice;
    private TextView leftDuration;
    private ImageView leftIcon;
    private TextView rightName;
    private TextView rightPrice;
    private ImageView rightIcon;
    private TextView rightDuration;

    private LinearLayout featureContainer;
    private RecyclerView packageRecyclerView;
    private MessageDialog tipDialog;
    private MessageDialog refreshDialog;
    private LinearLayout bottomLayout;
    /**
     * Rows of the comparison table: one entry per feature, each carrying a packageInfo list whose
     * j-th entry is that feature's cell for column j. loadFeatures replaces it as a whole, and
     * init empties it.
     */
    private List<VipPackageFeatureInstruction> featureList = new ArrayList<>();
    private List<VipPackageInfo> packageList = new ArrayList<>();
    private PackageAdapter packageAdapter;
    /**
     * Package that the buy button and the voucher request use. It is null until the package list
     * has loaded and one of the show methods has run.
     */
    private VipPackageInfo selectedPackage;
    /**
     * Column of the feature table to highlight, stored as card position plus one. init resets it
     * to 1, which corresponds to the first card.
     */
    int selectedIndex = 1;

    // 已加入的套餐名
    private List<PackageNameData> highlightNames = new ArrayList<>();

    /**
     * Bill number from the last successful voucher request. It is written before the payment SDK
     * is launched, so the Alipay result handler can pass it to the pay-result screen.
     */
    public static String billCode;
    /**
     * "5" selects Alipay and "4" selects WeChat Pay, matching the branches in requestPayVoucher.
     * It defaults to Alipay.
     */
    private String payType = "5";
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // payByAlipay sends only what 1; any other message is ignored.
            if (message.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) message.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if ("9000".equals(resultStatus)) {
                    //充值成功
                    refreshAfterPay();
                    // billCode is the static field set in requestPayVoucher before payByAlipay
                    // started.
                    ActivityNavigator.openPayResult(activity, VipPurchaseFragment.billCode);
                }
            }
        }
    };
    /**
     * Passed to ChargeDialogHelper.show when buy is tapped. onPayConfirm acts on whatever type
     * onPayTypeSelected last stored in payType.
     */
    private PayChoiceListener payListener = new PayChoiceListener() {
        @Override
        public void onPayTypeSelected(String type) {
            payType = type;
        }

        @Override
        public void onPayConfirm() {
            // Any type other than "5" or "4" makes confirm do nothing.
            if ("5".equals(payType)) {
                payType = "5";
                requestPayVoucher();
            } else if ("4".equals(payType)) {
                // WeChat is checked for installation before any voucher is created, so no bill is
                // made when the app cannot pay.
                if (AppInstallUtils.isWeChatInstalled(activity)) {
                    payType = "4";
                    requestPayVoucher();
                } else {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /***
     * 显示功能详情
     */
    private void showFeatures() {
        // Cleared first because every bind calls this. Without the clear, each package switch
        // would append another copy of the feature column.
        featureContainer.removeAllViews();
        if (featureList == null || featureList.size() <= 0) {
            return;
        }
        // A single header row goes above the feature names, and only when there is at least one
        // feature.
        View titleLayout = LayoutInflater.from(activity).inflate(R.layout.vip_feature_item_layout, null);
        featureContainer.addView(titleLayout);

        for (int i = 0; i < featureList.size(); i++) {
            final VipPackageFeatureInstruction data = featureList.get(i);
            View layout = LayoutInflater.from(activity).inflate(R.layout.vip_feature_layout, null);
            TextView descText = ((TextView) layout.findViewById(R.id.tv_desc));
            LinearLayout rootLayout = (LinearLayout) layout.findViewById(R.id.ll_root);
            TextView dividerText = (TextView) layout.findViewById(R.id.tv_divider);
            // The divider is hidden under the last row only.
            if (i == featureList.size() - 1) {
                dividerText.setVisibility(View.GONE);
            } else {
                dividerText.setVisibility(View.VISIBLE);
            }
            // A null entry or missing option still adds a row, left with the layout's default
            // text.
            if (data != null && data.vipFeatureOption != null) {
                descText.setText(data.vipFeatureOption.getDesc());
            }
            featureContainer.addView(layout);
        }
    }

    /**
     * Inflates one card for packages[index] into packageCardContainer. The click handler captures
     * this index as position.
     */
    private void addPackageCard(int index, List<VipPackageInfo> packages) {
        final int position = index;
        final VipPackageInfo data = packages.get(index);

        View layout = LayoutInflater.from(activity).inflate(R.layout.package_layout, packageCardContainer, false);
        // highlightCard reads this tag back as an int to find which card is selected.
        layout.setTag(index);
        LinearLayout rootLayout = (LinearLayout) layout.findViewById(R.id.ll_root);
        TextView nameText = ((TextView) layout.findViewById(R.id.tv_package_name));
        TextView priceText = ((TextView) layout.findViewById(R.id.tv_package_price));
        TextView durationText = ((TextView) layout.findViewById(R.id.tv_package_duration));
        View dividerText = layout.findViewById(R.id.divider);
        ImageView iconImage = (ImageView) layout.findViewById(R.id.iv_package_icon);
        // The divider is hidden only after the last card.
        if (index == packages.size() - 1) {
            dividerText.setVisibility(View.GONE);
        } else {
            dividerText.setVisibility(View.VISIBLE);
        }
        priceText.setText(data.price);
        nameText.setText(data.packageName);
        if (data.durationUnitOption != null) {
            durationText.setText("/" + data.durationUnitOption.getDesc());
        }
        // A tap selects this package in order: card style, then table column position+1, then the
        // price on the buy button. clearHighlights must run before bindFeatureDetails because the
        // bind skips names already in highlightNames.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPackage = data;
                highlightCard(position);
                // 更新功能描述
                selectedIndex = position + 1;
                // Example: tapping the third card (position 2) sets selectedIndex to 3, so column
                // 3 of the table is highlighted and scrolled to.
                clearHighlights();
                bindFeatureDetails(featureList, selectedIndex);
                buyButton.setText("立即以" + data.price + "元购买");
            }
        });
        packageCardContainer.addView(layout);
    }

    private void requestPayVoucher() {
        // Built from the selected package; with no selection, only payType is sent.
        PayVoucherRequest payVoucherRequest = new PayVoucherRequest();
        if (selectedPackage != null) {
            payVoucherRequest.packageId = selectedPackage.packageId;
            payVoucherRequest.packagePrice = selectedPackage.price;
            payVoucherRequest.durationValue = selectedPackage.durationValue;
            payVoucherRequest.durationUnit = selectedPackage.durationUnit;
        }
        payVoucherRequest.payType = payType;
        // The task's callbacks drive the rest of payment. On success the bill number is stored and
        // the WeChat or Alipay SDK is launched; on failure a message is shown.
        PayVoucherCreateTask payVoucherCreateTask = new PayVoucherCreateTask(activity, new TaskListener<ResponseResult<PayVoucherResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<PayVoucherResult> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                // Fallback text used only when no result arrives. A result replaces it with its
                // msg, even when that msg is null.
                String message = activity.getString(R.string.http_error);
                String code = "";

                if (result != null) {
                    message = result.msg;
                    code = result.code;
                    if (result.success) {
                        // A success with a null resultObject launches no payment and shows
                        // nothing.
                        isSuccess = true;
                        if (result.resultObject != null) {
                            //生成账单成功
                            billCode = result.resultObject.billCode;
                            if ("4".equals(payType)) {
                                WXPayEntryActivity.payType = 0;
                                //微信支付
                                WxPayHelper.sendPayRequest(activity, result.resultObject.wxPaySignature);
                            } else if ("5".equals(payType)) {
                                //支付宝支付
                                payByAlipay(result.resultObject.payVoucher);
                            }
                        }
                    }
                }
                if (!isSuccess) {
                    // These two server codes get a dialog whose confirm reloads the whole page
                    // through init; every other failure shows a toast.
                    if ("ONLINE_PAYMENT_MESSAGE.ESM00001".equals(code) || "ONLINE_PAYMENT_MESSAGE.ESM00006".equals(code)) {
                        showRefreshDialog(message);
                    } else {
                        ToastUtils.showSampleToast(activity, message);
                    }
                }
            }
        });
        payVoucherCreateTask.setPayVoucherRequest(payVoucherRequest);
        payVoucherCreateTask.execute();
    }

    private void showPackageList(List<VipPackageInfo> packages) {
        // loadPackages calls this only for three or more packages. The list must be non-empty
        // because index 0 is read below.
        for (int i = 0; i < packages.size(); i++) {
            addPackageCard(i, packages);
        }
        // 默认选中第一个
        selectedPackage = packages.get(0);
        // selectedIndex is not changed here. It stays at the 1 set by init, which matches card 0
        // under the position+1 rule.
        highlightCard(0);
        VipPackageInfo data = packages.get(0);
        buyButton.setText("立即以" + data.price + "元购买");
    }

    /**
     * 规格详情
     *
     * @param features       特性数据
     * @param selectedIndex1 选择的包裹位置
     */
    private void bindFeatureDetails(List<VipPackageFeatureInstruction> features, int selectedIndex1) {
        // Rows collected from features: each non-empty packageInfo list, in feature order. Null
        // entries and empty lists are skipped.
        List<List<PackageData>> allpackageDataList = new ArrayList<>();
        List<String> featureDescList = new ArrayList<>();
        if (features != null && features.size() > 0) {
            for (int i = 0; i < features.size(); i++) {
                if (features.get(i) != null && features.get(i).vipFeatureOption != null) {
                    featureDescList.add(features.get(i).vipFeatureOption.desc);
                }
                List<PackageData> packageDataList = features.get(i) == null ? null : features.get(i).packageInfo;
                if (packageDataList != null && packageDataList.size() > 0) {
                    for (int j = 0; j < packageDataList.size(); j++) {
                        PackageData packageData = packageDataList.get(j);
                        // Records each package name once across all rows. needHighlight is set on
                        // that record only when the name is first met in column selectedIndex1.
                        if (!containsHighlightName(packageData)) {
                            PackageNameData packageNameData = new PackageNameData();
                            packageNameData.packageName = packageData.packageName;
                            if (selectedIndex1 == j) {
                                packageNameData.needHighlight = true;
                            } else {
                                packageNameData.needHighlight = false;
                            }
                            highlightNames.add(packageNameData);
                        }
                    }
                    // Only non-empty lists become rows, so the table can have fewer rows than
                    // featureList has entries.
                    allpackageDataList.add(packageDataList);
                }
            }
        }
        // Redraws the feature-name column from the field featureList, not from the features
        // argument. Every caller passes featureList.
        showFeatures();
        // When nothing was collected, the table's adapter is left as it was.
        if (allpackageDataList.size() > 0) {
            List<PackageDataResult> packageDataResultList = new ArrayList<>();
            // Transposes rows into columns: the first row fixes the column count, and column j
            // takes the j-th cell of every row. A row shorter than the first would throw
            // IndexOutOfBoundsException.
            List<PackageData> first = allpackageDataList.get(0);
            for (int j = 0; j < first.size(); j++) {
                first.get(j).needHighlight = true;
                PackageDataResult result = new PackageDataResult();
                result.packageDataList = new ArrayList<>();
                for (int i = 0; i < allpackageDataList.size(); i++) {
                    // Only cells in column selectedIndex1 end up flagged; the flag set on the
                    // first row just above is overwritten here when i is 0. Example: two features
                    // with packages [A, B, C] and selectedIndex1 1 give three columns, and only
                    // the two B cells are flagged.
                    if (j == selectedIndex1) {
                        allpackageDataList.get(i).get(j).needHighlight = true;
                    } else {
                        allpackageDataList.get(i).get(j).needHighlight = false;
                    }
                    result.packageDataList.add(allpackageDataList.get(i).get(j));
                }
                packageDataResultList.add(result);
            }
            // A new adapter and layout manager are attached on every bind.
            setupPackageRecycler(packageDataResultList);
        }
        // Scrolls so the highlighted column is visible. This runs even when no table was built.
        packageRecyclerView.scrollToPosition(selectedIndex1);
    }

    private void showSinglePackage(VipPackageInfo data) {
        // Fills the single-card views found in findViews and styles them as selected, using the
        // same sizes highlightCard gives a chosen card.
        singleName.setText(data.packageName);
        singlePrice.setText(data.price);
        singleCard.setBackgroundResource(R.drawable.vip_card_bg);
        singleCard.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtils.dip2px(activity, 94.0F),
                NetworkUtils.dip2px(activity, 116.0F)));
        singleIcon.setImageResource(R.drawable.vip_icon2);
        singleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (data.durationUnitOption != null) {
            singleDuration.setText("/" + data.durationUnitOption.getDesc());
        }
        // Uses column 1, as the first card of the list does, then draws the table.
        selectedPackage = data;
        selectedIndex = 1;
        bindFeatureDetails(featureList, selectedIndex);
        buyButton.setText("立即以" + data.price + "元购买");
    }

    private void showTwoPackages(List<VipPackageInfo> packages) {
        // Called only when exactly two packages arrive; indexes 0 and 1 are read.
        final VipPackageInfo first = packages.get(0);
        final VipPackageInfo second = packages.get(1);

        leftName.setText(first.packageName);
        leftPrice.setText(first.price);
        rightName.setText(second.packageName);
        rightPrice.setText(second.price);
        if (first.durationUnitOption != null) {
            leftDuration.setText("/" + first.durationUnitOption.getDesc());
        }
        if (second.durationUnitOption != null) {
            rightDuration.setText("/" + second.durationUnitOption.getDesc());
        }
        // The left package starts selected before the click listeners are attached.
        selectPackage(0, first);
        leftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPackage(0, first);
            }
        });

        rightCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPackage(1, second);
            }
        });
    }

    private void payByAlipay(final String alipayInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
        // map is handed back only through payHandler, since views must not be touched from this
        // thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(alipayInfo, true);
                // what is set to 1 because payHandler checks for that code.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // A new thread is started for each payment, and nothing keeps a reference to it.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void setupPackageRecycler(List<PackageDataResult> allpackageDataList) {
        // Horizontal orientation, so each PackageDataResult renders as one column of the
        // comparison table.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        packageRecyclerView.setLayoutManager(layoutManager);
        packageAdapter = new PackageAdapter(allpackageDataList);
        packageRecyclerView.setAdapter(packageAdapter);
    }

    private boolean containsHighlightName(PackageData packageData) {
        // A linear scan that compares names with equals, so two packages sharing a name count
        // once.
        for (PackageNameData packageNameData : highlightNames) {
            if (packageNameData.packageName.equals(packageData.packageName)) {
                return true;
            }
        }
        return false;
    }

    private void refreshAfterPay() {
        // Shared by the Alipay handler and the WeChat event: closes the charge dialog, then
        // reloads everything through init.
        ChargeDialogHelper.dismiss();
        init();
    }

    private void showPurchaseInstructions() {
        // Fetches purchase notes and shows them in the tip dialog, with a progress dialog while
        // waiting.
        PurchaseDescTask purchaseDescTask = new PurchaseDescTask(activity,
                new TaskListener<ResponseResult<String>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<String> result) {
                        dismissProgressDialog();
                        boolean isSuccess = false;
                        String hintString = activity.getString(R.string.http_error);

                        if (result != null) {
                            hintString = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                String description = result.resultObject;
                                // A successful but empty answer still opens the dialog, with
                                // placeholder text.
                                if (description != null) {
                                    // show it
                                    showTipDialog(description);
                                } else {
                                    showTipDialog("暂无购买说明，敬请期待！");
                                }
                            }
                        }
                        if (!isSuccess) {
                            ToastUtils.showSampleToast(activity,
                                    hintString);
                        }
                    }
                });
        purchaseDescTask.execute();
    }

    private void loadFeatures() {
        // Runs with no progress indicator, in parallel with the other loads started by init.
        QueryVipPackageFeatureTask queryFeatureTask = new QueryVipPackageFeatureTask(activity, new TaskListener<ResponseResult<List<VipPackageFeatureInstruction>>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<VipPackageFeatureInstruction>> result) {
                boolean isSuccess = false;
                String hintString = activity.getString(R.string.http_error);
                if (result != null) {
                    hintString = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // An empty success keeps featureList as it is, which after init is the
                        // cleared list.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            featureList = result.resultObject;
                            // Drops the old names and any flags on the new rows before the bind
                            // below.
                            clearHighlights();
                            // Binds the column of the current selection, which is column 1 until
                            // another package is picked. If packages loaded first, their bind
                            // found an empty featureList and drew nothing, so this call draws the
                            // table.
                            bindFeatureDetails(featureList, selectedIndex);
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, hintString, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queryFeatureTask.execute();
    }

    private void loadPurchasedStatus() {
        // Updates the purchased count, the detail link and the status icon from the list of owned
        // features.
        VipFeatureDetailTask task = new VipFeatureDetailTask(activity, new TaskListener<ResponseResult<List<VipFeatureDetail>>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<VipFeatureDetail>> result) {
                String hintString = activity.getString(R.string.http_error);

                // On a failed or missing result nothing changes, and the previous status stays on
                // screen.
                if (result != null && result.success) {
                    if (result.resultObject != null && result.resultObject.size() > 0) {
                        // Example: three entries show a count of 3 and reveal the detail link.
                        purchasedText.setText("已购买增值服务（" + result.resultObject.size() + "）");
                        purchasedDetailText.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.vip_purchase_icon2);
                    } else {
                        purchasedText.setText("未购买");
                        purchasedDetailText.setVisibility(View.GONE);
                        statusIcon.setImageResource(R.drawable.vip_purchase_icon);
                    }
                }
            }
        });
        task.execute();
    }

    private void highlightCard(int selectedIndex) {
        // Restyles every card in packageCardContainer. The card whose tag equals the argument gets
        // 94×116 dp, the selected background and icon, and 14 sp text; all others get 84×106 dp
        // and 13 sp. The parameter shadows the field and is a 0-based card position.
        for (int i = 0; i < packageCardContainer.getChildCount(); i++) {
            View view = packageCardContainer.getChildAt(i);
            LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
            ImageView iconImage = (ImageView) view.findViewById(R.id.iv_package_icon);
            TextView nameText = ((TextView) view.findViewById(R.id.tv_package_name));
            // addPackageCard set this tag to the card index; a child without an Integer tag would
            // fail here.
            int index = (int) view.getTag();
            if (index == selectedIndex) {
                rootLayout.setBackgroundResource(R.drawable.vip_card_bg);
                rootLayout.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtils.dip2px(activity, 94.0F),
                        NetworkUtils.dip2px(activity, 116.0F)));
                iconImage.setImageResource(R.drawable.vip_icon2);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                rootLayout.setBackgroundResource(R.drawable.vip_card_bg2);
                rootLayout.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtils.dip2px(activity, 84.0F),
                        NetworkUtils.dip2px(activity, 106.0F)));
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                iconImage.setImageResource(R.drawable.vip_icon);
            }
        }
    }

    private void loadPackages() {
        // Shows the loading view while the list is fetched, then picks one of three layouts by
        // count.
        VipPackageListTask packageListTask = new VipPackageListTask(activity, new TaskListener<ResponseResult<List<VipPackageInfo>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<VipPackageInfo>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String hint = activity.getString(R.string.http_error);

                if (result != null) {
                    hint = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            packageList = result.resultObject;
                            // One package uses the single-card layout, two use the left/right
                            // pair, and three or more use the scrolling row of cards. Only the
                            // chosen layout is made visible.
                            if (result.resultObject.size() == 1) {
                                packageScroll.setVisibility(View.GONE);
                                singlePackageLayout.setVisibility(View.VISIBLE);
                                twoPackageLayout.setVisibility(View.GONE);
                                showSinglePackage(result.resultObject.get(0));
                            } else if (result.resultObject.size() == 2) {
                                packageScroll.setVisibility(View.GONE);
                                singlePackageLayout.setVisibility(View.GONE);
                                twoPackageLayout.setVisibility(View.VISIBLE);
                                showTwoPackages(result.resultObject);
                            } else {
                                packageScroll.setVisibility(View.VISIBLE);
                                singlePackageLayout.setVisibility(View.GONE);
                                twoPackageLayout.setVisibility(View.GONE);
                                showPackageList(result.resultObject);
                            }
                        } else {
                            // An empty success shows the empty view without a toast.
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!isSuccess) {
                    // A missing or failed result shows both the empty view and the message.
                    emptyLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showSampleToast(activity, hint);
                }
            }
        });
        packageListTask.execute();
    }

    // 清除高亮
    private void clearHighlights() {
        // Empties highlightNames and clears needHighlight on every cell of featureList, so the
        // next bindFeatureDetails starts from an unflagged table and records names afresh.
        highlightNames.clear();
        if (featureList != null && featureList.size() > 0) {
            for (int i = 0; i < featureList.size(); i++) {
                List<PackageData> packageDataList = featureList.get(i) == null ? null : featureList.get(i).packageInfo;
                if (packageDataList != null && packageDataList.size() > 0) {
                    for (int j = 0; j < packageDataList.size(); j++) {
                        PackageData packageData = packageDataList.get(j);
                        packageData.needHighlight = false;
                    }
                }
            }
        }
    }

    private void showRefreshDialog(String message) {
        // Each call builds a new dialog and stores it in refreshDialog, which the dialog's own
        // buttons use to dismiss it.
        refreshDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        refreshDialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        // Confirm closes this dialog and the charge dialog, then reloads the page.
                        refreshDialog.dismiss();
                        ChargeDialogHelper.dismiss();
                        init();
                    }
                });
        refreshDialog.setFinishOnBack(true);
        refreshDialog.setTitleText("提示");
        refreshDialog.setMessage(message);
        refreshDialog.setConfirmText("刷新");
        refreshDialog.setCancelText("取消");
        refreshDialog.show();
    }

    private void selectPackage(int index, VipPackageInfo data) {
        // Two-card version of highlightCard. Index 0 styles the left card as chosen and any other
        // index the right one, with the same 94×116 and 84×106 dp sizes and 14/13 sp text.
        if (index == 0) {
            leftCard.setBackgroundResource(R.drawable.vip_card_bg);
            rightCard.setBackgroundResource(R.drawable.vip_card_bg2);
            leftCard.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtils.dip2px(activity, 94.0F),
                    NetworkUtils.dip2px(activity, 116.0F)));
            leftIcon.setImageResource(R.drawable.vip_icon2);
            rightCard.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtils.dip2px(activity, 84.0F),
                    NetworkUtils.dip2px(activity, 106.0F)));
            rightIcon.setImageResource(R.drawable.vip_icon);
            leftName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rightName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            leftCard.setBackgroundResource(R.drawable.vip_card_bg2);
            rightCard.setBackgroundResource(R.drawable.vip_card_bg);
            rightCard.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtils.dip2px(activity, 94.0F),
                    NetworkUtils.dip2px(activity, 116.0F)));
            leftCard.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtils.dip2px(activity, 84.0F),
                    NetworkUtils.dip2px(activity, 106.0F)));
            leftName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            rightName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            leftIcon.setImageResource(R.drawable.vip_icon);
            rightIcon.setImageResource(R.drawable.vip_icon2);
        }
        // The rest matches a card tap: remember the package, use index+1 as the table column,
        // reset flags, redraw, and update the price text.
        selectedPackage = data;
        selectedIndex = index + 1;
        clearHighlights();
        bindFeatureDetails(featureList, selectedIndex);
        buyButton.setText("立即以" + data.price + "元购买");
    }

    private void findViews(View view) {
        // Must run before setListener and init, which use these fields.
        statusIcon = (ImageView) view.findViewById(R.id.iv_status);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
        explainLayout = (LinearLayout) view.findViewById(R.id.ll_explain);

        singlePackageLayout = (LinearLayout) view.findViewById(R.id.ll_single_package);
        twoPackageLayout = (LinearLayout) view.findViewById(R.id.ll_two_package);

        // ll_root and the tv_package_* ids also occur inside package_layout cards. This lookup
        // runs from initView before init adds any card, so cards in packageCardContainer cannot be
        // the match.
        singleCard = (LinearLayout) view.findViewById(R.id.ll_root);
        leftCard = (LinearLayout) view.findViewById(R.id.ll_left_root);
        rightCard = (LinearLayout) view.findViewById(R.id.ll_right_root);

        singleName = ((TextView) view.findViewById(R.id.tv_package_name));
        singlePrice = ((TextView) view.findViewById(R.id.tv_package_price));
        singleIcon = (ImageView) view.findViewById(R.id.iv_package_icon);
        singleDuration = ((TextView) view.findViewById(R.id.tv_package_duration));

        leftName = ((TextView) view.findViewById(R.id.tv_left_package_name));
        leftPrice = ((TextView) view.findViewById(R.id.tv_left_package_price));
        leftDuration = ((TextView) view.findViewById(R.id.tv_left_package_duration));
        leftIcon = (ImageView) view.findViewById(R.id.iv_left_package_icon);

        rightName = ((TextView) view.findViewById(R.id.tv_right_package_name));
        rightPrice = ((TextView) view.findViewById(R.id.tv_right_package_price));
        rightIcon = (ImageView) view.findViewById(R.id.iv_right_package_icon);
        rightDuration = ((TextView) view.findViewById(R.id.tv_right_package_duration));

        purchasedText = (TextView) view.findViewById(R.id.tv_purchased);
        purchasedDetailText = (TextView) view.findViewById(R.id.tv_purchased_detail);
        companyName = (TextView) view.findViewById(R.id.tv_company);
        packageScroll = (HorizontalScrollView) view.findViewById(R.id.hsv);
        packageCardContainer = (LinearLayout) view.findViewById(R.id.ll_package_container);
        buyButton = (TextView) view.findViewById(R.id.tv_buy);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        featureContainer = (LinearLayout) view.findViewById(R.id.ll_feature_container);
        packageRecyclerView = (RecyclerView) view.findViewById(R.id.rv_feature_detail);
    }

    private void setListener() {
        // All four views route to this fragment's onClick, which switches on the view id.
        explainLayout.setOnClickListener(this);
        purchasedDetailText.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
    }

    /**
     * Contract between the charge dialog and this fragment: the dialog reports a type code through
     * onPayTypeSelected, and onPayConfirm starts payment with the last one reported.
     */
    public interface PayChoiceListener {
        void onPayTypeSelected(String payType);

        void onPayConfirm();
    }

    /**
     * Each item is one column of the feature comparison: a header with the package name and one
     * cell per feature, drawn from a PackageDataResult built in bindFeatureDetails.
     */
    public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder>
            implements View.OnClickListener {
        private List<PackageDataResult> resultList;

        public PackageAdapter(List<PackageDataResult> resultList) {
            this.resultList = resultList;
        }

        @Override
        public PackageViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            // Inflated with a null parent, so the RecyclerView supplies no layout parameters from
            // the inflated root.
            View view = LayoutInflater.from(activity).inflate(R.layout.package_data_header_item_layout, null);
            view.setOnClickListener(this);
            PackageViewHolder viewHolder = new PackageViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PackageViewHolder holder, int position) {
            PackageDataResult result = resultList.get(position);

            // The header takes the name and highlight of the column's first cell; after
            // bindFeatureDetails, all cells in a column share the same flag.
            holder.nameText.setText(result.packageDataList.get(0).packageName);
            if (result.packageDataList.get(0).needHighlight) {
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.colorBlue2));
                // 该列标题行的背景需要高亮
                holder.rootLayout.setBackgroundColor(Color.parseColor("#80147dfa"));
            } else {
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.default_text_color));
                holder.rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            if (result.packageDataList != null && result.packageDataList.size() > 0) {
                // Holders are recycled, so old cells are removed before the column is refilled.
                holder.itemContainer.removeAllViews();
                for (int i = 0; i < result.packageDataList.size(); i++) {
                    PackageData packageInfo = result.packageDataList.get(i);
                    View layout = LayoutInflater.from(activity).inflate(R.layout.package_data_list_item_layout, null);
                    ImageView image = (ImageView) layout.findViewById(R.id.iv_image);
                    LinearLayout rootLayout = (LinearLayout) layout.findViewById(R.id.ll_root);
                    // selected picks the filled icon; otherwise the gray icon is shown.
                    if (packageInfo.selected) {
                        image.setImageResource(R.drawable.vip_purchase_icon3);
                    } else {
                        image.setImageResource(R.drawable.vip_purchase_icon_gray);
                    }

                    // Highlighted cells get a light tint, so the chosen column stands out under
                    // its tinted header.
                    if (packageInfo.needHighlight) {
                        rootLayout.setBackgroundColor(Color.parseColor("#E7F2FF"));
                    } else {
                        rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    }
                    holder.itemContainer.addView(layout);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One item per column, which equals the length of the first table row.
            return resultList.size();
        }

        @Override
        public void onClick(View v) {
        }

        class PackageViewHolder extends RecyclerView.ViewHolder {
            /**
             * Caches the views one column needs, so binding does not look them up again.
             */
            private LinearLayout headerLayout;
            private LinearLayout rootLayout;
            private LinearLayout itemContainer;
            private TextView nameText;

            public PackageViewHolder(View view) {
                super(view);
                headerLayout = (LinearLayout) view.findViewById(R.id.ll_header);
                rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
                nameText = ((TextView) view.findViewById(R.id.tv_name));
                itemContainer = (LinearLayout) view.findViewById(R.id.ll_item_container);
            }
        }

    }

    public void init() {
        // Company display
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null && userInfo.curCompany != null) {
            companyName.setText(userInfo.curCompany.companyName);
        }
        // Selection state is reset before the three loads start. The loads run concurrently and
        // any may finish first, which is why both the package and the feature callbacks bind the
        // table.
        highlightNames.clear();
        featureList.clear();
        selectedIndex = 1;
        // Removes old cards so a reload does not append a second row of them.
        packageCardContainer.removeAllViews();
        loadPackages();
        loadPurchasedStatus();
        loadFeatures();
    }

    @Override
    protected void initView(View view) {
        // Set before anything else because every helper and task here uses it.
        activity = getActivity();
        // Registration lets onEvent receive the WeChat payment event; onDestroy undoes it.
        EventBus.getDefault().register(this);
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy:
                // Opens the payment-choice dialog with payListener. selectedPackage can still be
                // null if packages have not loaded.
                ChargeDialogHelper.show(activity, bottomLayout, payListener, selectedPackage, null);
                break;
            case R.id.ll_explain:
                showPurchaseInstructions();
                break;
            case R.id.tv_purchased_detail:
                ActivityNavigator.openVipFeatureDetail(activity);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.vip_purchase_layout;
    }

    private void showTipDialog(String content) {
        // Single-button dialog: cancel is hidden, and confirm only dismisses.
        tipDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        tipDialog.dismiss();
                    }
                });
        tipDialog.setFinishOnBack(true);
        tipDialog.setTitleText("购买说明");
        tipDialog.setMessage(content);
        tipDialog.setConfirmText("确定");
        tipDialog.setCancelText("取消");
        tipDialog.setCancelVisible(false);
        tipDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked first so that unregister runs only for a registered subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers this on the main thread. Only the wx_pay_success action is handled,
     * finishing the WeChat path the way payHandler finishes the Alipay one.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage event) {
        if ("wx_pay_success".equals(event.getAction())) {
            refreshAfterPay();
        }
    }
}
