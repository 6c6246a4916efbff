/*
 * Shows one mall order and lets the user pay for it again. The order number and type come from
 * intent extras and go into a detail request run by OnlinePaymentDetailTask, and the reply fills
 * the status header, amounts, receiver and bill code. The pay button opens OrderPaymentPopup; when
 * the user confirms a pay type, ContinuePayTask asks the server for payment data. An Alipay
 * voucher is paid on a background thread whose result comes back through payHandler, while WeChat
 * payment is handed to WxPayHelper and its success comes back as an EventBus event. Both success
 * paths meet in onPaySuccess, and the loaded orderDetail and chosen payType are state shared
 * between these steps.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.IndexAct;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.OrderDetail;
import com.jalvonex.supercarstore.model.PayResult;
import com.jalvonex.supercarstore.model.StoreGoodsBillAndGetPayResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.OrderStatusType;
import com.jalvonex.supercarstore.model.request.CreateMallOrderRequest;
import com.jalvonex.supercarstore.model.request.MallOrderDetailRequest;
import com.jalvonex.supercarstore.model.request.OrderContinuePayRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.OrderPaymentPopup;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import app.task2.ContinuePayTask;
import app.task2.OnlinePaymentDetailTask;
import app.util3.PackageChecker;
import app.pay.WxPayHelper;

/**
 * 商品订单详情
 */
public class OrderDetailFragment extends BaseProgressFragment implements android.view.View.OnClickListener {
    private Activity activity;

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private LinearLayout contentLayout;
    private LinearLayout statusLayout;
    private Button payButton;//再次购买
    private Button backToMallButton;//返回商城
    private TextView statusTitleText;
    private TextView statusDescText;
    private TextView goodsNameText;
    private TextView priceText;
    private TextView quantityText;
    private TextView goodsAmountText;
    private TextView paidAmountText;
    private TextView addressText;
    private TextView receiverText;
    private TextView billCodeText;
    private TextView createTimeText;
    private TextView paidTimeText;
    private TextView payTypeText;
    private TextView copyBillCodeText;
    private TextView discountText;//优惠
    private LinearLayout discountLayout;//优惠
    private LinearLayout actionLayout;
    private RemoteImageView goodsImage;
    private ImageView statusIcon;
    private TextView countdownText;
    private LinearLayout rootLayout;
    private LinearLayout shipLayout;
    private TextView shipFeeText;
    private TextView remarkText;//备注

    /**
     * This is read from the intent and sent as the paymentBillId of the detail request.
     */
    private String orderNumber;
    private String orderType;
    /**
     * Holds the last successfully loaded order, which the copy, pay-again and payment-request code
     * all read.
     */
    private OrderDetail orderDetail;
    /**
     * selectPayType sets this code. It is read twice: once when the request is built, and again in
     * the response to pick the Alipay or WeChat branch.
     */
    private String payType = "5";//默认支付宝支付

    @Override
    protected int getContentView() {
        return R.layout.fragment_order_detail;
    }

    @Override
    protected void initView(View contentView) {
        // Registering here lets onEventMainThread receive the WeChat success event; onDestroy
        // removes the registration.
        EventBus.getDefault().register(this);
        activity = getActivity();
        bindViews(contentView);
        setListener();
        // This must run before init, because loadOrderDetail sends orderNumber and orderType.
        readIntentExtras();
        init();
    }

    /**
     * 读取传递进来的参数
     */
    private void readIntentExtras() {
        orderNumber = activity.getIntent().getStringExtra("param_order_number");
        orderType = activity.getIntent().getStringExtra("param_order_type");
    }

