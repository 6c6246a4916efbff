/*
 * Screen for managing attendance locations, built around an AttendanceLocationSettingFrag, with
 * two title-bar slots: a save action and a radius selector. The radius label can change in two
 * ways. Picking from the popup menu sets the value in the fragment and relabels the slot, while an
 * "attendance_delta_distance" broadcast only relabels the slot. initView must run findViews before
 * bindListeners and updateTitle, because both use the slot views created there. The receiver
 * registered in updateTitle is unregistered in onDestroy, and back presses ask for confirmation
 * before finishing.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.AttendanceLocationSettingFrag;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;

public class AttendanceLocationSettingAct extends TitleWithLeftIconFragAct {
    private String title = "考勤点管理";
    private AttendanceLocationSettingFrag fragment = new AttendanceLocationSettingFrag();
    private Activity activity;
    private ConfirmDialog<Void> confirmDialog;
    /**
     * Confirm finishes the activity; cancel does nothing, leaving the user on the settings screen.
     */
    private ConfirmDialog.ConfirmListener<Void> finishListener = new ConfirmDialog.ConfirmListener<Void>() {
        @Override
        public void onConfirm(Void... params) {
            finish();
        }

        @Override
        public void onCancelClick() {

        }
    };
    /**
     * Only the label changes here; unlike the menu path, this does not call
     * fragment.setDeltaDistance.
     */
    private BroadcastReceiver distanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("attendance_delta_distance")) {
                // A broadcast without the extra falls back to 50, which matches the initial label.
                // The value is concatenated as a double, so a distance of 100 shows as
                // "有效半径：100.0米".
                double distance = intent.getDoubleExtra("deltaDistance", 50);
                radiusText.setText("有效半径："+distance+"米");
            }
        }
    };
    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerDistanceReceiver, which is reached from initView through updateTitle.
        unregisterReceiver(distanceReceiver);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        // Created lazily on the first back press with both a title and a message, then reused; the
        // isShowing check prevents a second show while it is up.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog<Void>(this,"确定要退出？", finishListener);
            confirmDialog.setMessage("放弃设置考勤位置？");
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void findViews() {
        // Both slots inflate the same icon-text layout. The TextViews kept here are what the
        // listeners, the receiver and updateTitle later write to; slot 0 is save and slot 1 is the
        // radius selector.
        locationAddButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_linear_icon_text,null);
        locationAddText = (TextView) locationAddButton.findViewById(R.id.tv_title);
        radiusButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_linear_icon_text,null);
        radiusText = (TextView) radiusButton.findViewById(R.id.tv_title);
        setSlotView(locationAddButton,0,true);
        setSlotView(radiusButton,1,true);
    }

    private void bindListeners() {
        locationAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.saveAttendanceLocation();
                }
            }
        });
        radiusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadiusMenu(v);
            }
        });
    }

    private void updateTitle() {
        // This finds the same tv_title view that findViews stored as radiusText. It sets that
        // label's size and its initial 50 m text, which matches the first menu option and the
        // receiver's default.
        TextView textView0 = (TextView) radiusButton.findViewById(R.id.tv_title);
        textView0.setTextSize(14);
        textView0.setText("有效半径：50米");
        // 保存按钮
        locationAddText.setText("保存");
        // 注册广播
        registerDistanceReceiver();
    }

    /**
     * Registration happens after findViews has set radiusText, so any broadcast that arrives finds
     * the label in place.
     */
    private void registerDistanceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("attendance_delta_distance");
        registerReceiver(distanceReceiver,filter);
    }

    private void showRadiusMenu(View view) {
        ArrayList<ActionSheetPopup.MenuItem> menuItems = buildRadiusOptions();
        ActionSheetPopup.showAligned(activity, view, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                // Codes come from buildRadiusOptions and each maps to a radius in metres. For
                // example, code 3 calls setDeltaDistance(150) and shows "有效半径：150米". A code
                // outside 1..7 matches no case and changes nothing, so this switch and the option
                // list must be edited together.
                switch(item.code) {
                    case 1:
                        fragment.setDeltaDistance(50);
                        radiusText.setText("有效半径：50米");
                        break;
                    case 2:
                        fragment.setDeltaDistance(100);
                        radiusText.setText("有效半径：100米");
                        break;
                    case 3:
                        fragment.setDeltaDistance(150);
                        radiusText.setText("有效半径：150米");
                        break;
                    case 4:
                        fragment.setDeltaDistance(200);
                        radiusText.setText("有效半径：200米");
                        break;
                    case 5:
                        fragment.setDeltaDistance(250);
                        radiusText.setText("有效半径：250米");
                        break;
                    case 6:
                        fragment.setDeltaDistance(300);
                        radiusText.setText("有效半径：300米");
                        break;
                    case 7:
                        fragment.setDeltaDistance(400);
                        radiusText.setText("有效半径：400米");
                        break;
                }
            }
        }, ActionSheetPopup.Side.LEFT);
    }

    /**
     * Seven options in ascending order, 50 to 400 metres, in 50 m steps up to 300 and then 400.
     * showRadiusMenu switches on each item's code, not on its position or title.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildRadiusOptions() {
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<ActionSheetPopup.MenuItem>();
        ActionSheetPopup.MenuItem item1 = new ActionSheetPopup.MenuItem();
        item1.code = 1;
        item1.title = "50米";
        items.add(item1);
        ActionSheetPopup.MenuItem item2 = new ActionSheetPopup.MenuItem();
        item2.code = 2;
        item2.title = "100米";
        items.add(item2);
        ActionSheetPopup.MenuItem item3 = new ActionSheetPopup.MenuItem();
        item3.code = 3;
        item3.title = "150米";
        items.add(item3);
        ActionSheetPopup.MenuItem item4 = new ActionSheetPopup.MenuItem();
        item4.code = 4;
        item4.title = "200米";
        items.add(item4);
        ActionSheetPopup.MenuItem item5 = new ActionSheetPopup.MenuItem();
        item5.code = 5;
        item5.title = "250米";
        items.add(item5);
        ActionSheetPopup.MenuItem item6 = new ActionSheetPopup.MenuItem();
        item6.code = 6;
        item6.title = "300米";
        items.add(item6);
        ActionSheetPopup.MenuItem item7 = new ActionSheetPopup.MenuItem();
        item7.code = 7;
        item7.title = "400米";
        items.add(item7);
        return items;
    }

    /**
     * These four views are assigned in findViews and stay null until initView has run.
     */
    protected TextView locationAddText;
    protected LinearLayout locationAddButton;
    protected TextView radiusText;
    protected LinearLayout radiusButton;
}
