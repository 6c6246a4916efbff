/*
 * Lets the user move a reminder to a new date and requires a reason for the change. The Reminding
 * passed in the intent seeds the date text, and the date dialog rewrites that text. saveReminding
 * sends the date text and the reason to the server. On success it posts a reminding_refresh_data
 * event on the default EventBus and finishes the activity; otherwise it toasts the message.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EditRemindingRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.task2.RemindingDelayTask;
import app.util3.DateUtils;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 修改提醒备注
 *
 */
public class RemindingDelayFragment extends BaseProgressFragment implements View.OnClickListener{

    public static final String TAG = RemindingDelayFragment.class.getSimpleName();

    private Activity activity;

    private TextView remindTimeText;
    private EditText reasonEdit;

    /**
     * Read from the intent's Reminding extra and may be null. If it is null, the request carries
     * no remindingId.
     */
    private Reminding reminding;

    private LinearLayout chooseDateLayout;

    @SuppressWarnings("deprecation")
    private void showDateDialog(){
        String date = remindTimeText.getText().toString();
        final DatePickerDialog dialog = new DatePickerDialog(activity,date);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String pickedTime) {
                String date = DateUtils.formatDashDate(DateUtils.parseDateMinute(pickedTime));
                remindTimeText.setText(date);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_reminding_edit2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_date_layout:
                showDateDialog();
                break;
        }
    }

    private void setListener() {
        chooseDateLayout.setOnClickListener(this);
    }

    /**
     * Called from outside this class. An empty reason stops with a toast, and nothing is sent.
     */
    public void saveReminding() {
        String reason = reasonEdit.getText().toString();
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.showSampleToast(activity, "请输入原因");
            return;
        }

        EditRemindingRequest request = new EditRemindingRequest();
        if(reminding!=null)request.remindingId=reminding.remindingId;
        // The text view holds only a date, so midnight is appended to form the full time the
        // request carries.
        request.remindTime = remindTimeText.getText().toString() + " 00:00:00";
        request.reason = reasonEdit.getText().toString();
        RemindingDelayTask task = new RemindingDelayTask(activity, new TaskListener<ResponseResult<Reminding>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<Reminding> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = activity.getString(R.string.load_data_fail);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                        EventMessage event = new EventMessage();
                        event.setAction("reminding_refresh_data");
                        // Subscribers that check this action string receive the event before the
                        // screen closes.
                        EventBus.getDefault().post(event);
                        activity.finish();
                    }
                }
                // A null result or a failure toasts the message and keeps the screen open so the
                // user can retry.
                if (!success) {
                    ToastUtils.showSampleToast(activity, message);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void init() {
        reminding = (Reminding)activity.getIntent().getSerializableExtra("Reminding");
        if (reminding != null && !TextUtils.isEmpty(reminding.remindTime)) {
            // Keeps only the part before the first space, dropping any time of day. If there is no
            // space, the whole string is kept.
            remindTimeText.setText(reminding.remindTime.split(" ")[0]);
        }
    }

    private void findViews(View rootView) {
        chooseDateLayout = (LinearLayout)rootView.findViewById(R.id.choose_date_layout);
        remindTimeText = (TextView)rootView.findViewById(R.id.date_text);
        reasonEdit = (EditText)rootView.findViewById(R.id.reason_edit);
    }
}
