/*
 * Receives WeChat payment results and shows a receipt for some kinds of purchase. The static
 * payType selects what happens on success. It must be set before the payment starts, because both
 * onResp and showBillDetail read it. Every success, and every failure or cancel for payType 3, is
 * broadcast on EventBus as an EventMessage action. Other screens learn the outcome that way. For
 * payTypes 0, 1 and 4, the bill code is taken from a static field of the matching fragment. A
 * notify task then fetches the bill, and its details fill this screen's views.
 */
package com.jalvonex.supercarstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.VipPurchaseFragment;
import com.jalvonex.supercarstore.fragment.AppSellVersionFragment;
import com.jalvonex.supercarstore.fragment.StoreGoodsWebViewFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.OrderBillDetail;
import com.jalvonex.supercarstore.model.OrderBillDetailRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import config.WxConstants;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

import app.task2.OrderBillNotifyTask;

/**
 * @describe 微信支付返回handler
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, OnClickListener {
    //支付类型 0:vip特权;1:商品订单;2:钱包充值;3:商品订单(android);4:云存储

    public static int payType = 0;
    /**
     * The SDK handle is created in onCreate and reused by onNewIntent; an intent delivered before
     * onCreate would find it null.
     */
    private IWXAPI api;
    private LinearLayout backLayout;
    private TextView successTipView;
    private TextView phoneTipView;
    private TextView userNameView;
    private TextView payerView;
    private TextView amountView;
    private TextView billContentView;
    private TextView billCodeView;
    private LinearLayout goodsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpayentry);
        // The views must be looked up before setListeners, which attaches the click handler to
        // backLayout.
        initViews();
        setListeners();
        api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that getIntent returns the latest, before the SDK
        // dispatches it to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other command type are ignored, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                // An errCode of 0 is success, which is BaseResp.ErrCode.ERR_OK. Types 0, 1 and 4
                // keep the screen open to show the fetched bill, while types 2 and 3 close at
                // once. Any other payType posts nothing and leaves the activity open.
                case 0:
                    if (payType == 0) {
                        EventMessage message = new EventMessage();
                        message.setAction("wx_pay_success");
                        EventBus.getDefault().post(message);
                        loadBillDetail(VipPurchaseFragment.billCode);
                    } else if (payType == 1) {
                        EventMessage message = new EventMessage();
                        message.setAction("goods_wx_pay_success");
                        EventBus.getDefault().post(message);
                        loadBillDetail(StoreGoodsWebViewFragment.billCode);
                    } else if (payType == 2) {
                        EventMessage message = new EventMessage();
                        message.setAction("wallet_charge_wx_pay_success");
                        EventBus.getDefault().post(message);
                        this.finish();
                    } else if (payType == 3) {
                        EventMessage message = new EventMessage();
                        message.setAction("goods_wx_pay_success_android");
                        EventBus.getDefault().post(message);
                        this.finish();
                    } else if (payType == 4) {
                        EventMessage message = new EventMessage();
                        message.setAction("cloud_storage_wx_pay_success");
                        EventBus.getDefault().post(message);
                        loadBillDetail(AppSellVersionFragment.billCode);
                    }
                    break;
                // A code of -1 shows a retry toast and closes the screen. Only the payType 3 flow
                // also gets a failure event.
                case -1:
                    Toast.makeText(this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
                    if (payType == 3) {
                        EventMessage message = new EventMessage();
                        message.setAction("goods_wx_pay_fail_android");
                        EventBus.getDefault().post(message);
                    }
                    this.finish();
                    break;
                // A code of -2 is the user cancelling. It shows no toast and only notifies the
                // payType 3 flow. Codes other than 0, -1 and -2 match no case and leave the
                // activity open.
                case -2:
                    if (payType == 3) {
                        EventMessage message = new EventMessage();
                        message.setAction("goods_wx_pay_cancel_android");
                        EventBus.getDefault().post(message);
                    }
                    this.finish();
                    break;
            }
        }
    }

    /**
     * The bill code comes from a static fragment field and is sent unchecked; its value at the
     * time of the call is what the server is asked about.
     */
    private void loadBillDetail(final String billCode) {
        OrderBillDetailRequest request = new OrderBillDetailRequest();
        request.billCode = billCode;
        OrderBillNotifyTask task = new OrderBillNotifyTask(this, new TaskListener<ResponseResult<OrderBillDetail>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<OrderBillDetail> result) {
                // The flag records whether the request succeeded. The message starts as the local
                // failure string and is replaced by the server's msg whenever any result comes
                // back.
                boolean flag = false;
                String msg = getString(R.string.get_bill_list_failed);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        flag = true;
                        // A successful result with a null resultObject shows neither a toast nor
                        // details, and it posts no purchase event.
                        if (result.resultObject != null) {
                            EventMessage message = new EventMessage();
                            message.setAction("vip_feature_bought_success");
                            EventBus.getDefault().post(message);
                            showBillDetail(result.resultObject);
                        }
                    }
                }
                // A failure toast appears only when the result was null or not successful.
                if (!flag) {
                    ToastUtils.showSampleToast(WXPayEntryActivity.this, msg);
                }
            }
        });
        // The request has to be attached before execute, because the task sends whatever request
        // it holds at that point.
        task.setRequest(request);
        task.execute();
    }

    private void showBillDetail(OrderBillDetail resultObject) {
        // payType 0 shows the fixed success tip. Every other type shows the phone tip, whose text
        // is replaced only when stored user info exists.
        if (payType == 0) {
            successTipView.setVisibility(View.VISIBLE);
            phoneTipView.setVisibility(View.GONE);
        } else {
            successTipView.setVisibility(View.GONE);
            phoneTipView.setVisibility(View.VISIBLE);
            UserInfo userInfo = LocalStore.getUserInfo();
            if (userInfo != null) {
                String phone = userInfo.phone;
                phoneTipView.setText("支付成功，客户经理将电话联系您\n请保持电话 " + phone + " 畅通");
            }
        }
        userNameView.setText(resultObject.userName);
        payerView.setText(resultObject.payer);
        // The paid amount is shown exactly as received, with a yuan sign in front.
        amountView.setText("¥" + resultObject.paidAmount);
        billContentView.setText(resultObject.billContent);
        billCodeView.setText(resultObject.billCode);
    }


    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.top_left_layout);
        successTipView = (TextView) findViewById(R.id.successtip);
        phoneTipView = (TextView) findViewById(R.id.phonetip);
        userNameView = (TextView) findViewById(R.id.username);
        payerView = (TextView) findViewById(R.id.payer);
        amountView = (TextView) findViewById(R.id.amount);
        billContentView = (TextView) findViewById(R.id.goods_content);
        billCodeView = (TextView) findViewById(R.id.bill_code);
        goodsLayout = (LinearLayout) findViewById(R.id.goods_detail_layout);
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the top-left back area reacts, and it closes the screen; clicks on other views with
        // this listener are ignored.
        switch (v.getId()) {
            case R.id.top_left_layout:
                finish();
                break;
            default:
                break;
        }
    }
}
