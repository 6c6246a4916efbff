/*
 * Hosts a ReturnDepositFragment for a refund screen with a save slot in the title bar. The
 * fragment is created in getContentFragment, reloaded with init() on every onResume, and given the
 * chosen PayTypeInfo from the result of request 1111. Tapping the save slot calls its
 * submitReturn. Because onResume and the save button both use the fragment, they depend on
 * getContentFragment having run first.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ReturnDepositFragment;
import com.jalvonex.supercarstore.model.PayTypeInfo;

public class RefundDepositAct extends TitleWithLeftIconFragAct {
    private static String title = "退款";
    private Activity activity;
    private ReturnDepositFragment depositFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Fragment getContentFragment() {
        depositFragment = new ReturnDepositFragment();
        return depositFragment;
    }

    @Override
    protected String getActivityTitle() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1111 is handled; an unsuccessful result, a missing intent or a missing
        // PayTypeInfo extra leaves the pay type as it was.
        if (requestCode == 1111) {
            if (RESULT_OK != resultCode) {
                return;
            }
            if (data == null) {
                return;
            }
            PayTypeInfo payTypeInfo = (PayTypeInfo) data.getSerializableExtra("PayTypeInfo");
            if (payTypeInfo != null) {
                depositFragment.setPayType(payTypeInfo);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from any other screen, including the
        // pay-type picker, reloads the fragment.
        depositFragment.init();
    }

    private void updateTitle() {
        addSaveButton();
    }

    private void addSaveButton() {
        // The slot reuses the reception-created layout, and its car-number text view serves as the
        // save label.
        LinearLayout keySlot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_reception_created, null);
        TextView keyName = (TextView) keySlot.findViewById(R.id.tv_task_car_number);
        keySlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                depositFragment.submitReturn();
            }
        });
        keyName.setText("保存");
        setSlotView(keySlot, 0, true);
    }
}
