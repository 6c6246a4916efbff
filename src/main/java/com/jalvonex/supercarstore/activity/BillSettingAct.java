/*
 * Order-settings screen: a settings fragment fills the content and a Save text in the title bar
 * tells it to save. Activity results are forwarded to that fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BillSettingFragment;

public class BillSettingAct extends TitleWithLeftIconFragAct {

    private String title = "工单设置";

    private BillSettingFragment fragment = new BillSettingFragment();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes straight to the fragment, whatever its request code, instead of through
        // the superclass.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        super.initView();

        addSaveButton();
    }

    private void addSaveButton() {
        // The edit_text view of widget_tv_7_text becomes the Save button; it is made visible
        // explicitly before the layout is passed to setSlotView.
        LinearLayout TitleSlotView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.widget_tv_7_text, null);
        TextView textView = (TextView) TitleSlotView.findViewById(R.id.edit_text);
        textView.setText("保存");
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.saveSettings();
            }
        });
        setSlotView(TitleSlotView, 0, true);
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

}
