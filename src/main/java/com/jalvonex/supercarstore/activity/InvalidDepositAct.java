/*
 * Screen for voiding a deposit: a save button in the title bar calls cancelDeposit on the
 * deposit-cancel fragment, which is re-initialised on every resume.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.DepositCancelFragment;

/**
 * 作废定金
 */
public class InvalidDepositAct extends TitleWithLeftIconFragAct {
    private static String title = "作废";
    private DepositCancelFragment contentFragment;

    /**
     * Makes a new fragment on each call and keeps the latest one in the field. onResume and the
     * save button use that field, so this method must have run before the first onResume.
     */
    @Override
    protected Fragment getContentFragment() {
        contentFragment = new DepositCancelFragment();
        return contentFragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, including a return from another screen.
        contentFragment.init();
    }

    @Override
    protected void initView() {
        super.initView();
        updateTitle();
    }

    private void updateTitle() {
        addSaveButton();
    }

    private void addSaveButton() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.button_with_title, null);
        TextView tv = (TextView) view.findViewById(R.id.button_text);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentFragment.cancelDeposit();
            }
        });
        tv.setText("保存");
        setSlotView(view, 0, true);
    }
}
