/*
 * Bind-car screen: an add-car fragment fills the content and a Confirm text in the title bar
 * submits it.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.AddCarFragment;

/**
 * Activity描述
 * 绑定车辆
 */
public class BindCarAct extends TitleWithLeftIconFragAct {
    private static final String TAG = EditCarInfoAct.class.getSimpleName();
    private Activity activity;

    private AddCarFragment fragment = new AddCarFragment();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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

    private void updateTitle() {
        // Its only step adds the Confirm button; no title text is changed here.
        addConfirmButton();
    }

    private void bindListeners() {

    }

    private void addConfirmButton() {
        // Inflated with no parent, so root layout params from the XML are ignored; the text view
        // is shown explicitly and wired to submitCar.
        LinearLayout TitleSlotView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.widget_tv_7_text, null);
        TextView textView = (TextView) TitleSlotView.findViewById(R.id.edit_text);
        textView.setText("确定");
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity only forwards the tap; submitting is left to the fragment.
                fragment.submitCar();
            }
        });
        setSlotView(TitleSlotView, 0, true);
    }

    @Override
    protected String getPageTitle() {
        return "绑定车辆";
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

}
