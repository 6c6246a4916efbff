/*
 * Hosts the number-capture screen inside an activity group: it loads a layout with a back button
 * and a content area, starts EtopPlateCarNumberCaptureAct through the local activity manager and
 * embeds that window's decor view in the area. The isFromNormalReception extra is read from its
 * own intent and passed on unchanged. About 600 ms after setup it posts an action_change_bottom
 * event with a 0 dp margin on the default bus, which the embedded screen's subscriber applies to
 * its fragment.
 */
package com.jalvonex.supercarstore.etop.plate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.BaseActivityGroup;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;

public class EtopPlateCaptureParentAct extends BaseActivityGroup implements View.OnClickListener {
    private Activity activity;
    private final static String TAG = EtopPlateCaptureParentAct.class.getSimpleName();

    private LinearLayout backButton;
    private LinearLayout contentLayout;
    private boolean isFromNormalReception;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.etop_plate_capture_parent_act);
        super.onCreate(savedInstanceState);
        activity = this;
        bindViews();
        setClickListeners();
        initData();
    }

    private void bindViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
    }

    public void initData() {
        // A missing extra defaults to false.
        isFromNormalReception = activity.getIntent().getBooleanExtra("isFromNormalReception", false);
        showPlateCapture();
        // 延迟通知子页面底部边距
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setAction("action_change_bottom");
                eventMessage.putObject("marginBottom", 0);
                EventBus.getDefault().post(eventMessage);
            }
        }, 600);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // finish() closes this host activity.
                finish();
                break;
        }
    }

    private void showPlateCapture() {
        // Clearing first keeps a single embedded screen in the content area.
        contentLayout.removeAllViews();
        Intent intent = new Intent(activity, EtopPlateCarNumberCaptureAct.class);
        intent.putExtra("isFromNormalReception", isFromNormalReception);
        // Reusing the id PlateCapture with FLAG_ACTIVITY_CLEAR_TOP makes the local activity
        // manager finish any earlier embedded instance under that id and start a fresh one.
        contentLayout.addView(getLocalActivityManager().startActivity("PlateCapture", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
