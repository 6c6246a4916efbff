/*
 * Wraps a ReceptionInfoFragment in an edit screen with a fixed title and a title-bar save button
 * whose click calls the fragment's saveBill. The only child result handled is request code 99,
 * which sets or clears the fragment's source type. The fragment is created with the activity, so
 * the button and the result handler both reach the same instance.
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
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.fragment.ReceptionInfoFragment;
import com.jalvonex.supercarstore.model.SourceTypeInfo;

public class ReceptionEditInfoAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private ScsApplication app;

    private ReceptionInfoFragment infoFragment = new ReceptionInfoFragment();

    private void findViews() {
    }

    private void bindListeners() {

    }

    /**
     * Inflates even_title_add_text, relabels its text view and places it in title slot 0; the
     * saving itself is left to the fragment.
     */
    private void addSaveButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout outView = (LinearLayout) inflater.inflate(R.layout.even_title_add_text, null);
        TextView button = (TextView) outView.findViewById(R.id.tv);
        button.setText("保存");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoFragment.saveBill();
            }
        });
        setSlotView(outView, 0, true);
    }

    /**
     * Called from initView, so the save button is added once each time the screen is created.
     */
    private void updateTitle() {
        // add the save button
        addSaveButton();
    }

    @Override
    protected String getPageTitle() {
        return "编辑";
    }

    @Override
    protected Fragment getContentFragment() {
        return infoFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is dropped before the request code is looked at.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case 99: {
                if (data == null) {
                    break;
                }
                // A RESULT_OK without a SourceTypeInfo extra clears the current source type rather
                // than keeping it.
                SourceTypeInfo sourceTypeInfo = (SourceTypeInfo) data.getSerializableExtra("SourceTypeInfo");
                if (sourceTypeInfo != null) {
                    infoFragment.setSourceType(sourceTypeInfo);
                } else {
                    infoFragment.clearSourceType();
                }
                break;
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        app = (ScsApplication) getApplicationContext();

        findViews();
        bindListeners();
        updateTitle();
    }
}
