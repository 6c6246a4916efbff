/*
 * Hosts a plate-capture screen and a VIN-capture screen as embedded child activities in one
 * container, and switches between them with two tabs. Each switch clears the container, starts the
 * chosen child through the LocalActivityManager, embeds that child's window decor view and
 * highlights the matching tab. Each switch also broadcasts a bottom-margin event on the EventBus
 * 600 ms later. The activity is on the bus between onCreate and onDestroy, and it closes when any
 * sender posts the finish action. Plate capture is shown first.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.etop.plate.EtopPlateCaptureAct;
import com.jalvonex.supercarstore.etop.vin.EtopVinCaptureAct;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class ScanIndexAct2 extends BaseActivityGroup implements View.OnClickListener {

    private Activity activity;
    private static final String TAG = ScanIndexAct2.class.getSimpleName();

    private TextView vinTab, plateTab;
    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout container;
    private View vinView, plateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the layout is already installed when the
        // base class's onCreate runs.
        setContentView(R.layout.et_scan_index_layout2);
        super.onCreate(savedInstanceState);

        activity = this;

        // Registration is paired with the unregister in onDestroy; without that, the bus would
        // keep a reference to the destroyed activity.
        EventBus.getDefault().register(this);

        initViews();
        setListeners();
        showDefaultTab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        if ("finish_action".equals(action)) {
            activity.finish();
        }
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.left_ll);

        titleView = (TextView) findViewById(R.id.title_tv);
        container = (LinearLayout) findViewById(R.id.container_2);

        plateTab = (TextView) findViewById(R.id.plate_tab);
        vinTab = (TextView) findViewById(R.id.vin_tab);
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        plateTab.setOnClickListener(this);
        vinTab.setOnClickListener(this);
    }

    public void showDefaultTab() {
        showPlateCapture();
    }

    private void showPlateCapture() {
        // Clearing first keeps at most one child view in the container; otherwise each tab click
        // would stack another decor view.
        container.removeAllViews();
        Intent plateIntent = new Intent(activity, EtopPlateCaptureAct.class);
        // Only the plate child gets showInput=true; the VIN intent carries no extras.
        plateIntent.putExtra("showInput", true);
        // With CLEAR_TOP, LocalActivityManager finishes any running child under the same id
        // ("PlateCapture") and starts a new one, so every click re-creates the capture screen.
        plateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LocalActivityManager loVActivityManager = getLocalActivityManager();
        Window loSubActivity = loVActivityManager.startActivity("PlateCapture", plateIntent);
        plateView = loSubActivity.getDecorView();
        container.addView(plateView);
        updateTabs(0);

        sendBottomMarginEvent();
    }

    /**
     * Index 0 highlights the plate tab and clears the VIN tab, 1 does the reverse, and any other
     * value leaves both backgrounds unchanged.
     */
    private void updateTabs(int index) {
        if (index == 0) {
            plateTab.setBackgroundResource(R.drawable.detail_title_black_selected);
            vinTab.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        } else if (1 == index) {
            plateTab.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            vinTab.setBackgroundResource(R.drawable.detail_title_black_selected);
        }
    }

    private void showVinCapture() {
        container.removeAllViews();
        Intent vinIntent = new Intent(activity, EtopVinCaptureAct.class);
        vinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LocalActivityManager loVActivityManager = getLocalActivityManager();
        Window loSubActivity = loVActivityManager.startActivity("VinCapture", vinIntent);
        vinView = loSubActivity.getDecorView();
        container.addView(vinView);
        updateTabs(1);

        sendBottomMarginEvent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                finish();
                break;
            case R.id.plate_tab:
                showPlateCapture();
                break;
            case R.id.vin_tab:
                showVinCapture();
                break;
            default:
                break;
        }
    }

    /**
     * After 600 ms, posts an "action_change_bottom" event with marginBottom=65 to all subscribers.
     * The Handler is bound to the calling thread's looper, which is the main thread here. Earlier
     * posts are not cancelled, so two quick tab clicks send two events.
     */
    private void sendBottomMarginEvent() {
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

}
