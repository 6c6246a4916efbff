/*
 * Recharge screen hosting a MemberRechargeFragment. Activity results either set a seller (request
 * 6666) or, for request 1, check the payment type. When the type matches MemberPayType.RECHARGE,
 * the recharge result and print flag go back to the caller as RESULT_OK and the screen finishes.
 * Those are the same extras MemberManageAct reads for its request 1010. EventBus messages add
 * goods, services or a package chosen on other screens, or close this screen when finishAction
 * arrives.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MemberRechargeFragment;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.dictionaries.MemberPayType;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 充值
 *
 */
public class MemberRechargeAct extends TitleWithLeftIconFragAct {

    /**
     * Action string matched in onEventMainThread; posting it closes this screen.
     */
    public static String finishAction = "finish_action";
    private Activity activity;
    private MemberRechargeFragment rechargeFragment = new MemberRechargeFragment();
    @Override
    protected Fragment getContentFragment() {
        return rechargeFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return "充值";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent's onActivityResult is not called here, and results that are not OK or that
        // carry no data are dropped.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == 6666) {
            Employee seller = (Employee) data.getSerializableExtra("Employee");
            // A null Employee is skipped, so the previously chosen seller remains.
            if (seller != null) {
                rechargeFragment.setSeller(seller);
            }
        }else if(requestCode == 1){
            String payType = data.getStringExtra("payType");
            // Only the recharge payment type forwards a result; any other payType leaves this
            // screen open.
            if(MemberPayType.RECHARGE.getValue().equals(payType)){
                AddRechargeMemberResult result = (AddRechargeMemberResult) data.getSerializableExtra(
                        "AddRechargeMemberResult");
                boolean isNeedMemberCardPrint = data.getBooleanExtra("isNeedMemberCardPrint", false);
                // A new Intent carries only these two extras back to the caller instead of passing
                // on everything the payment screen returned.
                Intent intent = new Intent();
                intent.putExtra("AddRechargeMemberResult", result);
                intent.putExtra("isNeedMemberCardPrint", isNeedMemberCardPrint);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        if ("member_add_item_action".equals(msg.getAction())) {
            // The type must be present: unboxing a null Integer throws NullPointerException. Type
            // 7 adds items with false and type 8 with true; other types ignore them. For example,
            // type 8 with two goods and one service makes three calls, each with true.
            int type = (Integer) msg.getObject("type");
            SelectGoodsOrServicesResult result = (SelectGoodsOrServicesResult) msg.getObject("SelectGoodsOrServicesResult");
            if(result!=null){
                if(result.goods!=null&&result.goods.size()>0){
                    for(GoodsBillDetail goods : result.goods){
                        if(type == 7){
                            rechargeFragment.addGoods(goods,false);
                        }else if(type == 8){
                            rechargeFragment.addGoods(goods,true);
                        }
                    }
                }
                if(result.services!=null&&result.services.size()>0){
                    for(ServiceBillDetail service : result.services){
                        if(type == 7){
                            rechargeFragment.addService(service,false);
                        }else if(type == 8){
                            rechargeFragment.addService(service,true);
                        }
                    }
                }
            }
        }else if("add_member_item_action".equals(msg.getAction())){
            //选择套餐
            int type = (Integer) msg.getObject("type");
            com.jalvonex.supercarstore.model.Package pck = (com.jalvonex.supercarstore.model.Package) msg.getObject("Package");
            // A package is added only when the type is 6; other types drop it.
            if(type == 6){
                rechargeFragment.addPackage(pck);
            }
        }else if(finishAction.equals(msg.getAction())){
            activity.finish();
        }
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
        // The activity reference is set here; the EventBus registration in onCreate and the result
        // handling both use it.
        activity = this;
    }

}
