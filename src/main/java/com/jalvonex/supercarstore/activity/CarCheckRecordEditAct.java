/*
 * Hosts CarCheckFragment for recording a car check and puts a save button in the title bar that
 * tells the fragment to submit. The activity stays registered with the default EventBus from
 * onCreate to onDestroy. While registered, it reloads the fragment whenever an EventMessage with
 * action "refresh_car_check_item_action" arrives. It forwards every activity result straight to
 * the fragment, and going back simply finishes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CarCheckFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class CarCheckRecordEditAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    /**
     * Read by CarCheckRecordDeatilAct to recognise results coming back from this screen.
     */
    public static int requestCode = 1111;
    private CarCheckFragment editFragment = new CarCheckFragment();
    private LinearLayout buttonLayout;
    private TextView saveButton;

    @Override
    protected Fragment getContentFragment() {
        return editFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its code, goes to the fragment untouched; the activity handles
        // none itself.
        editFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without that pairing the bus would keep
        // delivering events to a finished activity.
        EventBus.getDefault().register(this);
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
        if ("refresh_car_check_item_action".equals(event.getAction())) {
            editFragment.init();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        updateTitle();
    }

    @Override
    protected void goBack() {
        finish();
    }

    private void findViews() {
        buttonLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.button_view, null);
        saveButton = (TextView) buttonLayout.findViewById(R.id.text_button);
    }

    private void updateTitle() {
        // The listener sits on the whole inflated layout, not just the text view, so a tap
        // anywhere in the button area submits.
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editFragment.submitRecord();
            }
        });
        saveButton.setText("保存");
        setSlotView(buttonLayout, 0, true);
        // The fragment receives the same layout instance that is shown in the title bar.
        editFragment.setLayout(buttonLayout);
    }

    @Override
    protected String getPageTitle() {
        return "检车";
    }

}
