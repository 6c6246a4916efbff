/*
 * Screen that shows a voice-setting fragment under a fixed title and adds a save button to the
 * title bar. getContentFragment builds a new VoiceSettingFragment and keeps it in a field.
 * initView then inflates the button, and its click calls saveSettings on that same stored
 * fragment.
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
import com.jalvonex.supercarstore.fragment.VoiceSettingFragment;

/**
 * <p/>
 * 声音设置
 */
public class VoiceSettingAct extends TitleWithLeftIconFragAct{
    /**
     * Assigned in initView, and goBack calls finish through it, so goBack depends on initView
     * having already run.
     */
    private Activity activity;
    protected LinearLayout rootLayout;
    private VoiceSettingFragment settingFragment;
    protected TextView saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    protected String getTitleText() {
        return "声音设置";
    }


    @Override
    protected Fragment getContentFragment() {
        // Kept in settingFragment so the save button's click handler reaches the same instance
        // that is on screen.
        settingFragment = new VoiceSettingFragment();
        return settingFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        // The parent's initView runs first, then the title button is added on top of whatever it
        // set up.
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        activity.finish();
    }

    private void findViews() {

    }

    private void bindListeners() {

    }

    private void updateTitle() {
        addSaveButton();
    }

    private void addSaveButton() {
        // Inflated with no parent and then handed to setSlotView; the label is set in code rather
        // than read from the layout.
        rootLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.title_button_layout, null);
        saveButton=(TextView)rootLayout.findViewById(R.id.btnTitle);
        saveButton.setText("保存");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is only present once getContentFragment has run, so a click before
                // that saves nothing.
                if (settingFragment != null) {
                    settingFragment.saveSettings();
                }
            }
        });
        setSlotView(rootLayout, 0, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
