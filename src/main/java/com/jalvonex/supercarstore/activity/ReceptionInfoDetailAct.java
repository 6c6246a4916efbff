/*
 * Shows a bill's detail through a BillDetailFragment and builds the title bar from the data that
 * fragment loads. The fragment reports through the fragmentListener callback: the result is kept
 * in billDetail, the car number and state description go into a custom title view, and an edit
 * button is added only for state value "0" when the local ACL set holds "4". The edit button opens
 * the edit screen with the stored billDetail. A reception_info_detail_action event reloads the
 * fragment and sets needRefresh, which goBack turns into RESULT_OK for the calling screen.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BillDetailFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.LockInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Set;

import permission.LocalStore;

public class ReceptionInfoDetailAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private BillDetailFragment detailFragment;

    private BillDetailResult billDetail;
    private LinearLayout infoLayout;

    /**
     * Set when a reload event arrives and never cleared, so any later back navigation reports
     * RESULT_OK.
     */
    private boolean needRefresh;

    /**
     * The first call inflates center_title_add_text2 and installs it; later calls reuse infoLayout
     * and only update its two text views, so repeated loads do not add more title views.
     */
    private void showInfoRow(String carNumber, String stateOption) {
        if (null != infoLayout) {
            TextView titleView = (TextView) infoLayout.findViewById(R.id.tv);
            TextView descView = (TextView) infoLayout.findViewById(R.id.tv1);
            titleView.setText(carNumber + "");
            descView.setText(stateOption);
        } else {
            infoLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.center_title_add_text2, null);
            TextView titleView = (TextView) infoLayout.findViewById(R.id.tv);
            TextView descView = (TextView) infoLayout.findViewById(R.id.tv1);
            titleView.setText(carNumber + "");
            descView.setText(stateOption);

            setFragmentView(infoLayout);
            // The plain title text is cleared once the custom view with the car number is
            // installed.
            setTitleText("");
        }
    }

    private void addEditButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout outView = (LinearLayout) inflater.inflate(R.layout.even_title_add_text, null);
        TextView button = (TextView) outView.findViewById(R.id.tv);
        button.setText("编辑");
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openReceptionEditInfo(activity, billDetail);
            }
        });
        setSlotView(outView, 0, true);
    }

    private void updateTitle() {
        setTitleText("");
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    @Override
    protected Fragment getContentFragment() {
        // fragmentListener is a field initializer, so it is already set when this passes it into
        // the fragment.
        detailFragment = new BillDetailFragment(fragmentListener);
        return detailFragment;
    }

    /**
     * Receives each loaded bill from the fragment; billDetail must be set here before the edit
     * button can use it.
     */
    private ReceptionRecordDetailAct2.BillDetailCallback fragmentListener = new ReceptionRecordDetailAct2.BillDetailCallback() {
        @Override
        public void onBillDetailLoaded(BillDetailResult result, LockInfo lockInfo) {
            billDetail = result;

            CarInfo carInfo = billDetail.car;
            // The title row is only shown when the car has a non-empty number.
            if (null != carInfo && !TextUtils.isEmpty(carInfo.carNumber)) {
                showInfoRow(carInfo.carNumber, billDetail.stateOption.desc);
            }

            Set<String> aclSet = LocalStore.getAclSet();
            // The edit button needs both conditions: state value "0" and "4" present in the set
            // returned by LocalStore.getAclSet.
            if ("0".equals(billDetail.stateOption.value)
                    && aclSet.contains("4")) {
                addEditButton();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (null == event) {
            return;
        }

        String action = event.getAction();

        if ("reception_info_detail_action".equals(action)) {
            // The flag is set before reloading, so the caller is told to refresh even if the user
            // leaves while the reload is still running.
            needRefresh = true;
            detailFragment.init();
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
        activity = this;

        findViews();
        bindListeners();
        updateTitle();
    }

    private void findViews() {
    }

    /**
     * Replaces the title-bar back action: RESULT_OK is set only after a reload event; otherwise
     * the screen finishes without setting a result.
     */
    @Override
    protected void goBack() {
        if (needRefresh) {
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }

    private void bindListeners() {

    }
}
