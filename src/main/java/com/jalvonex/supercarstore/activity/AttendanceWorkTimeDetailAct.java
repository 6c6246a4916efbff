/*
 * Detail screen for one work shift, hosting a WorkDaysFragment plus a "more" button that opens a
 * popup with edit and delete. Edit is handed to the fragment's openEditor. Delete goes through a
 * confirmation dialog and then an AttendanceConfigTask carrying the shift id from the "workDays"
 * intent extra. A successful delete, or a RESULT_OK return for request code 1, both end in
 * finishWithResult, so the calling screen receives RESULT_OK. Tapping the title bar also goes
 * back.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.WorkDaysFragment;
import com.jalvonex.supercarstore.model.AttendanceConfig;
import com.jalvonex.supercarstore.model.WorkDays;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;

import app.task2.AttendanceConfigTask;

public class AttendanceWorkTimeDetailAct extends TitleWithLeftIconFragAct {
    private WorkDaysFragment detailFragment = new WorkDaysFragment();
    private Activity activity;
    private ConfirmDialog<Void> confirmDialog;
    /**
     * Confirming the delete prompt starts the network delete; cancelling does nothing.
     */
    private ConfirmDialog.ConfirmListener<Void> deleteListener = new ConfirmDialog.ConfirmListener<Void>() {
        @Override
        public void onConfirm(Void... params) {
            deleteWorkDay();
        }

        @Override
        public void onCancelClick() {
        }

    };

    @Override
    protected Fragment getContentFragment() {
        return detailFragment;
    }

    @Override
    protected String getPageTitle() {
        return "班次详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        super.goBack();
    }

    /**
     * The button must exist before bindListeners attaches its click handler, which is why initView
     * calls findViews first.
     */
    private void findViews() {
        moreButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.view_icon_imageview_add, null);
        moreButton.setImageResource(R.drawable.ic_more);
        setSlotView(moreButton, 0, true);
    }

    private void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
    }

    private void updateTitle() {
    }

    /**
     * Sends an empty Intent with RESULT_OK, so the caller gets only the result code and no data.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void showDeleteConfirm() {
        // Built on the first delete request and reused after that.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog<Void>(activity, deleteListener);
            confirmDialog.setMessage("确定删除 "+ "？");
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     *  删除一条考勤班次
     */
    public void deleteWorkDay() {
        // The id is the only field taken from the extra. A null or empty id shows a toast and
        // sends no request.
        WorkDays deleteDays = (WorkDays) activity.getIntent().getSerializableExtra("workDays");
        String workDayId = deleteDays.workDayId;
        if (TextUtils.isEmpty(workDayId)) {
            Toast.makeText(activity, "无该班次记录", Toast.LENGTH_SHORT).show();
            return;
        }
        AttendanceConfig attendanceConfig = new AttendanceConfig();
        // Only deleteWorkDayIds is filled in on this fresh config.
        attendanceConfig.deleteWorkDayIds = workDayId;

        AttendanceConfigTask task = new AttendanceConfigTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                hideLoading();
                boolean isSuccess = false;
                // msg starts as the network-error string and is replaced by the server message
                // whenever a result arrives. A null result toasts the network error. A successful
                // result finishes with RESULT_OK and shows no toast. An unsuccessful result toasts
                // the server's msg.
                String msg = activity.getString(R.string.netError);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        finishWithResult();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(attendanceConfig);
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. A RESULT_OK for request code 1 is passed on to
        // this screen's caller by finishing with RESULT_OK as well.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1:
                finishWithResult();
                break;
        }
    }



    private void showMoreMenu(View view) {
        ArrayList<ActionSheetPopup.MenuItem> items = buildMenuItems();
        ActionSheetPopup.show(activity, view, items, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                // Codes match buildMenuItems: 1 is edit and 2 is delete; any other code is
                // ignored.
                switch (item.code) {
                    case 1:
                        if (detailFragment != null) {
                            detailFragment.openEditor();
                        }
                        break;
                    case 2:
                        showDeleteConfirm();
                        break;
                }
            }
        });
    }

    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<ActionSheetPopup.MenuItem>();
        ActionSheetPopup.MenuItem item1 = new ActionSheetPopup.MenuItem();
        item1.code = 1;
        item1.title = "编辑";
        items.add(item1);
        ActionSheetPopup.MenuItem item2 = new ActionSheetPopup.MenuItem();
        item2.code = 2;
        item2.title = "删除";
        items.add(item2);

        return items;
    }

    protected ImageButton moreButton;
}
