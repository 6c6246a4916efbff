/*
 * Hosts a dispatch-detail fragment below a title bar and uses the fragment's loaded result to set
 * the title text and the label of a right-hand action button. The fragment reports through
 * DetailCallback. A non-null result sets the car number as title and the label "改派", and a tap
 * then opens the dispatch editor with that detail. A null result falls back to the bill passed in
 * the launching intent and labels the button "派工". A receiver registered in initView and
 * unregistered in onDestroy reloads the fragment when a refresh broadcast arrives.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.DispatchDetailFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.DispatchDetailResult;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

public class DispatchDetailAct extends TitleWithLeftIconFragAct{
    /**
     * Handed to the fragment in getContentFragment; whatever it reports decides the title and the
     * button's label and click target.
     */
    public interface DetailCallback {
        void onResult(DispatchDetailResult dispatchDetail);
    }

    private DispatchDetailFragment fragment;
    private Activity activity;
    private TextView actionButton;
    /**
     * Latest result reported by the fragment; it stays null until the first report, and the click
     * handler branches on it.
     */
    private DispatchDetailResult dispatchDetail;
    /**
     * Read from the intent only inside the "96" permission check in updateTitle, so it stays null
     * for users without that entry and the null-result fallback then sets no title.
     */
    private BillDetailResult bill;
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a broadcast carrying a DispatchDetailResult extra triggers a reload, and the id
            // comes from that extra rather than from this screen's current detail.
            if(action.equals(DispatchListAct.REFRESH_ACTION)){
                DispatchDetailResult result = (DispatchDetailResult) intent.getSerializableExtra("DispatchDetailResult");
                if(result!=null){
                    getFragment().loadDispatchDetail(result.dispatchBillId);
                }
            }
        }
    };

    private void addActionButton() {
        LinearLayout rightAction = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_action_right_text, null);
        actionButton = (TextView) rightAction.findViewById(R.id.title_action_name);
        // The label starts empty and is filled by the callback once the fragment reports, so the
        // button shows no text before the first load.
        actionButton.setText("");
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing dispatch is edited directly; otherwise a new BillResult is built
                // from the intent bill, and if there is no bill the tap does nothing.
                if(getDispatchDetail()!=null){
                    ActivityNavigator.openEditDispatch(getActivity(), null, getDispatchDetail());
                }else {
                    BillResult dispatchBillTmp = new BillResult();
                    if (getBill()!=null){
                        dispatchBillTmp.billId = getBill().billId;
                        // Dispatching needs at least one service item, so a missing or empty
                        // service list shows a toast instead of opening the editor.
                        if (getBill().dispatchInfo != null && getBill().dispatchInfo.billServices != null && getBill().dispatchInfo.billServices.size() > 0) {
                            dispatchBillTmp.billServices = getBill().dispatchInfo.billServices;
                            ActivityNavigator.openEditDispatch(getActivity(), dispatchBillTmp, null);
                        } else {
                            ToastUtils.showSampleToast(getActivity(),"当前车单无服务项目，无需派工");
                        }
                    }
                }
            }
        });
        setSlotView(rightAction, 0, true);
    }
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DispatchListAct.REFRESH_ACTION);
        this.registerReceiver(refreshReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch swallows it.
     */
    private void unregisterRefreshReceiver() {
        try {
            if (refreshReceiver != null) {
                this.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
        }
    }
    private void updateTitle() {
        // The button needs the "96" entry. With a bill in the intent it also needs that bill's
        // state value to be "0"; with no bill it is always added.
        if (LocalStore.getAclSet().contains("96")) {
            bill = (BillDetailResult) getIntent().getSerializableExtra("BillDetailResult");
            if (bill != null) {
                if ("0".equals(bill.stateOption.value)) {
                    addActionButton();
                }
            }else {
                addActionButton();
            }
        }
    }

    @Override
    protected Fragment getContentFragment() {
        // The new fragment is kept in the field so the refresh receiver can reach it through
        // getFragment.
        fragment = new DispatchDetailFragment(new DetailCallback() {
            @Override
            public void onResult(DispatchDetailResult result) {
                // Stored before branching, so a click after a null result takes the bill path.
                dispatchDetail = result;
                if(result!=null){
                    if(result.bill!=null&&result.bill.car!=null){
                        setTitleText(result.bill.car.carNumber);
                    }
                    // Null when the button was never added because the permission check failed.
                    if(getActionButton()!=null){
                        getActionButton().setText("改派");
                    }
                }
                else {
                    // With no dispatch detail, the title falls back to the car number of the bill
                    // from the intent.
                    if(getBill()!=null&&getBill().car!=null){
                        setTitleText(getBill().car.carNumber);
                    }
                    if(getActionButton()!=null){
                        getActionButton().setText("派工");
                    }
                }
            }
        });
       return fragment;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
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
        this.activity = this;
        registerRefreshReceiver();
        updateTitle();
    }
    @Override
    protected String getTitleText() {
        // Starts empty; the callback sets the real title once data arrives.
        return "";
    }
    @Override
    protected void goBack() {
        super.goBack();
    }

    private DispatchDetailFragment getFragment() {
        return fragment;
    }

    private BillDetailResult getBill() {
        return bill;
    }

    private DispatchDetailResult getDispatchDetail() {
        return dispatchDetail;
    }

    private Activity getActivity() {
        return activity;
    }

    private TextView getActionButton() {
        return actionButton;
    }

}
