/*
 * Screen showing attendance records through an AttendanceFragment. When the locally stored ACL set
 * contains "8", the title bar gains a slot labelled with the current user's real name. Tapping
 * that slot asks the fragment to pick an employee and passes it the label view. Without that entry
 * no slot is added and nameText stays null.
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
import com.jalvonex.supercarstore.fragment.AttendanceFragment;

import permission.LocalStore;

public class AttendanceRecordAct extends TitleWithLeftIconFragAct {
    private String title = "考勤记录";
    private AttendanceFragment fragment = new AttendanceFragment();
    private Activity activity;
    private TextView nameText;
    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void goBack() {
        finish();
    }

    private void updateTitle() {
        addNameView();
    }

    private void addNameView() {
        // The name slot's click listener is the only caller of onNameClick, so nameText is set
        // whenever onNameClick runs.
        if (LocalStore.getAclSet().contains("8")) {
            LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_linear_icon_text,null);
            nameText = (TextView) titleLayout.findViewById(R.id.tv_title);
            nameText.setText(LocalStore.getUserInfo().realName);
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNameClick();
                }
            });
            setSlotView(titleLayout,0,true);
        }
    }

    private void onNameClick() {
        // The fragment receives the label view itself rather than a name string.
        fragment.pickEmployee(nameText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
