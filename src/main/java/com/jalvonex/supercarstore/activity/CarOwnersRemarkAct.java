/*
 * Lets the user type a car owner's remark in RemarkFragment and delivers it through the default
 * EventBus rather than an activity result. Both the confirm button and goBack post an EventMessage
 * with action "add_car_owner_remark", carrying the typed text under "content", then finish. The
 * text is therefore sent whether the user confirms or goes back through goBack.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RemarkFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;

public class CarOwnersRemarkAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private RemarkFragment remarkFragment = new RemarkFragment();
    private static String title = "车主嘱咐";

    @Override
    protected Fragment getContentFragment() {
        return remarkFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    private void updateTitle() {
        addConfirmButton();
    }

    private void addConfirmButton() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.button_view, null);
        TextView text_button = (TextView) layout.findViewById(R.id.text_button);
        text_button.setText("确定");
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = remarkFragment.getInputText();
                EventMessage event = new EventMessage();
                event.setAction("add_car_owner_remark");
                event.putObject("content", content);
                // The post happens before finish, so subscribers receive the text while this
                // screen is still open; empty input is posted too.
                EventBus.getDefault().post(event);
                // Only the confirm path hides the keyboard before finishing.
                remarkFragment.hideKeyboard();
                activity.finish();
            }
        });
        setSlotView(layout, 0, true);
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void goBack() {
        // Posts the same event as the confirm button, so leaving through goBack still delivers the
        // current text, even when it is empty.
        String content = remarkFragment.getInputText();
        EventMessage event = new EventMessage();
        event.setAction("add_car_owner_remark");
        event.putObject("content", content);
        EventBus.getDefault().post(event);
        activity.finish();
    }

}
