/*
 * Shows a MemberCardInvalidFragment for voiding a card, titled 卡作废. The 保存 button in the title bar
 * runs the fragment's validateAndConfirm. A payment type picked in a screen started with request
 * code 1111 comes back through onActivityResult and is set on the fragment.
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
import com.jalvonex.supercarstore.fragment.MemberCardInvalidFragment;
import com.jalvonex.supercarstore.model.PayTypeInfo;

/**
 * 卡作废
 *
 */
public class MemberInvalidAct extends TitleWithLeftIconFragAct {

    private Activity activity;
    /**
     * Returned by getDefaultTitle as the screen title.
     */
    private String title = "卡作废";
    private MemberCardInvalidFragment invalidFragment = new MemberCardInvalidFragment();

    private void addSaveButton() {
        LinearLayout btn = (LinearLayout) LayoutInflater.from(
                MemberInvalidAct.this).inflate(
                R.layout.even_title_add_text, null);
        TextView label = (TextView) btn.findViewById(R.id.tv_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                invalidFragment.validateAndConfirm();
            }
        });
        label.setText("保存");
        this.setSlotView(btn, 0, true);
    }


    @Override
    protected Fragment getContentFragment() {
        return invalidFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored before the request code is even checked.
        if (Activity.RESULT_OK != resultCode){
            return;
        }
        if(requestCode == 1111){
            if(data==null){
                return;
            }
            PayTypeInfo payType = (PayTypeInfo) data.getSerializableExtra("PayTypeInfo");
            // A null PayTypeInfo is skipped, so whatever payment type the fragment already holds
            // stays in place.
            if (payType != null) {
                invalidFragment.setPayType(payType);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        // Adding the save button is the only extra setup this screen does after the parent's
        // initView.
        addSaveButton();
    }
}
