/*
 * Hosts the form for changing a member card's items under the title "变更项目". A "保存" title button
 * calls the fragment's validateAndSubmit. A payment type chosen on another screen returns under
 * request code 1111 and is forwarded with setPayType. The activity holds no form state of its own.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MemberCardChangeFragment;
import com.jalvonex.supercarstore.model.PayTypeInfo;

/** 变更项目 */

public class MemberChangeCardItemAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    /**
     * Static, so every instance shares it; getTitleText returns it.
     */
    private static String title = "变更项目";
    /**
     * Owns the item list and the pay type. The save button and onActivityResult only hand work to
     * it.
     */
    private MemberCardChangeFragment contentFragment = new MemberCardChangeFragment();

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        // The save button goes into title slot 0 through setSlotView.
        createSaveButton();
    }

    // //////////////////////////////////////////////////////////////////////
    // 普通View
    // //////////////////////////////////////////////////////////////////////

    private void createSaveButton() {
        LinearLayout addLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.text_menu_button_layout, null);
        TextView addText = (TextView) addLayout.findViewById(R.id.menu_text);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and submission both happen in the fragment, so this click handler has
                // no checks of its own.
                contentFragment.validateAndSubmit();
            }
        });
        addText.setText("保存");
        setSlotView(addLayout, 0, true);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // Request code 1111 must return an intent with a serializable "PayTypeInfo". If the
            // intent or the extra is missing, the fragment's pay type is left unchanged.
            case 1111: {
                if (data == null) {
                    return;
                }

                PayTypeInfo payTypeInfo = (PayTypeInfo) data.getSerializableExtra("PayTypeInfo");

                if (payTypeInfo != null) {
                    contentFragment.setPayType(payTypeInfo);
                }
                break;
            }
        }
    }

}
