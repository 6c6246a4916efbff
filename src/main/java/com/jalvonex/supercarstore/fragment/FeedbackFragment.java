/*
 * Collects a free-text feedback entry and submits it. initView binds the views and registers
 * clicks on the service and phone rows. init then shows a permission tip when
 * DensityUtils.hasPhoneFeature returns false and sets the input up as a four-line multi-line
 * field. onClick routes tv_right clicks to submitIfValid, which is also public. It rejects blank
 * text, otherwise sends the text through FeedbackTask between showProgressDialog and
 * dismissProgressDialog, finishes the host activity on success, and shows a toast on failure.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.FeedbackTask;
import app.util3.DensityUtils;
import app.util3.FloatBallHelper;

/**
 * 用户反馈FrageMent
 *
 */
@SuppressLint("UseSparseArrays")
public class FeedbackFragment extends BaseProgressFragment implements OnClickListener {
    private final static String TAG = FeedbackFragment.class.getSimpleName();
    private Activity activity;
    private EditText contentInput;
    private LinearLayout serviceLayout;
    private LinearLayout phoneLayout;
    private LinearLayout permissionTip;

    @Override
    protected int getContentView() {
        return R.layout.fragment_feedback;
    }

    /**
     * Registered in setListener, but all three callbacks are empty, so typing has no side effect.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    /**
     * Trims before checking, so text made only of whitespace counts as empty and shows a toast.
     */
    private boolean validateInput() {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, "请输入内容", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The feedback string is passed as the execute argument rather than set on a request object.
     */
    private void submitFeedback(String feedback) {
        FeedbackTask task = new FeedbackTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                // Used only when the task returns null; otherwise the server's msg replaces it.
                String showMsg = activity.getString(R.string.connection_fail);
                boolean isSuccess = false;
                if (result != null) {
                    showMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // 提交成功
                        activity.finish();
                    }
                }

                if (!isSuccess) {
                    Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute(feedback);
    }

    private void bindViews(View view) {
        contentInput = (EditText) view.findViewById(R.id.et_feedback_content);
        serviceLayout = (LinearLayout) view.findViewById(R.id.ll_service);
        phoneLayout = (LinearLayout) view.findViewById(R.id.ll_phone);
        permissionTip = (LinearLayout) view.findViewById(R.id.ll_permission_tip);
    }

    private void setListener() {
        contentInput.addTextChangedListener(textWatcher);
        serviceLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    private void init() {
        // 检查拨打电话的权限是否开放
        if (DensityUtils.hasPhoneFeature(activity)) {
            permissionTip.setVisibility(View.GONE);
        } else {
            permissionTip.setVisibility(View.VISIBLE);
        }

        // Sets focus, then overrides the input type and line settings so the field accepts several
        // lines of text.
        contentInput.requestFocus();
        contentInput.setInputType(InputType.TYPE_CLASS_TEXT);
        contentInput.setSingleLine(false);
        contentInput.setLines(4);
    }

    /**
     * Uses the same trimmed test as validateInput but shows no toast, so callers can check for
     * blank input quietly.
     */
    public boolean isInputEmpty() {
        String content = contentInput.getText().toString().trim();
        return TextUtils.isEmpty(content);
    }

    public void submitIfValid() {
        if (validateInput()) {
            // The check used the trimmed text, but the untrimmed text is sent, e.g. "  ok " goes
            // out with its spaces.
            String feedback = contentInput.getText().toString();
            submitFeedback(feedback);
        }
    }

    @Override
    protected void initView(View view) {
        // activity must be set before init calls DensityUtils and before any toast.
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        // Only ll_service and ll_phone are registered in setListener; tv_right reaches this method
        // only if another component attaches this fragment as its listener.
        int id = v.getId();
        switch (id) {
            case R.id.ll_service:
                FloatBallHelper.startFloatServiceType3(activity);
                break;

            case R.id.ll_phone:
                // 拨打电话
                DensityUtils.callPhone(activity, "", "020-12345678");
                break;

            case R.id.tv_right:
                submitIfValid();
                break;

            default:
                break;
        }
    }
}
