/*
 * Shows the dispatch bill list fragment under the fixed title "施工单", with an optional "派工" button
 * that opens the list of undispatched bills. REFRESH_ACTION is the broadcast action shared with
 * DispatchDetailAct. Receiving it here re-runs init on the list fragment. The receiver is
 * registered from updateTitle during initView and unregistered in onDestroy.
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
import com.jalvonex.supercarstore.fragment.DispatchBillListFragment;

import permission.LocalStore;

public class DispatchListAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
    private static final String TAG = DispatchListAct.class.getSimpleName();
    private DispatchBillListFragment listFragment = new DispatchBillListFragment();
    private Activity activity;
    private TextView actionButton;
    /**
     * Public so DispatchDetailAct can build its filter from the same string; any sender of the
     * refresh broadcast must use this value for both screens to react.
     */
    public static  String REFRESH_ACTION = "dispatch_refresh_data";
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Unlike the detail screen, no extra is needed: every refresh broadcast reinitialises
            // the whole list.
            if(action.equals(REFRESH_ACTION)){
                getListFragment().init();
            }
        }
    };
    private static String TITLE = "施工单";

    private void addActionButton() {
        LinearLayout rightAction = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_action_right_text, null);
        actionButton = (TextView) rightAction.findViewById(R.id.title_action_name);
        actionButton.setText("派工");
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openListUndispatchedBills(getActivity());
            }
        });
        setSlotView(rightAction, 0, true);
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_ACTION);
        this.registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        try {
            if (refreshReceiver != null) {
                this.unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
        }
    }

    private void updateTitle() {
        // Registration sits here, so it runs once per initView together with the button setup.
        registerRefreshReceiver();
        // The "派工" button is added only when the permission set contains "95".
        if (LocalStore.getAclSet().contains("95")) {
            addActionButton();
        }
        updateRightIcon("DISPATCH_BILL");
    }

    @Override
    protected Fragment getContentFragment() {

        return listFragment;
    }

    @Override
    protected String getTitleText() {
        return TITLE;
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
        updateTitle();
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    private DispatchBillListFragment getListFragment() {
        return listFragment;
    }

    private Activity getActivity() {
        return activity;
    }

    @Override
    public void onClick(View v) {
    }
}
