/*
 * Collects a reason for closing a reminding and submits it. `init` reads the `Reminding` passed as
 * the serializable extra "Reminding" on the host activity's intent. The public `submitClose`
 * requires a non-empty reason, then sends the reminding id and reason through a
 * `CloseRemindingTask` with a progress dialog. On success it hides the keyboard, posts an
 * `EventBus` message asking listeners to refresh, and finishes the host activity. On failure it
 * shows the server's message, or a generic error string, as a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EditRemindingRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.task2.CloseRemindingTask;
import app.util3.SoftKeyboardUtils;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 关闭提醒
 * */
public class RemindingCloseFragment extends BaseProgressFragment implements View.OnClickListener {
    public final static String TAG = RemindingCloseFragment.class.getSimpleName();
    private Activity activity;
    // 关闭提醒的原因输入框
    private EditText reasonInput;
    private Reminding reminding;

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.reminding_close_layout;
    }

    @Override
    public void onClick(View view) {

    }

    private void setListener() {
    }

    private void findViews(View view) {
        reasonInput = (EditText) view.findViewById(R.id.reasonInput);
    }

    private void init() {
        // The cast result is null when the extra is absent; the request is then sent without a
        // reminding id.
        reminding = (Reminding) activity.getIntent().getSerializableExtra("Reminding");
    }

    /**
     * 提交关闭提醒
     * */
    public void submitClose() {
        // Only a completely empty reason is rejected here; text made only of spaces passes.
        if (TextUtils.isEmpty(reasonInput.getText().toString())) {
            ToastUtils.showSampleToast(activity, "请输入关闭原因");
            return;
        }

        EditRemindingRequest request = new EditRemindingRequest();
        if (reminding != null) {
            request.remindingId = reminding.remindingId;
        }
        request.reason = reasonInput.getText().toString();
        CloseRemindingTask closeTask = new CloseRemindingTask(activity, new TaskListener<ResponseResult<Reminding>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<Reminding> result) {
                // The dialog opened in `onPreExecute` is dismissed before the result is examined,
                // so it closes on failure as well.
                dismissProgressDialog();
                boolean flag = false;
                String errorMsg = activity.getString(R.string.server_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        flag = true;
                        SoftKeyboardUtils.hideKeyboard(reasonInput, activity);
                        EventMessage eventMessage = new EventMessage();
                        // Subscribers recognise the refresh request by this action string, which
                        // must match theirs exactly.
                        eventMessage.setAction("reminding_refresh_data");
                        EventBus.getDefault().post(eventMessage);
                        // The activity is finished only after the event is posted, and only when
                        // the close succeeds.
                        activity.finish();
                    }
                }
                if (!flag) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }
        });
        closeTask.setRequest(request);
        closeTask.execute();
    }
}
