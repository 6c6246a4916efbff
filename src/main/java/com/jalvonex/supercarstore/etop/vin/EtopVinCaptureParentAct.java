/*
 * Shows a back button and embeds EtopPlateVinCaptureAct as a child activity whose window view
 * fills the content layout. onCreate sets the layout, finds the two views and wires the back
 * click. It then calls initActivity. initActivity reads the "isFromNormalReception" flag from the
 * launching intent and forwards it to the child. After a delay, it posts an "action_change_bottom"
 * EventBus message with margin 0, which the child's subscriber applies to its fragment.
 */
package com.jalvonex.supercarstore.etop.vin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.BaseActivityGroup;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;

public class EtopVinCaptureParentAct extends BaseActivityGroup implements OnClickListener {
    private static final String TAG = EtopVinCaptureParentAct.class.getSimpleName();
    private Activity activity;
    private LinearLayout contentLayout;
    private LinearLayout backLayout;
    private boolean fromNormalReception;

    private void findViews() {
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
    }

    private void addActivityView() {
        // Clears earlier content so a repeated call does not stack a second decor view under the
        // first.
        contentLayout.removeAllViews();
        Intent intent = new Intent(activity, EtopPlateVinCaptureAct.class);
        intent.putExtra("isFromNormalReception", fromNormalReception);
        // Starts the child through the LocalActivityManager under the id "EtopVinCaptureAct" and
        // takes its window, so the child runs inside this group instead of as a separate screen.
        Window window = getLocalActivityManager().startActivity("EtopVinCaptureAct",
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View decorView = window.getDecorView();
        contentLayout.addView(decorView);
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
    }

    public void initActivity() {
        Intent intent = activity.getIntent();
        // Defaults to false when the launching intent has no such extra.
        fromNormalReception = intent.getBooleanExtra("isFromNormalReception", false);
        addActivityView();

        // Posted 600 ms later instead of at once: EventBus delivers a non-sticky post only to
        // subscribers that are already registered, and the child registers during its own
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventMessage message = new EventMessage();
                message.setAction("action_change_bottom");
                message.putObject("marginBottom", 0);
                EventBus.getDefault().post(message);
            }
        }, 600);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // Finishing the group also ends the embedded child activity's display, since its
                // view lives in this layout.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        setContentView(R.layout.layout_single_content);
        super.onCreate(arg0);
        activity = this;
        findViews();
        bindListeners();
        initActivity();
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
