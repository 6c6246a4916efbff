/*
 * Collects a reverse-settlement reason in a fragment and returns it to the caller through a
 * confirm button in the title bar.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ReverseSettlementReasonFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;

public class InputReverseSettlementReasonAct extends TitleWithLeftIconFragAct {
    private static String title = "反结算";
    private Activity activity;
    /**
     * Created with the activity and returned by every getContentFragment call, so the button reads
     * the same fragment instance that was handed out.
     */
    private ReverseSettlementReasonFragment contentFragment = new ReverseSettlementReasonFragment();

    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        addConfirmButton();
    }

    /**
     * The button acts only when the fragment holds a non-empty reason; an empty one leaves the
     * screen open and sends nothing. On confirm it first posts a "refresh_reception_state" event
     * on the default EventBus, then hands the reason back as the "reason" extra with RESULT_OK and
     * finishes.
     */
    private void addConfirmButton() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.button_with_title, null);
        TextView tv = (TextView) view.findViewById(R.id.button_text);
        tv.setText("确定");
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentFragment != null) {
                    String reason = contentFragment.getReason();
                    if (!TextUtils.isEmpty(reason)) {
                        EventMessage message = new EventMessage();
                        message.setAction("refresh_reception_state");
                        EventBus.getDefault().post(message);
                        Intent intent = new Intent();
                        intent.putExtra("reason", reason);
                        activity.setResult(activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }
        });
        setSlotView(view, 0, true);
    }

}
