/*
 * Tops up the store wallet and lists its income and expense records. The user picks or types an
 * amount (at least 200), chooses a payment method in a dialog, and the server returns a payment
 * voucher, which goes either to the Alipay SDK on a background thread (payType "5") or to the
 * WeChat pay helper (payType "4"). Success arrives through payHandler for Alipay or through an
 * EventBus event for WeChat, and both lead to onChargeSucceeded, which broadcasts the charge,
 * closes the payment dialog and shows a confirmation that reloads the records. The record list is
 * paged ten rows at a time by pulling from the end. pageIndex, loading and adapter are shared
 * between the loader, the refresh listener and reloadRecords.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.alipay.sdk.app.PayTask;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BalanceDetailResult;
import com.jalvonex.supercarstore.model.BasePagingRequest;
import com.jalvonex.supercarstore.model.CompanyWalletChargeRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.IncomeAndExpense;
import com.jalvonex.supercarstore.model.PayResult;
import com.jalvonex.supercarstore.model.PayVoucherResult;
import com.jalvonex.supercarstore.model.VipPackageInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.ChargeDialogHelper;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;
import com.jalvonex.supercarstore.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import com.jalvonex.supercarstore.fragment.VipPurchaseFragment.PayChoiceListener;
import app.task2.CompanyWalletChargeTask;
import app.task2.IncomeAndExpenseListTask;
import app.util3.DecimalUtils;
import app.util3.PackageChecker;
import app.util3.SoftKeyboardUtils;
import app.pay.WxPayHelper;

/**
 * 门店账户充值
 */
public class ChargeFragment extends BaseProgressFragment implements View.OnClickListener {

