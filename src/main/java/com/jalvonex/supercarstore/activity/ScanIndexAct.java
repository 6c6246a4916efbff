/*
 * An activity group with a plate tab and a VIN tab. Each tab starts its capture activity through
 * the local activity manager and places that window's decor view in contentContainer, replacing
 * whatever was shown. onCreate selects the plate tab by default. About 600 ms after every tab
 * switch, an EventBus message "action_change_bottom" carrying "marginBottom" is posted. The back
 * row finishes the activity.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.etop.plate.EtopPlateCaptureAct;
import com.jalvonex.supercarstore.etop.vin.EtopVinCaptureAct;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;

public class ScanIndexAct extends BaseActivityGroup implements View.OnClickListener {
    private static final String TAG = ScanIndexAct.class.getSimpleName();

    private LinearLayout backLayout;
    private TextView titleView;

    private LinearLayout contentContainer;

    private Activity activity;

    private LinearLayout plateTab;
    private LinearLayout vinTab;

    private View plateView;
    private View vinView;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class already has the content view
        // when its onCreate runs.
        setContentView(R.layout.m_scan_index_act);
        super.onCreate(savedInstanceState);
        activity = this;
        bindViews();
        setupClickListeners();
        selectDefaultTab();
    }

    private void sendBottomMarginChange() {
        // Posted through a main-looper Handler with a 600 ms delay. Each tab switch posts its own
        // message.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                EventMessage eventMessage = new EventMessage();
                eventMessage.setAction("action_change_bottom");
                eventMessage.putObject("marginBottom", 65);
                EventBus.getDefault().post(eventMessage);
            }
        }, 600);
    }


    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        titleView = (TextView) findViewById(R.id.title);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        plateTab = (LinearLayout) findViewById(R.id.plate_tab);
        vinTab = (LinearLayout) findViewById(R.id.vin_tab);
    }

    private void showPlateTab() {
        // Clearing first keeps exactly one tab's view in the container.
        contentContainer.removeAllViews();
        Intent intent = new Intent(activity, EtopPlateCaptureAct.class);
        // Only the plate capture receives "showInput" set to true; the VIN intent carries no
        // extra.
        intent.putExtra("showInput", true);
        // "PlateCapture" names this embedded activity in the group's local activity manager. Only
        // its decor view is added to this layout.
        plateView = getLocalActivityManager().startActivity(
                "PlateCapture",
                intent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        contentContainer.addView(plateView);
        // The selected states mirror which capture view is showing, so the tab styling follows the
        // content.
        plateTab.setSelected(true);
        vinTab.setSelected(false);
        sendBottomMarginChange();
    }

    private void showVinTab() {
        contentContainer.removeAllViews();
        Intent intent = new Intent(activity, EtopVinCaptureAct.class);
        vinView = getLocalActivityManager().startActivity(
                "VinCapture",
                intent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        contentContainer.addView(vinView);
        plateTab.setSelected(false);
        vinTab.setSelected(true);
        sendBottomMarginChange();
    }

    private void setupClickListeners() {
        backLayout.setOnClickListener(this);
        plateTab.setOnClickListener(this);
        vinTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                this.finish();
                break;
            case R.id.plate_tab:
                showPlateTab();
                break;
            case R.id.vin_tab:
                showVinTab();
                break;
            default:
                break;
        }
    }

    /**
     * Called from onCreate, so the plate tab is always the first one shown.
     */
    public void selectDefaultTab() {
        showPlateTab();
    }
}
