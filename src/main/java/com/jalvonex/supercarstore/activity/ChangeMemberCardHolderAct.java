/*
 * Hosts ChangeCardHolderFragment for changing a member card's holder and adds a save button to the
 * title bar that submits through the fragment. A client chosen in another screen comes back
 * through onActivityResult and is passed to the fragment's selectNewClient.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ChangeCardHolderFragment;
import com.jalvonex.supercarstore.model.Client;

public class ChangeMemberCardHolderAct extends TitleWithLeftIconFragAct {
    private ChangeCardHolderFragment fragment;
    private String title = "变更客户";

    public ChangeMemberCardHolderAct() {
        fragment = new ChangeCardHolderFragment();
    }

    /**
     * 添加保存按钮
     */
    private void addSaveButton() {
        LinearLayout searchButton = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.even_title_add_text, null);
        TextView buttonText = (TextView) searchButton.findViewById(R.id.title_text_button_text);
        buttonText.setText("保存");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the tap while the fragment reports a request in progress, so repeated taps
                // send one submit.
                if (!fragment.isRequesting()) {
                    fragment.submit();
                }
            }
        });
        setSlotView(searchButton, 0, true);
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 1024 carries the chosen client in the "Client" extra; a missing intent
            // or client leaves the fragment unchanged.
            case 1024:
                if (data == null) {
                    return;
                }
                Client client = (Client) data.getSerializableExtra("Client");
                if (client != null) {
                    fragment.selectNewClient(client);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The save button is added after the base view setup and placed in title slot 0.
        addSaveButton();
    }

}
