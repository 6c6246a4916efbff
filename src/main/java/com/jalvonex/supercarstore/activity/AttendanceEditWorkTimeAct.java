/*
 * Screen for creating or editing a work shift; the editing itself is done by a
 * WorkDayEditFragment. initView sets the title from whether a "workDays" extra was passed: absent
 * gives the new-shift title, present gives the edit-shift title. It then adds a save slot that
 * calls the fragment's saveWorkDays. Back presses go through a confirmation dialog, and only its
 * confirm callback finishes the activity.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.WorkDayEditFragment;
import com.jalvonex.supercarstore.model.WorkDays;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

public class AttendanceEditWorkTimeAct extends TitleWithLeftIconFragAct {
    private String title = "新建班次";
    private WorkDayEditFragment fragment = new WorkDayEditFragment();
    private Activity activity;
    private ConfirmDialog<Void> confirmDialog;
    /**
     * Confirming the discard prompt closes the screen; cancelling does nothing, so the activity
     * and its edits stay as they are.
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
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        // The dialog is built on the first back press and reused after that. The isShowing check
        // stops repeated back presses from calling show again while the dialog is already visible.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog<Void>(this,"", finishListener);
            confirmDialog.setMessage("确定放弃编辑？");
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void findViews() {
    }

    private void bindListeners() {

    }

    private void updateTitle() {
        // Only whether the extra exists matters here; the WorkDays object itself is not read by
        // this activity.
        WorkDays days = (WorkDays) activity.getIntent().getSerializableExtra("workDays");
        if (days == null) {
            setTitleText("新建班次");
        } else {
            setTitleText("编辑班次");
        }
        addSaveButton();
    }

    private void addSaveButton() {
        LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_linear_icon_text,null);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.saveWorkDays();
                }
            }
        });
        TextView textView = (TextView) titleLayout.findViewById(R.id.tv_title);
        textView.setText("保存");
        setSlotView(titleLayout,0,true);
    }

}
