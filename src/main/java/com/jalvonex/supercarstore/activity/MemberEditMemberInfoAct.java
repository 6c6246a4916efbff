/*
 * Hosts a MemberCardEditFragment for editing a member card and adds a 保存 text button to the title
 * bar that calls the fragment's submitMemberInfo. initView runs the setup chain, and updateTitle
 * is the step that adds the button. Screens started from here return through onActivityResult.
 * Request 1024 brings back a selected Client, which is added as a borrower. Request 1000 brings
 * back a new card number, which is written into the fragment.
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
import com.jalvonex.supercarstore.fragment.MemberCardEditFragment;
import com.jalvonex.supercarstore.model.Client;

/**
 * 完善会员信息
 *
 */
public class MemberEditMemberInfoAct extends TitleWithLeftIconFragAct {

    private Activity activity;
    private MemberCardEditFragment infoFragment = new MemberCardEditFragment();

    private void findViews() {

    }

    private void bindListeners() {

    }

    /**
     * Inflates the shared even_title_add_text layout with no parent, relabels its tv_btn text, and
     * places it in title-bar slot 0 through setSlotView.
     */
    private void addSaveButton() {
        LinearLayout btn = (LinearLayout) LayoutInflater.from(
                MemberEditMemberInfoAct.this).inflate(
                R.layout.even_title_add_text, null);
        TextView label = (TextView) btn.findViewById(R.id.tv_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoFragment.submitMemberInfo();
            }
        });
        label.setText("保存");
        this.setSlotView(btn, 0, true);
    }

    private void updateTitle(){
        addSaveButton();
    }


    @Override
    protected Fragment getContentFragment() {
        return infoFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return "编辑卡";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker leaves the fragment unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1024) {
                if (data == null) {
                    return;
                }
                Client client = (Client) data.getSerializableExtra("Client");
                // A missing "Client" extra gives null, and then no borrower is added.
                if (client != null) {
                    //选择了用户
                    infoFragment.addBorrower(client);
                }
            } else if (requestCode == 1000) {
                //修改卡卡号
                if (data == null) {
                    return;
                }
                // getStringExtra returns null when "cardNumber" is absent, and that null is still
                // passed to setCardCode.
                String cardCode = data.getStringExtra("cardNumber");
                infoFragment.setCardCode(cardCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }
}
