/*
 * Screen for WeChat push messages that hosts a WXPushPreviewFragment and forwards activity results
 * to it. When it is started with openType equal to TYPE_PREVIEW (2), it adds a title button that
 * toggles select-all on the fragment. setToggleText lets the fragment's side change that button's
 * label. For any other openType the button is never built and setToggleText does nothing.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.WXPushPreviewFragment;
import com.jalvonex.supercarstore.model.Client;

/**
 * <p/>
 * 微信推送预览消息
 */
public class WXPushPreviewAct extends TitleWithLeftIconFragAct {
    private static String title="微信推送消息";
    /**
     * TYPE_NORMAL and TYPE_PREVIEW are compared against the "openType" intent extra read in
     * initView.
     */
    public static int TYPE_NORMAL = 1;
    public static int TYPE_PREVIEW = 2;
    public static int STATUS_NORMAL = 1;
    public static int STATUS_PREVIEW = 2;
    public static int STATUS_SENT = 3;
    private WXPushPreviewFragment clientFragment;
    private int openType;
    private TextView toggleView;


    @Override
    protected Fragment getContentFragment() {
        clientFragment = new WXPushPreviewFragment();
        return clientFragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12374 reloads the preview before the result code is checked, so it runs even
        // when the started screen was cancelled.
        if (requestCode == 12374) {
            clientFragment.loadPreview();
        }
        // Every other request is handled only when it returns RESULT_OK.
        if (RESULT_OK != resultCode)
            return;
        switch (requestCode) {
            case 1024:
                if (data == null)
                    return;
                // For request 1024, the Client in the "Client" extra is bound to the fragment; a
                // null intent or a missing extra leaves the fragment unchanged.
                Client client = (Client) data.getSerializableExtra("Client");
                if (client != null) {
                    clientFragment.bindClient(client);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing extra gives 0, which matches neither type, so no toggle button is added.
        openType = getIntent().getIntExtra("openType",0);
        if (openType == TYPE_PREVIEW) {
            addToggleButton();
        }
    }

    private void addToggleButton() {
        LinearLayout titleImgBtn = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_button_layout, null);
        toggleView = (TextView) titleImgBtn.findViewById(R.id.btnTitle);
        // The listener sits on the whole inflated layout, not only on the text view, so the full
        // button area responds.
        titleImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientFragment.toggleSelectAll();
            }
        });
        // Starting label for the toggle button.
        toggleView.setText("全不选");
        setSlotView(titleImgBtn, 0, true);
    }


    public void setToggleText(String text) {
        // toggleView is assigned only when the button was added in preview mode; the check keeps
        // other modes from touching a null view.
        if (openType == TYPE_PREVIEW) {
            toggleView.setText(text);
        }
    }
}
