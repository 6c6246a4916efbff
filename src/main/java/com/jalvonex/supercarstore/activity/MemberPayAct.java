/*
 * Checkout screen hosting a MemberPayFragment. Every activity result first goes to
 * LakalaPayHelper.handlePayResult with a callback. On success the callback shows a toast and calls
 * submitMember with the payment result; on cancel or failure it shows a toast only when a message
 * is given. After that, RESULT_OK results for request 4 set the remark from "reason", and those
 * for request 5 set the payment bill id. While registered on EventBus the screen passes
 * update_shou_qian_ba_tip on to the fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MemberPayFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.LakalaPayResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.android.tools.Toast.ToastUtils;

import app.util3.LakalaPayHelper;

/**
 * 会员支付
 *
 */
public class MemberPayAct extends TitleWithLeftIconFragAct {

    /**
     * Static field, so every instance of this screen uses the same title value.
     */
    private static String title = "结账";
    private MemberPayFragment payFragment = new MemberPayFragment();

    @Override
    protected Fragment getContentFragment() {
        return payFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // The helper receives every result, whatever its request code, and decides itself whether
        // the result is a payment outcome.
        LakalaPayHelper.handlePayResult(new LakalaPayHelper.PayCallback() {
            @Override
            public void onSuccess(LakalaPayResult lakalaPayResult) {
                ToastUtils.showSampleToast(MemberPayAct.this, "支付成功");
                payFragment.submitMember(lakalaPayResult);
            }
            @Override
            public void onCancel(String msg) {
                if (msg != null) {
                    ToastUtils.showSampleToast(MemberPayAct.this, "支付取消：" + msg);
                }
            }
            @Override
            public void onFail(String msg) {
                if (msg != null) {
                    ToastUtils.showSampleToast(MemberPayAct.this, "交易失败：" + msg);
                }
            }
        }, requestCode, resultCode, result);
        // This runs after the helper returns, whether or not any callback fired, so one result can
        // be seen by both paths.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 4) {
                String remark = result.getStringExtra("reason");
                payFragment.setRemark(remark);
            }else if(requestCode == 5){
                String paymentBillId = result.getStringExtra("paymentBillId");
                payFragment.setPaymentBillId(paymentBillId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance directly; onDestroy unregisters the same object.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg)
    {
        if (msg == null) {
            return;
        }
        if ("update_shou_qian_ba_tip".equals(msg.getAction())){
            payFragment.updateShouQianBaTip();
        }
    }
}
