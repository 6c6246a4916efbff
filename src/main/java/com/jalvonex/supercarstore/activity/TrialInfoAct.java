/*
 * Screen where a trial user enters a store name, their real name and an optional referee code. It
 * builds on TitleActivity with the layout_input_trial_info layout. When submit is tapped, the two
 * required fields are checked. A TrialInfo is then wrapped in an EventMessage, posted on the
 * default EventBus, and the screen finishes, so the values reach whichever subscriber handles
 * "input_trial_info_action".
 */
package com.jalvonex.supercarstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.TrialInfo;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 输入体验用户信息界面
 */
@SuppressLint("UseSparseArrays")
public class TrialInfoAct extends TitleActivity implements View.OnClickListener {
    private final static String TAG = TrialInfoAct.class.getSimpleName();
    private EditText companyNameInput;
    private EditText realNameInput;
    private EditText refereeCodeInput;
    private Button submitButton;
    private Activity activity;

    private void bindViews() {
        companyNameInput = (EditText) findViewById(R.id.et_company_name);
        realNameInput = (EditText) findViewById(R.id.et_real_name);
        refereeCodeInput = (EditText) findViewById(R.id.et_referee_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    private void setupTitle() {
        // A String argument selects TitleActivity's setTitle(String), which writes to the title
        // bar's text view.
        setTitle("填写体验信息");
    }

    private void submitTrialInfo() {
        String companyName = companyNameInput.getText().toString();
        // Input made only of whitespace counts as empty: a toast is shown and the submit stops.
        // The referee code is never checked and may be empty.
        if (companyName == null || companyName.trim().length() == 0) {
            ToastUtils.showSampleToast(activity, "请输入车店名称");
            return;
        }
        String realName = realNameInput.getText().toString();
        if (realName == null || realName.trim().length() == 0) {
            ToastUtils.showSampleToast(activity, "请输入您的姓名");
            return;
        }
        TrialInfo trialInfo = new TrialInfo();
        // The values are stored as typed, without trimming.
        trialInfo.companyName = companyName;
        trialInfo.realName = realName;
        trialInfo.refereeCode = refereeCodeInput.getText().toString();
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("input_trial_info_action");
        eventMessage.putObject("trialInfo", trialInfo);
        // Subscribers read the TrialInfo under the key "trialInfo". The activity finishes right
        // after posting, so the screen closes once the event is sent.
        EventBus.getDefault().post(eventMessage);
        activity.finish();
    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitTrialInfo();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_input_trial_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already inflated the form into the content container, so the lookups
        // in bindViews can find the form fields.
        this.activity = this;
        bindViews();
        setListeners();
        setupTitle();
    }
}
