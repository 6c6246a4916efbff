/*
 * Shows the recognition record list fragment under a title bar, with a text button in slot 0 that
 * opens the screen for all camera recognition records.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RecordListFragment;

/**
 * 摘要：识别记录
 */
public class CameraDiscernRecordAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private RecordListFragment recordFragment = new RecordListFragment();

    @Override
    protected String getPageTitle() {
        return "摄像识别记录";
    }

    @Override
    protected Fragment getContentFragment() {
        return recordFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        addViewAllButton();
    }

    private void addViewAllButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout rightView = (LinearLayout) inflater.inflate(R.layout.view_text_button, null);
        TextView viewText = (TextView) rightView.findViewById(R.id.view_text);
        viewText.setText("查看全部");
        viewText.setVisibility(View.VISIBLE);
        // The click listener is on the whole inflated layout, not only its text view, so the full
        // button area responds.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openAllCameraDiscernRecord(activity);
            }
        });
        setSlotView(rightView, 0, true);
    }
}