    private void bindViews(View contentView) {
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading);
        retryLayout = (LinearLayout) contentView.findViewById(R.id.retry);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.layout_content);
        statusLayout = (LinearLayout) contentView.findViewById(R.id.layout_status);
        payButton = (Button) contentView.findViewById(R.id.btn_pay);
        backToMallButton = (Button) contentView.findViewById(R.id.btn_back_to_mall);
        statusTitleText = (TextView) contentView.findViewById(R.id.tv_status_title);
        statusDescText = (TextView) contentView.findViewById(R.id.tv_status_desc);
        goodsNameText = (TextView) contentView.findViewById(R.id.tv_goods_name);
        priceText = (TextView) contentView.findViewById(R.id.tv_price);
        quantityText = (TextView) contentView.findViewById(R.id.tv_quantity);
        goodsAmountText = (TextView) contentView.findViewById(R.id.tv_goods_amount);
        paidAmountText = (TextView) contentView.findViewById(R.id.tv_paid_amount);
        addressText = (TextView) contentView.findViewById(R.id.tv_address);
        receiverText = (TextView) contentView.findViewById(R.id.tv_receiver);
        billCodeText = (TextView) contentView.findViewById(R.id.tv_bill_code);
        createTimeText = (TextView) contentView.findViewById(R.id.tv_create_time);
        paidTimeText = (TextView) contentView.findViewById(R.id.tv_paid_time);
        payTypeText = (TextView) contentView.findViewById(R.id.tv_pay_type);
        copyBillCodeText = (TextView) contentView.findViewById(R.id.tv_copy_bill_code);
        actionLayout = (LinearLayout) contentView.findViewById(R.id.layout_action);
        goodsImage = (RemoteImageView) contentView.findViewById(R.id.iv_goods);
        statusIcon = (ImageView) contentView.findViewById(R.id.iv_status);
        countdownText = (TextView) contentView.findViewById(R.id.tv_countdown);
        rootLayout = (LinearLayout) contentView.findViewById(com.netease.nim.uikit.R.id.ll_root);
        shipLayout = (LinearLayout) contentView.findViewById(R.id.layout_ship);
        discountLayout = (LinearLayout) contentView.findViewById(R.id.layout_discount);
        shipFeeText = (TextView) contentView.findViewById(R.id.tv_ship);
        discountText = (TextView) contentView.findViewById(R.id.tv_discount);
        remarkText = (TextView) contentView.findViewById(R.id.tv_remark);
    }

    private void setListener() {
        retryLayout.setOnClickListener(this);
        backToMallButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        copyBillCodeText.setOnClickListener(this);
    }

    public void init() {
        loadOrderDetail();
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail() {
        MallOrderDetailRequest request = new MallOrderDetailRequest();
        request.setPaymentBillId(orderNumber);
        request.setBillType(orderType);
        // On start, the loading view appears and retry is hidden. On completion, either the
        // content is shown or the retry view plus a toast.
        OnlinePaymentDetailTask RedDetailTask = new OnlinePaymentDetailTask(activity, new TaskListener<ResponseResult<OrderDetail>>() {

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(
                    ResponseResult<OrderDetail> result) {
                loadingLayout.setVisibility(View.GONE);
                // The generic failure text is used only when result is null. A non-null failed
                // result shows the server's msg instead.
                String msg = activity.getString(R.string.load_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        contentLayout.setVisibility(View.VISIBLE);
                        // The field is replaced only on success, so a failed reload keeps the
                        // previously loaded order for the click handlers.
                        orderDetail = result.resultObject;
                        showOrderDetail(result.resultObject);
                    }
                }
                if (!isSuccess) {
                    retryLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        RedDetailTask.setRequest(request);
        RedDetailTask.execute();
    }

    private void showOrderDetail(OrderDetail orderDetail) {
        // Without a status option, the status header, shipping row and discount row keep whatever
        // they showed before. The goods and receiver fields below are still filled either way.
        BaseState billStatusOption = orderDetail.billStatusOption;
        if (billStatusOption != null) {
            // Shipping and discount rows are shown only for amounts above zero. A zero or negative
            // amount hides the row instead of showing "+¥0".
            if (orderDetail.ship > 0) {
                shipLayout.setVisibility(View.VISIBLE);
                shipFeeText.setText("+¥" + orderDetail.ship);
            } else {
                shipLayout.setVisibility(View.GONE);
            }
            if (orderDetail.discountAmount > 0) {
                discountLayout.setVisibility(View.VISIBLE);
                discountText.setText("-¥" + orderDetail.discountAmount);
            } else {
                discountLayout.setVisibility(View.GONE);
            }
            // The status value is compared with the OrderStatusType constants. Only the UNPAID
            // branch shows the action layout holding the pay button and the auto-close countdown.
            // A value matching none of PAID, UNPAID or CANCEL leaves the header as it was.
            if (OrderStatusType.PAID.getValue().equals(billStatusOption.value)) {//已付款
                statusTitleText.setText("买家已付款");
                statusDescText.setText(billStatusOption.desc);
                paidTimeText.setText("付款时间：" + orderDetail.boughtTime);
                paidTimeText.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                if (orderDetail.payTypeOption != null) {
                    payTypeText.setText("支付方式：" + orderDetail.payTypeOption.desc);
                    payTypeText.setVisibility(View.VISIBLE);
                }
                statusIcon.setImageResource(R.drawable.icon_order_finish);
                statusLayout.setBackground(getResources().getDrawable(R.drawable.bg_orange));
            } else if (OrderStatusType.UNPAID.getValue().equals(billStatusOption.value)) {//未付款
                statusTitleText.setText("等待买家付款");
                statusDescText.setText(billStatusOption.desc);
                actionLayout.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText("订单将于" + orderDetail.closeTime + "后自动关闭");
                statusIcon.setImageResource(R.drawable.icon_order_progressing);
                statusLayout.setBackground(getResources().getDrawable(R.drawable.bg_red));
            } else if (OrderStatusType.CANCEL.getValue().equals(billStatusOption.value)) {//已取消
                statusTitleText.setText("订单已作废");
                statusDescText.setText(billStatusOption.desc);
                countdownText.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                statusIcon.setImageResource(R.drawable.icon_order_progressing);
                statusLayout.setBackground(getResources().getDrawable(R.drawable.bg_red));
            }
        }
        // The default picture is shown first so that the view has an image while the thumbnail URL
        // loads.
        goodsImage.showResource(R.drawable.ic_goods_default);
        goodsImage.loadUrl(orderDetail.thumbnail);
        goodsNameText.setText(orderDetail.goodsName);
        priceText.setText("¥" + orderDetail.price);
        quantityText.setText("x" + orderDetail.purchaseNum);
        goodsAmountText.setText("¥" + orderDetail.goodsAmount);
        paidAmountText.setText("¥" + orderDetail.paidAmount);
        addressText.setText("收货地址：");
        // A null or empty address, name or phone appends nothing, leaving just the label. The
        // phone is set three spaces after the name.
        addressText.append(TextUtils.isEmpty(orderDetail.receiverAddress) ? "" : orderDetail.receiverAddress);
        receiverText.setText("收件人：");
        receiverText.append(TextUtils.isEmpty(orderDetail.receiverName) ? "" : orderDetail.receiverName);
        receiverText.append(TextUtils.isEmpty(orderDetail.receiverPhone) ? "" : ("   " + orderDetail.receiverPhone));
        billCodeText.setText("订单号：" + orderDetail.billCode);
        createTimeText.setText("创建时间：" + orderDetail.dateCreated);
        remarkText.setText(orderDetail.remark);
    }

    /**
     * Both payment paths end here. The detail is reloaded so the server's new status is shown,
     * other screens get the "refresh_mall_order_list" event, and the payment popup is closed.
     */
    public void onPaySuccess() {
        init();
        EventMessage msg_refresh = new EventMessage();
        msg_refresh.setAction("refresh_mall_order_list");
        EventBus.getDefault().post(msg_refresh);
        OrderPaymentPopup.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                init();
                break;
            case R.id.btn_back_to_mall:
                goToMall();
                break;
            case R.id.btn_pay:
                buyAgain();
                break;
            case R.id.tv_copy_bill_code:
                // The copy runs only when the loaded order has a non-empty bill code; otherwise
                // nothing happens and no toast appears.
                if (!TextUtils.isEmpty(orderDetail.billCode)) {
                    ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    myClipboard.setText(orderDetail.billCode);
                    showToast("已复制");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 再次购买
     */
    private void buyAgain() {
        // The popup is prefilled from the loaded order: quantity, goods name, and the paid amount
        // as the payment. The user's choice comes back through payActionListener.
        CreateMallOrderRequest request = new CreateMallOrderRequest();
        request.purchaseNum = orderDetail.purchaseNum;
        request.storeGoodsName = orderDetail.goodsName;
        request.payment = orderDetail.paidAmount;
        OrderPaymentPopup.show(activity, rootLayout, payActionListener, request);
    }

    /**
     * 跳转到商城
     */
    private void goToMall() {
        Intent intent = new Intent(activity, IndexAct.class);
        intent.putExtra("param_is_open_mall", true);//打开商城菜单
        activity.startActivity(intent);
        activity.finish();
    }

    //------------------- 支付相关 --------------------------

    private OrderPaymentPopup.OrderPaymentListener payActionListener = new OrderPaymentPopup.OrderPaymentListener() {
        // This only records the chosen code; nothing is sent until confirm.
        @Override
        public void selectPayType(String type) {
            payType = type;
        }

        @Override
        public void confirm() {
            // Only codes "5" and "4" lead to a request, so any other value makes confirm do
            // nothing. Code "4" also requires WeChat to be installed, otherwise only a toast
            // appears.
            if ("5".equals(payType)) {//支付宝
                payType = "5";
                sendPayRequest();
            } else if ("4".equals(payType)) {//微信支付
                if (PackageChecker.isWeixinInstalled(activity)) {
                    payType = "4";
                    sendPayRequest();
                } else {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * 触发支付请求
     */
    private void sendPayRequest() {
        // The bill id comes from the loaded orderDetail rather than from the intent, so
        // orderDetail must have loaded before the pay button is used.
        OrderContinuePayRequest request = new OrderContinuePayRequest();
        request.setPayType(payType);
        request.setBillType(orderType);
        request.setPaymentBillId(orderDetail.paymentBillId);

        ContinuePayTask payTask = new ContinuePayTask(activity, new TaskListener<ResponseResult<StoreGoodsBillAndGetPayResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<StoreGoodsBillAndGetPayResult> result) {
                dismissProgressDialog();
                // As in the detail load, this text appears only for a null result, and the
                // server's msg replaces it otherwise.
                String msg = activity.getString(R.string.load_failed);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            // The Alipay branch needs a non-empty payVoucher and the WeChat branch
                            // a non-null wxPaySignature. A successful response with neither starts
                            // no payment and shows no toast.
                            if ("5".equals(payType) && !TextUtils.isEmpty(result.resultObject.payVoucher)) {//请求成功后，开始支付
                                startAliPay(result.resultObject.payVoucher);
                            } else if ("4".equals(payType) && result.resultObject.wxPaySignature != null) {//微信支付
                                //发起微信支付
                                WXPayEntryActivity.payType = 3;
                                // The outcome does not return here; this fragment learns of WeChat
                                // success only through the goods_wx_pay_success_android event
                                // handled in onEventMainThread.
                                WxPayHelper.sendPayRequest(activity, result.resultObject.wxPaySignature);
                            }
                        }
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        payTask.setRequest(request);
        payTask.execute();
    }

    /**
     * This is the message code for Alipay results posted to payHandler, and handleMessage acts on
     * no other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    // Any status other than the one checked below is ignored, with no toast and no
                    // reload.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        onPaySuccess();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //支付宝支付
    private void startAliPay(final String payVoucher) {
        // payV2 is a blocking call, so it runs on a new thread. Its result map goes back through
        // payHandler instead of touching views from the worker thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payVoucher, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //---------------------4.EventBus 回调 ---------------------
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // A null event is dropped before getAction could be called on it.
        if (null == event) {
            return;
        }
        // Every other action posted on the bus is ignored by this fragment.
        if ("goods_wx_pay_success_android".equals(event.getAction())) {//微信支付成功
            onPaySuccess();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the bus from delivering events to a destroyed fragment; the isRegistered
        // check handles the case where registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
