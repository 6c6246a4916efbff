/*
 * Hosts AddPayTypeFragment under a fixed heading and adds a title-bar save control that calls the
 * fragment's submit.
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
import com.jalvonex.supercarstore.fragment.AddPayTypeFragment;

public class AddCustomPayTypeAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private AddPayTypeFragment fragment = new AddPayTypeFragment();
    private String title = "新增结账方式";

    /**
     * The listener is on the TextView and is not throttled, so each tap calls submit again.
     */
    private void addSaveButton() {
        LinearLayout llSave = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_text_save, null);
        TextView tv = (TextView) llSave.findViewById(R.id.tv_title_text);
        tv.setText("保存");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.submit();
            }
        });
        setSlotView(llSave, 0, true);
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleName() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        // The save control is added after super.initView, and activity is assigned just before it.
        addSaveButton();
    }
}
