/*
 * Hosts ReceptionSettingFragment for editing commonly used car numbers and adds a save button to
 * the title bar that asks the fragment to save its settings.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ReceptionSettingFragment;

public class CarNumberSettingAct extends TitleWithLeftIconFragAct {
    private ReceptionSettingFragment settingFragment = new ReceptionSettingFragment();
    private static String title = "常用车牌设置";

    @Override
    protected Fragment getContentFragment() {
        return settingFragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Inflates with this as the context, since the class keeps no separate activity field.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.button_view, null);
        TextView text_button = (TextView) layout.findViewById(R.id.text_button);
        text_button.setText("保存");
        // The listener is on the whole inflated layout, so a tap anywhere in the button area
        // triggers the save.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != settingFragment) {
                    settingFragment.saveSetting();
                }
            }
        });
        setSlotView(layout, 0, true);
    }

}