    /**
     * Requests one page of 10 records starting at pageIndex * 10; for example, pageIndex 2
     * requests rows 20 to 29.
     */
    private void loadBalanceDetails() {

        // 请求参数
        BasePagingRequest request = new BasePagingRequest();
        request.setStart(pageIndex * 10);
        request.setMax(10);

        IncomeAndExpenseListTask task = new IncomeAndExpenseListTask(hostActivity, new TaskCallback<ResponseResult<BalanceDetailResult<IncomeAndExpense>>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the blocking progress dialog; later pages rely on the
                // pull indicator.
                if (pageIndex == 0) {
                    showProgressDialog();
                }
                // While true, the pull listener ignores new pulls, so two page requests never
                // overlap.
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<BalanceDetailResult<IncomeAndExpense>> result) {
                dismissProgressDialog();
                // The pull indicator is stopped for every outcome, including failures.
                mPullToRefreshListView.onRefreshComplete();
                boolean isSuccess = true;
                String msg = hostActivity.getString(R.string.network_not_available);
                loading = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        if (result.resultObject != null) {
                            String total = result.resultObject.getTotal();
                            // pageIndex advances on any successful non-null result, even an empty
                            // page. Example: after a reload, the first page sets it to 1, and an
                            // empty second page raises it to 2, so the pageIndex > 1 test below
                            // shows "没有更多了".
                            pageIndex++;

                            if (result.resultObject.getRows() != null && result.resultObject.getRows().size() > 0) {
                                List<IncomeAndExpense> tmpList = result.resultObject.getRows();
                                String balance = result.resultObject.walletBalance;
                                showRecords(balance, tmpList);
                            } else {
                                // An empty later page, or one when the adapter already holds all
                                // rows, means the end was reached; any other empty page hides the
                                // list.
                                if (adapter != null && (pageIndex > 1 || adapter.getCount() == Integer.valueOf(total))) {
                                    Toast.makeText(hostActivity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    mPullToRefreshListView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }

                if (!isSuccess) {
                    // A failure before any page has loaded hides the list; a failure on a later
                    // page keeps the rows already shown.
                    if (pageIndex == 0) {
                        mPullToRefreshListView.setVisibility(View.GONE);
                    }
                    Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Set in initView; supplies the context for tasks and dialogs, and the launching intent that
     * carries the initial balance.
     */
    private Activity hostActivity;

    private TextView balanceView;
    private PriceEditText amountInput;
    private PullToRefreshListView mPullToRefreshListView;
    private LinearLayout topView;

    /**
     * When null, the next loaded page builds a new adapter; otherwise its rows are appended.
     * reloadRecords clears it to start over.
     */
    private ViewHolderAdapter adapter;
    private MessageDialog mMessageDialog;
    /**
     * 滚动到底部刷新监听
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // Drops pulls that arrive while a page is loading.
            if (loading) {
                return;
            }
            loadBalanceDetails();
        }

    };

    /**
     * Set by loadBalanceDetails around each request and read by the pull listener.
     */
    private boolean loading = false;
    /**
     * Number of pages loaded so far. It sets the next request offset, decides whether the progress
     * dialog shows, and whether an empty or failed page hides the list.
     */
    private int pageIndex = 0;

    private void bindListeners(View contentView) {
        contentView.findViewById(R.id.tv_amount_200).setOnClickListener(this);
        contentView.findViewById(R.id.tv_amount_500).setOnClickListener(this);
        contentView.findViewById(R.id.tv_amount_1000).setOnClickListener(this);
        contentView.findViewById(R.id.tv_charge).setOnClickListener(this);

        // PULL_FROM_END means only pulling past the bottom of the list loads more.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
    }

    /**
     * The confirmation has no cancel button and is not cancelable, so it ends only through
     * confirm. That action, like cancel, reloads the balance and records before dismissing.
     */
    private void showChargeSuccessDialog() {
        mMessageDialog = new MessageDialog(hostActivity, new MessageDialog.OnActionListener() {
            /**
             * 取消
             */
            @Override
            public void onCancelClick() {
                reloadRecords();
                mMessageDialog.dismiss();
            }

            /**
             * 确定
             */
            @Override
            public void onConfirmClick() {
                reloadRecords();
                mMessageDialog.dismiss();
            }
        });
        mMessageDialog.setFinishOnBack(false);
        mMessageDialog.setTitleText("提示");
        mMessageDialog.setMessage("充值成功");
        mMessageDialog.setConfirmText("确定");
        mMessageDialog.setCancelVisible(false);
        mMessageDialog.setCancelable(false);
        mMessageDialog.show();
    }

    private void findViews(View contentView) {
        balanceView = (TextView) contentView.findViewById(R.id.tv_balance);
        amountInput = (PriceEditText) contentView.findViewById(R.id.ed_amount);
        mPullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
        topView = (LinearLayout) contentView.findViewById(R.id.ll_top);
    }

    @Override
    protected void initView(View contentView) {
        hostActivity = this.getActivity();
        EventBus.getDefault().register(this);
        findViews(contentView);
        bindListeners(contentView);
        init();
    }

    private void init() {
        // The balance passed in the intent extra "balance" is shown until the first page replaces
        // it with walletBalance.
        if (!TextUtils.isEmpty(hostActivity.getIntent().getStringExtra("balance"))) {
            balanceView.setText("¥" + (hostActivity.getIntent().getStringExtra("balance")));
        }
        // Prefills the minimum amount of 200 and puts the cursor after it.
        amountInput.setText("200");
        amountInput.setSelection(amountInput.length());
        reloadRecords();
    }

    private void setAmount(String value) {
        amountInput.setText(value);
        amountInput.setSelection(amountInput.length());
    }

    /**
     * Payment method sent to the server: "5" takes the Alipay branch and "4" the WeChat branch. It
     * is updated by payCallback when the user picks a method.
     */
    private String payType = "5";

    /**
     * 充值
     */
    private void submitCharge() {
        // Asks the server for a payment voucher using the current payType and the amount text,
        // then passes the voucher to the SDK that matches payType.
        CompanyWalletChargeTask task = new CompanyWalletChargeTask(hostActivity, new TaskCallback<ResponseResult<PayVoucherResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PayVoucherResult> result) {
                dismissProgressDialog();

                boolean isSuccess = true;
                String msg = hostActivity.getString(R.string.network_not_available);

                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        if (result.resultObject != null) {
                            if ("4".equals(payType)) {
                                // The WeChat request only starts payment; its success reaches this
                                // fragment later through onEvent, not through this callback.
                                WXPayEntryActivity.payType = 2;
                                WxPayHelper.sendPayRequest(hostActivity, result.resultObject.wxPaySignature);
                            } else if ("5".equals(payType)) {
                                payWithAlipay(result.resultObject.payVoucher);
                            }
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }

                if (!isSuccess) {
                    // Shown for a null result or a failed one, with the network-unavailable text
                    // or the server message.
                    ToastUtils.showSampleToast(hostActivity, msg);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        CompanyWalletChargeRequest request = new CompanyWalletChargeRequest();
        request.payType = payType;
        // The amount is read from the input when the charge is submitted.
        request.price = amountInput.getText().toString();
        task.setCompanyWalletChargeRequest(request);
        task.execute();
    }

    /**
     * Bridges the payment dialog: selecting a method only stores it, and confirming submits the
     * charge only for "5" or "4". WeChat also requires the WeChat app to be installed.
     */
    private PayChoiceListener payCallback = new PayChoiceListener() {
        @Override
        public void onPayTypeSelected(String payType) {
            ChargeFragment.this.payType = payType;
        }

        @Override
        public void onPayConfirm() {
            if ("5".equals(payType)) {
                payType = "5";
                submitCharge();
            } else if ("4".equals(payType)) {
                if (!PackageChecker.isWeChatInstalled(hostActivity)) {
                    Toast.makeText(hostActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
                } else {
                    payType = "4";
                    submitCharge();
                }
            }
        }
    };

    /**
     * 充值记录
     *
     * @param tmpList
     */
    private void showRecords(String balance, List<IncomeAndExpense> tmpList) {
        // The balance has its trailing zeros stripped, and the list is made visible again in case
        // an earlier empty or failed page hid it.
        balanceView.setText("¥" + DecimalUtils.stripTrailingZeros(balance));
        mPullToRefreshListView.setVisibility(View.VISIBLE);
        // Appends to the existing adapter when paging, or creates one after a reload.
        if (adapter != null) {
            adapter.addItems(tmpList);
        } else {
            adapter = new ViewHolderAdapter<IncomeAndExpense>(hostActivity, tmpList, R.layout.record_item) {

                @Override
                public void convert(ViewHolder helper, IncomeAndExpense item,
                                    int position) {
                    TextView name_view = helper.findView(R.id.name_view);
                    TextView date_view = helper.findView(R.id.date_view);
                    TextView price_view = helper.findView(R.id.price_view);
                    date_view.setText(item.dateCreated);
                    price_view.setText(item.price);
                    if (item.operationTypeOption != null) {
                        // Operation type "1" adds appendInfo in full-width parentheses after its
                        // description; other types show the description alone.
                        if ("1".equals(item.operationTypeOption.value))
                        {
                            name_view.setText(TextUtils.concat(item.operationTypeOption.desc, "（", item.appendInfo, "）"));
                        } else {
                            name_view.setText(item.operationTypeOption.desc);
                        }
                    }
                }
            };
            mPullToRefreshListView.setAdapter(adapter);
        }
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its
        // result map is handed to payHandler with what = 1 to be handled there.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(hostActivity);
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
        public void handleMessage(Message msg) {
            // Only what = 1 is handled, and any status other than "9000" is dropped without a
            // message to the user.
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onChargeSucceeded();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 充值成功
     */
    private void onChargeSucceeded() {
        // Broadcasts "wallet_charge_success" to other subscribers; this fragment's own onEvent
        // does not react to that action.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("wallet_charge_success");
        EventBus.getDefault().post(eventMessage);

        // Closes the payment method dialog before showing the success confirmation.
        ChargeDialogHelper.dismiss();

        showChargeSuccessDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_amount_200:
                setAmount("200");
                break;
            case R.id.tv_amount_500:
                setAmount("500");
                break;
            case R.id.tv_amount_1000:
                setAmount("1000");
                break;
            case R.id.tv_charge: {
                // Checks the typed amount before opening the payment dialog. Empty text asks for
                // an amount; for example, "150" fails the 200 minimum and shows a toast, while
                // "200.5" hides the keyboard and opens the dialog, anchored to topView, with a
                // bill built from that amount.
                String amount100 = amountInput.getText().toString();
                if (!TextUtils.isEmpty(amount100)) {
                    if (Float.parseFloat(amount100) >= 200) {
                        SoftKeyboardUtils.hideKeyboard(amountInput, hostActivity);

                        VipPackageInfo packageInfo = new VipPackageInfo();
                        packageInfo.billContent = "门店账户充值";
                        packageInfo.price = amount100;

                        ChargeDialogHelper.show(hostActivity, topView, payCallback, packageInfo, null);
                    } else {
                        showToast("单次充值最低200元");
                    }
                } else {
                    showToast("请输入充值金额");
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unregister is guarded by a registration check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_charge;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage eventMessage) {
        // A WeChat success event leads to the same success path as an Alipay "9000" result.
        if ("wallet_charge_wx_pay_success".equals(eventMessage.getAction())) {
            onChargeSucceeded();
        }
    }

    /**
     * 刷新余额、交易记录
     */
    private void reloadRecords() {
        // Clearing the adapter and resetting pageIndex before loading makes the first page show
        // the progress dialog and build a new adapter, which replaces the old rows instead of
        // appending to them.
        adapter = null;
        pageIndex = 0;
        loadBalanceDetails();
    }
}
