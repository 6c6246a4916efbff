/*
 * Checkout screen that passes results from other screens, payment results and bus events to one
 * CarWashCheckoutFragment. When the device service is ready, it gets the AIDL printer and gives it
 * to the fragment. Activity results go first to LakalaPayHelper and are then routed by request
 * code to fragment setters. EventBus actions set or cancel a coupon, member card or deposit,
 * update tips and counts, or close the screen. Registration on the bus lasts from onCreate to
 * onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.fragment.CarWashCheckoutFragment;
import com.jalvonex.supercarstore.model.Coupon;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.LakalaPayResult;
import com.jalvonex.supercarstore.model.MemberCard;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashSet;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.util3.LakalaPayHelper;

public class PayCheckOutAct2 extends LakalaPrintBaseAct {
    public static int REQUEST_CODE_CHECKOUT = 1030;

    private Activity activity;
    private CarWashCheckoutFragment checkoutFragment = new CarWashCheckoutFragment();

    /**
     * Stays null until onDeviceReady obtains the printer.
     */
    private AidlPrinter printer = null;

    @Override
    public void onDeviceReady(AidlDeviceService mAidlDeviceService) {
        // The printer binder from the device service is wrapped as an AidlPrinter. A
        // RemoteException is only logged, which leaves the fragment without a printer.
        try {
            printer = AidlPrinter.Stub.asInterface(mAidlDeviceService
                    .getPrinter());
            if(checkoutFragment!=null){
                checkoutFragment.setPrinter(printer);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected String getPageTitle() {
        return "结账";
    }

    @Override
    protected Fragment getContentFragment() {
        return checkoutFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        //解注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 页面回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passes through the helper first. The routing below runs afterwards whatever
        // the helper decided. The callbacks show toasts, and a successful payment is passed to the
        // fragment.
        LakalaPayHelper.handlePayResult(new LakalaPayHelper.PayCallback() {
            @Override
            public void onSuccess(LakalaPayResult result) {
                ToastUtils.showSampleToast(activity, "支付成功");
                checkoutFragment.onPaySuccess(result);
            }

            @Override
            public void onFail(String errorMsg) {
                // A toast appears only when a message is supplied.
                if (errorMsg != null) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }

            @Override
            public void onCancel(String errorMsg) {
                if (errorMsg != null) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }
        }, requestCode, resultCode, data);


        // On RESULT_OK, the request code chooses which setter gets the returned extras. The checks
        // run in order, so code 3 is tested before UseBonusAct.bonusType.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 3) {
                    if (data != null) {
                        HashSet<String> checkedMessages = (HashSet<String>) data.getSerializableExtra("checkedMessages");
                        // Falls back to WXPushPreviewAct.STATUS_NORMAL when checkState is absent.
                        int state = data.getIntExtra("checkState", WXPushPreviewAct.STATUS_NORMAL);
                        checkoutFragment.setCheckedMessages(checkedMessages, state);
                    }
                } else if (requestCode == UseBonusAct.bonusType) {
                    if (data != null) {
                        String param_stock = data.getStringExtra("param_stock");
                        String param_bonus = data.getStringExtra("param_bonus");
                        checkoutFragment.setBonus(param_stock, param_bonus);
                    }
                } else if (requestCode == 4) {
                    String inputMoney = data.getStringExtra("reason");
                    checkoutFragment.setReason(inputMoney);
                } else if (requestCode == 5) {
                   String paymentBillId= data.getStringExtra("paymentBillId");
                   checkoutFragment.setPaymentBillId(paymentBillId);
                } else if (requestCode == 10010) {
                    String cardId= data.getStringExtra("cardId");
                    // A missing cardId leaves the fragment's current card selection unchanged.
                    if(cardId!=null){
                        checkoutFragment.setSelectedCardId(cardId);
                    }
                }
                break;

            case RESULT_CANCELED:

                break;

            default:

                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        // Each action string maps to a single fragment call. Unknown actions are ignored, and a
        // null coupon or member card is skipped.
        String action = eventMessage.getAction();
        if ("set_pay_coupon_action".equals(action)) {
            Coupon mCoupon = (Coupon) eventMessage.getObject("Coupon");
            if (mCoupon != null) {
                checkoutFragment.setCoupon(mCoupon);
            }
        } else if ("set_pay_member_card".equals(action)) {
            MemberCard memberCard = (MemberCard) eventMessage.getObject("MemberCard");
            if (memberCard != null) {
                checkoutFragment.setMemberCard(memberCard);
            }
        } else if ("cancel_pay_member".equals(action)) {
            checkoutFragment.cancelMemberCard();
        } else if ("cancel_pay_coupon".equals(action)) {
            checkoutFragment.cancelCoupon();
        } else if ("finish_multi_check_out".equals(action)) {
            activity.finish();
        } else if ("cancel_pay_deposit".equals(action)) {
            checkoutFragment.cancelDeposit();
        } else if ("set_pay_deposit".equals(action)) {
            // The deposit list and balance are passed on as received, with no null check.
            List depositPayInfoList = (List) eventMessage.getObject("DepositPayInfoLists");
            String balance = (String) eventMessage.getObject("UseBalance");
            checkoutFragment.setDepositPay(depositPayInfoList, balance);
        } else if ("update_shou_qian_ba_tip".equals(action)) {
            checkoutFragment.updateShouQianBaTip();
        } else if ("update_available_member_count".equals(action)) {
            // The cast unboxes the stored object, so availableCount has to be posted as an
            // Integer.
            int count = (int) eventMessage.getObject("availableCount");
            checkoutFragment.setAvailableMemberCardCount(count);
        }
    }
}
