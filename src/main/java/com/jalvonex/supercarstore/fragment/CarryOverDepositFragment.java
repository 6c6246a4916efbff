/*
 * Shows the balance of a deposit bill passed in through the host activity's intent and lets the
 * user carry it over with a required remark. initView stores the activity, binds the views and
 * calls init, which reads the "DepositDetail" and "ClientId" extras into fields. submitCarryOver
 * later validates the remark, builds the request from those fields and runs the task. On success
 * the task opens the client detail and finishes the activity. The remark text is cached by
 * validateRemark and read by buildCarryOverRequest, so validation must run before the request is
 * built.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.CarryOverDepositTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarryOverDepositRequset;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;

/**
 * 结转页面
 */
public class CarryOverDepositFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = CarryOverDepositFragment.class.getSimpleName();

    // 所在的activity
    private Activity activity;

    // 加载等待view
    private LinearLayout loadingLayout;
    private LinearLayout footerLayout;
    // 主容器
    private ScrollView scrollView;

    // 账户余额
    private TextView balanceText;

    // 备注
    private EditText remarkInput;
    // 备注
    private String remarkText;
    // 结转-目的充值单
    private DepositDetail depositDetail;
    /**
     * Read from the "ClientId" intent extra in init and used only to open the client detail after
     * a successful carry-over; it stays null if the extra is absent.
     */
    private String clientId;

    private void findViews(View rootView) {
        footerLayout = (LinearLayout) rootView.findViewById(R.id.emptyViewLayout);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
        scrollView = (ScrollView) rootView.findViewById(cn.udesk.R.id.scrollView);
        // 账户余额
        balanceText = (TextView) rootView.findViewById(R.id.balanceText);
        remarkInput = (EditText) rootView.findViewById(R.id.remark_input);
    }

    /**
     * 验证备注
     */
    private Boolean validateRemark() {
        // 获取用户输入的备注
        remarkText = remarkInput.getText().toString();
        // TextUtils.isEmpty only rejects an empty string, so a remark made only of spaces passes
        // validation.
        if (TextUtils.isEmpty(remarkText)) {
            Toast.makeText(activity, "请输入备注信息", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Reads the depositDetail and remarkText fields, so it is only called after validateRemark
     * succeeded and depositDetail was checked non-null.
     */
    private CarryOverDepositRequset buildCarryOverRequest() {
        // 构造结转请求
        CarryOverDepositRequset request = new CarryOverDepositRequset();
        // 目的充值单Id
        request.depositBillId = depositDetail.depositBillId;
        // 备注
        request.remark = remarkText;
        return request;
    }

    /**
     * 结转
     */
    public void submitCarryOver() {
        // 验证备注
        if (!validateRemark()) {
            return;
        }

        // Reached only when the remark is valid; with no deposit bill from the intent, the submit
        // does nothing and shows no message.
        if (null == depositDetail) {
            return;
        }

        // 构造请求
        CarryOverDepositTask carryOverDepositTask = new CarryOverDepositTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<Void> responseResult) {
                loadingLayout.setVisibility(View.GONE);
                // 定义错误信息
                String errorString;
                boolean success = false;
                // A null result means the task produced no response, so the fixed failure text is
                // shown; a non-null unsuccessful result shows the server's msg instead.
                if (responseResult != null) {
                    errorString = responseResult.msg;
                    if (responseResult.success) {
                        success = true;
                        ToastUtils.showSampleToast(activity, "结转成功");
                        // 跳转到客户详情
                        ActivityNavigator.openClientDetailById(activity, clientId);
                        activity.finish();
                    }
                } else {
                    errorString = "结转失败";
                }
                if (!success) {
                    Toast.makeText(activity, errorString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... strings) {
            }
        });
        carryOverDepositTask.setRequest(buildCarryOverRequest());
        carryOverDepositTask.execute();
    }

    /**
     * 初始化或重新加载
     */
    public void init() {
        // 获取到结转的充值单
        depositDetail = (DepositDetail) activity.getIntent().getSerializableExtra("DepositDetail");
        clientId = activity.getIntent().getStringExtra("ClientId");
        // Without a deposit bill the balance text keeps its layout value; otherwise the balance is
        // appended to the yuan sign as is, with no formatting.
        if (null == depositDetail) {
            return;
        }
        // 充值金额
        balanceText.setText("¥" + depositDetail.balance);
    }

    @Override
    protected int getContentView() {
        return R.layout.carry_over_deposit_fragment;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        // 查找view
        findViews(rootView);
        // 初始化
        init();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.updateServiceLayout) {
            ActivityNavigator.openCommonSelectPayType(activity, null, "5");
        }
    }
}
