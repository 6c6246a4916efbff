/*
 * Shows a RemindingCloseFragment under the title "关闭提醒" and adds a "保存" text button to the title
 * bar. The button asks the fragment to submit the close. The fragment is created in the
 * constructor, and the button is added when the base class builds its view.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RemindingCloseFragment;

/**
 * 关闭提醒
 */
public class ReminderCloseAct extends TitleWithLeftIconFragAct {
    private static String title = "关闭提醒";
    private RemindingCloseFragment reminderFragment;

    public ReminderCloseAct() {
        super();
        // A single fragment instance serves both getContentFragment and the save button, so the
        // button always acts on the displayed fragment.
        reminderFragment = new RemindingCloseFragment();
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return reminderFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        updateTitle();
    }

    private void updateTitle() {
        addSaveButton();
    }

    private void addSaveButton() {
        // Reuses the item_load_more_text layout with its text replaced by "保存". A tap calls
        // submitClose on the fragment.
        LinearLayout acceptLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_load_more_text, null);
        TextView buttonText = (TextView) acceptLayout.findViewById(R.id.tv_content);
        buttonText.setText("保存");
        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reminderFragment.submitClose();
            }
        });
        setSlotView(acceptLayout, 0, true);
    }
}
