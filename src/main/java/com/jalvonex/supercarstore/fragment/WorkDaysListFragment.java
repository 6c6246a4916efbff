/*
 * Loads attendance shifts from the server and lets the user open, edit or delete one. loadWorkDays
 * switches between the loading, list and empty layouts and builds a fresh WorkDaysAdapter when the
 * load succeeds. It runs through init from initView, from a tap on the empty layout, and after
 * each successful delete. A tap opens the shift's detail screen. A long press stores the row in
 * selectedWorkDays, which the edit/delete picker, the confirm dialog and deleteWorkDay all read
 * later. Deleting sends an AttendanceConfig that carries only the shift id and then reloads the
 * whole list.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.AttendanceEditWorkTimeAct;
import com.jalvonex.supercarstore.model.AttendanceConfig;
import com.jalvonex.supercarstore.model.WorkDays;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.StringPickerDialog;

import java.util.ArrayList;

import app.task2.AttendanceConfigTask;
import app.task2.QueryAttendanceConfigTask;

/**
 * 出勤班次列表
 */
public class WorkDaysListFragment extends BaseProgressFragment {
    private static final String TAG = WorkDaysListFragment.class.getSimpleName();
    private Activity activity;
    // View
    private LinearLayout loadingLayout;
    private LinearLayout listLayout;
    private LinearLayout emptyLayout;
    private ListView listView;
    // Adapter
    private WorkDaysAdapter workDaysAdapter;
    /**
     * Built on first use and then reused; its message is reset each time showDeleteDialog runs.
     */
    private ConfirmDialog<Void> deleteDialog;
    /**
     * Edit/delete picker; rebuilt in showActionDialog whenever it is not showing.
     */
    private StringPickerDialog actionDialog;

    // Data
    private WorkDays selectedWorkDays;

