/*
 * Hosts a maintenance-bill fragment and feeds it items from two sources: picker screens that
 * return through onActivityResult, and EventBus messages that carry selected goods, services or
 * single bill lines. Every incoming item is passed to the fragment's replace or add methods, so
 * the fragment field is the state all handlers share. The activity receives events between
 * registering in onCreate and unregistering in onDestroy. A reference stored in initView is what
 * goBack and the confirm listener use to close the screen.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MaintenanceBillFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class MaintenanceDetailAct extends TitleWithLeftIconFragAct {
    private static String title = "保养方案";
    private MaintenanceBillFragment fragment;

    @Override
    protected Fragment getContentFragment() {
        // The fragment field is assigned only here; onActivityResult and the event handler call it
        // directly, so they rely on this method having run first.
        fragment=new MaintenanceBillFragment();
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before the request code is examined.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 88 is accepted but does nothing; codes other than 88 and 1038 pass through
            // the switch untouched.
            case 88:
                break;
            case 1038: //选择会员
                MemberDetail selectedMember = (MemberDetail) data
                        .getSerializableExtra("MemberDetail");
                // A missing MemberDetail extra is skipped, so saveQuote only receives a real
                // member.
                if (selectedMember != null) {
                    fragment.saveQuote(selectedMember);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits calls to onEventMainThread to the
        // activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 以下为event bus根据action处理事件回调的方法
    @Subscribe
    public void onEventMainThread(final EventMessage event) {
        // A null event is ignored; otherwise the action string picks one of three branches, and
        // unknown actions have no effect. A null result object or a null or empty list is skipped.
        if (event == null)
            return;
        String action = event.getAction();
        // Each selected goods line and then each service line goes through the fragment's replace
        // methods, in list order.
        if ("reception_new_added_goods_action".equals(action)) {
            SelectGoodsOrServicesResult selectGoodsOrServicesResult = (SelectGoodsOrServicesResult) event
                    .getObject("SelectGoodsOrServicesResult");
            if (selectGoodsOrServicesResult != null) {
                if (selectGoodsOrServicesResult.goods != null
                        && selectGoodsOrServicesResult.goods.size() > 0) {
                    for (GoodsBillDetail goodsBillDetail : selectGoodsOrServicesResult.goods) {
                        fragment.replaceGoodsItem(goodsBillDetail);
                    }
                }
                if (selectGoodsOrServicesResult.services != null
                        && selectGoodsOrServicesResult.services.size() > 0) {
                    for (ServiceBillDetail serviceBillDetail : selectGoodsOrServicesResult.services) {
                        fragment.replaceService(serviceBillDetail);
                    }
                }
            }
        }else if ("add_item_action".equals(action)) {
            // Handles the same batch result as the first branch, then also looks for a single
            // GoodsBillDetail and a single ServiceBillDetail in the event and replaces each one
            // present; all three may arrive in one event.
            SelectGoodsOrServicesResult selectGoodsOrServicesResult = (SelectGoodsOrServicesResult) event
                    .getObject("SelectGoodsOrServicesResult");
            if (selectGoodsOrServicesResult != null) {
                if (selectGoodsOrServicesResult.goods != null
                        && selectGoodsOrServicesResult.goods.size() > 0) {
                    for (GoodsBillDetail goodsBillDetail : selectGoodsOrServicesResult.goods) {
                        fragment.replaceGoodsItem(goodsBillDetail);
                    }
                }
                if (selectGoodsOrServicesResult.services != null
                        && selectGoodsOrServicesResult.services.size() > 0) {
                    for (ServiceBillDetail serviceBillDetail : selectGoodsOrServicesResult.services) {
                        fragment.replaceService(serviceBillDetail);
                    }
                }
            }
            GoodsBillDetail goodsBillDetail=(GoodsBillDetail) event
                    .getObject("GoodsBillDetail");
            if (goodsBillDetail != null) {
                fragment.replaceGoodsItem(goodsBillDetail);
            }
            ServiceBillDetail serviceBillDetail=(ServiceBillDetail) event
                    .getObject("ServiceBillDetail");
            if (serviceBillDetail != null) {
                fragment.replaceService(serviceBillDetail);
            }
        }else if ("reception_add_member_item_action".equals(action)) {
            // Member items are appended with addGoods and addService rather than the replace
            // methods used by the other two actions.
            SelectGoodsOrServicesResult selectGoodsOrServicesResult = (SelectGoodsOrServicesResult) event
                    .getObject("SelectGoodsOrServicesResult");
            if (selectGoodsOrServicesResult != null) {
                if (selectGoodsOrServicesResult.goods != null
                        && selectGoodsOrServicesResult.goods.size() > 0) {
                    for (GoodsBillDetail goodsBillDetail : selectGoodsOrServicesResult.goods) {
                        fragment.addGoods(goodsBillDetail);
                    }
                }
                if (selectGoodsOrServicesResult.services != null
                        && selectGoodsOrServicesResult.services.size() > 0) {
                    for (ServiceBillDetail serviceBillDetail : selectGoodsOrServicesResult.services) {
                        fragment.addService(serviceBillDetail);
                    }
                }
            }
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
        // goBack and the confirm listener finish the screen through this field, so they depend on
        // initView having run.
        activity = this;
        updateTitle();
    }

    private Activity activity;
    private void updateTitle() {
    }

    @Override
    protected void goBack() {
        activity.finish();
    }

    /**
     * Confirming finishes the activity through the stored reference; cancelling leaves the screen
     * open.
     */
    private ConfirmDialog.ConfirmListener<Void> callback = new ConfirmDialog.ConfirmListener<Void>() {

        @Override
        public void onConfirm(Void... objects) {
            activity.finish();
        }

        @Override
        public void onCancelClick() {
        }
    };
}
