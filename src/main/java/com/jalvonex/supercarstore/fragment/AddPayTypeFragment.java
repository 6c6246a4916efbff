/*
 * Collects a new custom checkout method from a form and sends it to the server with
 * AddCustomPayTypeTask; the form holds a name, an active toggle, a share toggle and a remark.
 * initView wires the views, the click listeners and the share-row visibility. onClick flips the
 * two boolean flags and their check icons, and submit validates the name, builds an
 * AddCustomPayTypeRequest from the fields and flags, and runs the task. On success the hosting
 * activity gets RESULT_OK and is finished; otherwise a toast shows the server message or a network
 * error.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddCustomPayTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;

import app.task2.AddCustomPayTypeTask;
import app.util3.CompanyUtils;

public class AddPayTypeFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = AddPayTypeFragment.class.getSimpleName();
    private Activity activity;
    private EditText mNameEt;
    private LinearLayout mActiveLayout;
    private ImageView mActiveIcon;
    private LinearLayout mShareLayout;
    private ImageView mShareIcon;
    private EditText mRemarkEt;

    /**
     * Both toggles start enabled. onClick flips them and submit reads them, so the flags, not the
     * icons, decide what is sent.
     */
    private boolean active = true;
    private boolean share = true;

    private void findViews(View v) {
        mNameEt = (EditText) v.findViewById(R.id.name_et);
        mActiveLayout = (LinearLayout) v.findViewById(R.id.layout_with_icon1);
        mActiveIcon = (ImageView) v.findViewById(R.id.icon1);
        mShareLayout = (LinearLayout) v.findViewById(R.id.layout_with_icon2);
        mShareIcon = (ImageView) v.findViewById(R.id.icon2);
        mRemarkEt = (EditText) v.findViewById(R.id.remark_et);
    }

    /**
     * The share row is shown only when the company is both a chain central company and a central
     * company, the same test submit applies before it sends isShare.
     */
    private void init() {
        if (CompanyUtils.isChainCentralCompany() && CompanyUtils.isCentralCompany()) {
            mShareLayout.setVisibility(View.VISIBLE);
        } else {
            mShareLayout.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mActiveLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
    }

    public void submit() {
        AddCustomPayTypeRequest request = new AddCustomPayTypeRequest();
        String name = mNameEt.getText().toString();
        // Names of 1 to 10 characters pass: an empty name is rejected here and an 11-character
        // name by the length check below, each with a toast and no request.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showSampleToast(activity, "结账方式名称未输入");
            return;
        }
        if (!TextUtils.isEmpty(name) && name.length() > 10) {
            ToastUtils.showSampleToast(activity, "结账方式名称不能超过10个字");
            return;
        }
        request.name = name;
        request.isActive = active;
        // Outside the chain-central case the share row is hidden, so isShare keeps the request's
        // default instead of the share flag.
        if (CompanyUtils.isChainCentralCompany() && CompanyUtils.isCentralCompany()) {
            request.isShare = share;
        }
        request.remark = mRemarkEt.getText().toString();
        AddCustomPayTypeTask task = new AddCustomPayTypeTask(activity, new TaskListener<ResponseResult<Void>>() {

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
                boolean success = false;
                // Starts from the network-error text. A null result keeps it, while a non-null
                // result replaces it with the server's msg even when the call failed.
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // RESULT_OK tells the calling activity that a checkout method was added,
                        // and then this screen closes.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View view) {
        // Order matters: activity must be set before submit or onClick use it, and the views must
        // be found before setListener and init touch them.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        // Each tap toggles one flag and swaps its icon between the focused and unfocused check
        // drawables; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.layout_with_icon1:
                if (active) {
                    active = false;
                    mActiveIcon.setImageResource(R.drawable.btn_check_unfocused_button);
                } else {
                    active = true;
                    mActiveIcon.setImageResource(R.drawable.btn_check_focused_button);
                }
                break;
            case R.id.layout_with_icon2:
                if (share) {
                    share = false;
                    mShareIcon.setImageResource(R.drawable.btn_check_unfocused_button);
                } else {
                    share = true;
                    mShareIcon.setImageResource(R.drawable.btn_check_focused_button);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_add_pay_type;
    }
}