    /**
     * The item comes from the attached adapter, so the cast holds while WorkDaysAdapter is set.
     * This listener is attached only after a successful load.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            WorkDays workDays = (WorkDays) adapterView.getAdapter().getItem(position);
            ActivityNavigator.openAttendanceWorkTimeDetail(activity, workDays);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
            // Stored rather than passed on, because the picker, the confirm dialog and
            // deleteWorkDay run later from dialog callbacks and all read this field.
            selectedWorkDays = (WorkDays) adapterView.getAdapter().getItem(i);
            showActionDialog();
            return true;
        }
    };

    /**
     * 删除班次
     */
    private void deleteWorkDay() {
        // With no selection nothing happens. A shift with an empty workDayId shows 无该班次记录 and no
        // request is sent.
        if (selectedWorkDays == null) {
            return;
        }
        if (TextUtils.isEmpty(selectedWorkDays.workDayId)) {
            Toast.makeText(activity, "无该班次记录", Toast.LENGTH_SHORT).show();
            return;
        }
        AttendanceConfig attendanceConfig = new AttendanceConfig();
        // deleteWorkDayIds is the only field set on the config, so the request names just this
        // shift.
        attendanceConfig.deleteWorkDayIds = selectedWorkDays.workDayId;
        AttendanceConfigTask task = new AttendanceConfigTask(activity, new TaskCallback<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                String failReason = activity.getString(R.string.load_failed);
                boolean isSuccess = false;
                if (result != null) {
                    failReason = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // A successful delete reloads the full list from the server instead of
                        // removing the row locally.
                        init();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, failReason, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(attendanceConfig);
        task.execute();
    }

    private ConfirmDialog.ConfirmListener<Void> deleteConfirmListener = new ConfirmDialog.ConfirmListener<Void>() {
        @Override
        public void onConfirm(Void... params) {
            deleteWorkDay();
        }

        @Override
        public void onCancelClick() {
        }
    };

    private StringPickerDialog.OnItemPickListener actionListener = new StringPickerDialog.OnItemPickListener() {
        @Override
        public void onItemPicked(String pickedString, int pos) {
            // pos follows the order of actionList in showActionDialog: 0 is 编辑 and 1 is 删除. A null
            // selection ignores the pick.
            if (selectedWorkDays != null) {
                if (pos == 0) {
                    openEditActivity();
                } else if (pos == 1) {
                    showDeleteDialog();
                }
            }
        }
    };

    private void setListener() {
        // Tapping the empty view retries the load, which covers both a failed request and a result
        // with no shifts.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
    }

    private void findViews(View rootView) {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        listLayout = (LinearLayout) rootView.findViewById(R.id.ll_list);
        listView = (ListView) rootView.findViewById(R.id.lv_json);
    }

    /**
     * 打开班次编辑界面
     */
    private void openEditActivity() {
        // The selected shift travels under the key workDays. startActivityForResult is called on
        // the activity, so the result for request code 1 is delivered to the activity's
        // onActivityResult, not this fragment's.
        Intent intent = new Intent(activity, AttendanceEditWorkTimeAct.class);
        intent.putExtra("workDays", selectedWorkDays);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 获取班次出勤信息
     */
    private void loadWorkDays() {
        // onPreExecute shows only the loading layout, and onPostExecute shows either the list or
        // the empty layout, so one of the three is visible at a time.
        QueryAttendanceConfigTask task = new QueryAttendanceConfigTask(activity, new TaskCallback<ResponseResult<AttendanceConfig>>() {

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<AttendanceConfig> result) {
                activity.getString(R.string.load_failed);
                boolean isSuccess = false;
                if (result != null) {
                    // Success needs a true flag and a non-empty workDays list. A null result, a
                    // failed call and a list with zero shifts all fall through to the empty
                    // layout.
                    if (result.success && result.resultObject != null && result.resultObject.workDays != null
                            && result.resultObject.workDays.size() > 0) {
                        isSuccess = true;
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        // A new adapter wraps the returned list on every load, replacing the
                        // previous one, and the click listeners are attached only here.
                        workDaysAdapter = new WorkDaysAdapter(activity,
                                result.resultObject.workDays);
                        listView.setAdapter(workDaysAdapter);
                        listView.setOnItemClickListener(itemClickListener);
                        listView.setOnItemLongClickListener(itemLongClickListener);
                    }
                }
                if (!isSuccess) {
                    loadingLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * 编辑，删除对话框
     */
    private void showActionDialog() {
        // 每次重新创建，使标题显示当前选中的班次
        if (actionDialog == null || !actionDialog.isShowing()) {
            // While a picker is already showing it is kept and not rebuilt, so a second long press
            // does not open a second one.
            ArrayList<String> actionList = new ArrayList<String>();
            actionList.add("编辑");
            actionList.add("删除");
            actionDialog = new StringPickerDialog(activity, selectedWorkDays.name, actionList, actionListener);
        }
        if (!actionDialog.isShowing()) {
            actionDialog.show();
        }
    }

    /**
     * 是否删除确认对话框
     */
    private void showDeleteDialog() {
        // The dialog is reused across calls and only its message changes; for a shift named
        // Morning it reads 确定删除Morning？.
        if (selectedWorkDays == null) {
            return;
        }
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog<Void>(activity, deleteConfirmListener);
        }
        deleteDialog.setMessage("确定删除" + selectedWorkDays.name + "？");
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Public entry point for reloading; each call starts a new query and resets the layouts
     * through onPreExecute.
     */
    public void init() {
        loadWorkDays();
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_attendance_work_days;
    }

    @Override
    protected void initView(View view) {
        activity = this.getActivity();
        findViews(view);
        setListener();
        init();
    }

    private class WorkDaysAdapter extends BaseAdapter {
        private ArrayList<WorkDays> workDays;
        private LayoutInflater inflater;

        /**
         * Holds the given list itself, so it shows exactly what the last load returned; the
         * inflater comes from the host activity.
         */
        public WorkDaysAdapter(Activity activity, ArrayList<WorkDays> workDays) {
            this.workDays = workDays;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return workDays.size();
        }

        @Override
        public Object getItem(int i) {
            return workDays.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so an id names a row only until the next reload.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            WorkDayViewHolder holder;
            // A null view means there is no recycled row to reuse. In that case a row is inflated
            // and its text views are cached in a holder stored as the tag. Recycled rows read that
            // tag back and skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.item_attendance_work_days, viewGroup, false);
                holder = new WorkDayViewHolder();
                holder.container = (LinearLayout) view.findViewById(R.id.ll_container);
                holder.nameView = (TextView) view.findViewById(R.id.tv_work_day_name);
                holder.startTimeView = (TextView) view.findViewById(R.id.tv_start_time);
                holder.endTimeView = (TextView) view.findViewById(R.id.tv_end_time);
                holder.peopleCountView = (TextView) view.findViewById(R.id.tv_people_count);
                view.setTag(holder);
            } else {
                holder = (WorkDayViewHolder) view.getTag();
            }
            WorkDays temp = workDays.get(i);
            holder.nameView.setText(temp.name);
            // Start and end times are shown as stored in WorkDays, with only a label prefix added.
            holder.startTimeView.setText("上班时间 " + temp.startWorkTime);
            holder.endTimeView.setText("下班时间 " + temp.endWorkTime);
            // A null users list counts as 0. With 3 users the row reads "人数 3人".
            holder.peopleCountView.setText("人数 " + (temp.users == null ? 0 : temp.users.size()) + "人");
            return view;
        }

        private class WorkDayViewHolder {
            LinearLayout container;
            TextView nameView;
            TextView startTimeView;
            TextView endTimeView;
            TextView peopleCountView;
        }
    }
}
