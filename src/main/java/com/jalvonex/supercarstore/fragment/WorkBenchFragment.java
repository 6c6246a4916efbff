/*
 * Loads workbench statistics with a single network task and fills counters for bills, stored
 * value, membership card, clients and cars, and WeChat fans. initView finds the views first, then
 * shows or hides each section by permission codes from LocalStore.getAclSet, then starts the task
 * in init. The task callbacks switch among the loading, error and content layouts: loading while
 * the task runs, content on a successful non-null result, and error otherwise. No view has a click
 * listener, so onClick receives nothing.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.WorkBenchOperationIndexTask;
import app.util3.DecimalUtils;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CountClients;
import com.jalvonex.supercarstore.model.CountMonthBills;
import com.jalvonex.supercarstore.model.CountTodayBills;
import com.jalvonex.supercarstore.model.CountWeChat;
import com.jalvonex.supercarstore.model.WorkBenchOperationIndexRequest;
import com.jalvonex.supercarstore.model.WorkBenchOperationIndexResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import permission.LocalStore;

import java.util.Set;

public class WorkBenchFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = WorkBenchFragment.class.getSimpleName();
    private Activity activity;


    private LinearLayout todayBillsLayout;// 今日账单
    private TextView todayBillNumsText;// 今日账单数
    private TextView todayFinishNumsText;// 今日完工数

    private LinearLayout monthBillsLayout;// 本月账单
    private TextView monthBillNumsText;// 本月账单数
    private TextView monthFinishNumsText;// 本月完工数

    private LinearLayout depositLayout;// 储值卡余额
    private TextView memberTotalAmountText;// 会员余额
    private TextView memberIncreasedAmountText;// 今日增加
    private TextView memberConsumedAmountText;// 今日消耗

    private LinearLayout vipLayout;// 会员卡余额
    private TextView depositBalanceText;// 储值
    private TextView deductionAmountText;// 抵扣
    private TextView increasedAmountText;// 本月

    private LinearLayout clientsLayout;// 客户
    private TextView clientNumsText;// 客户数量
    private TextView memberTotalNumsText;// 会员数量
    private TextView memberPercentText;// 会员占比
    private TextView carTotalNumsText;// 车辆数量
    private TextView increasedClientNumsText;// 本月新增客户数
    private TextView increasedCarNumsText;// 本月新增车辆数

    private LinearLayout wechatLayout;// 微信
    private TextView fansTotalNumsText;// 粉丝数
    private TextView bindPhoneNumsText;// 绑定数
    private TextView increasedFansNumsText;// 今日新增
    private TextView increasedBindPhoneNumsText;// 今日新增

    private ScrollView contentScroll;
    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;

    @Override
    protected int getContentView() {
        return R.layout.workbench_fragment;
    }

    @Override
    protected void initView(View currentView) {
        activity = getActivity();
        findViews(currentView);
        setListener();
        // Sections are hidden before the data arrives; showStatistics fills texts whatever their
        // visibility, so hidden sections stay hidden.
        updateSectionVisibility();
        init();
    }

    private void findViews(View currentView) {
        todayBillsLayout = (LinearLayout) currentView.findViewById(R.id.ll_todayBills);
        todayBillNumsText = (TextView) currentView.findViewById(R.id.tv_todayBillNums);
        todayFinishNumsText = (TextView) currentView.findViewById(R.id.tv_todayFinishNums);

        monthBillsLayout = (LinearLayout) currentView.findViewById(R.id.ll_monthBills);
        monthBillNumsText = (TextView) currentView.findViewById(R.id.tv_monthBillNums);
        monthFinishNumsText = (TextView) currentView.findViewById(R.id.tv_monthFinishNums);

        depositLayout = (LinearLayout) currentView.findViewById(R.id.ll_deposit);
        memberTotalAmountText = (TextView) currentView.findViewById(R.id.tv_memberTotalAmount);
        memberIncreasedAmountText = (TextView) currentView.findViewById(R.id.tv_memberIncreasedAmount);
        memberConsumedAmountText = (TextView) currentView.findViewById(R.id.tv_memberConsumedAmount);

        vipLayout = (LinearLayout) currentView.findViewById(R.id.ll_vip);
        depositBalanceText = (TextView) currentView.findViewById(R.id.tv_depositBalance);
        deductionAmountText = (TextView) currentView.findViewById(R.id.tv_deductionAmount);
        increasedAmountText = (TextView) currentView.findViewById(R.id.tv_increasedAmount);

        clientsLayout = (LinearLayout) currentView.findViewById(R.id.ll_clients);
        clientNumsText = (TextView) currentView.findViewById(R.id.tv_clientNums);
        memberTotalNumsText = (TextView) currentView.findViewById(R.id.tv_memberTotalNums);
        memberPercentText = (TextView) currentView.findViewById(R.id.tv_memberPercent);
        carTotalNumsText = (TextView) currentView.findViewById(R.id.tv_carTotalNums);
        increasedClientNumsText = (TextView) currentView.findViewById(R.id.tv_increasedClientNums);
        increasedCarNumsText = (TextView) currentView.findViewById(R.id.tv_increasedCarNums);

        wechatLayout = (LinearLayout) currentView.findViewById(R.id.ll_wechat);
        fansTotalNumsText = (TextView) currentView.findViewById(R.id.tv_fans_total_nums);
        bindPhoneNumsText = (TextView) currentView.findViewById(R.id.tv_bind_phone_nums);
        increasedFansNumsText = (TextView) currentView.findViewById(R.id.tv_increased_fans_nums);
        increasedBindPhoneNumsText = (TextView) currentView.findViewById(R.id.tv_increased_bind_phone_nums);

        contentScroll = (ScrollView) currentView.findViewById(R.id.sv_content);
        errorLayout = (LinearLayout) currentView.findViewById(R.id.ll_error);
        loadingLayout = (LinearLayout) currentView.findViewById(R.id.ll_loading);
    }

    private void setListener() {
    }

    /**
     * 根据权限 显示或隐藏各统计区域
     */
    private void updateSectionVisibility() {
        // Each section is tied to one code string in the permission set. A code that is missing
        // hides its section with GONE, so the section takes no space.
        Set<String> authSet = LocalStore.getAclSet();
        // 首页统计
        if (authSet.contains("208")) {
            // 今日统计
            todayBillsLayout.setVisibility(View.VISIBLE);
        } else {
            todayBillsLayout.setVisibility(View.GONE);
        }
        if (authSet.contains("209")) {
            // 本月统计
            monthBillsLayout.setVisibility(View.VISIBLE);
        } else {
            monthBillsLayout.setVisibility(View.GONE);
        }
        if (authSet.contains("210")) {
            // 储值卡：
            depositLayout.setVisibility(View.VISIBLE);
        } else {
            depositLayout.setVisibility(View.GONE);
        }
        if (authSet.contains("211")) {
            // 客户车辆
            clientsLayout.setVisibility(View.VISIBLE);
        } else {
            clientsLayout.setVisibility(View.GONE);
        }
        if (authSet.contains("212")) {
            // 绑定微信
            wechatLayout.setVisibility(View.VISIBLE);
        } else {
            wechatLayout.setVisibility(View.GONE);
        }
        if (authSet.contains("213")) {
            // 会员卡
            vipLayout.setVisibility(View.VISIBLE);
        } else {
            vipLayout.setVisibility(View.GONE);
        }
    }

    private void init() {

        // Reads the request from the intent, falling back to a new default request when the extra
        // is missing.
        WorkBenchOperationIndexRequest request = (WorkBenchOperationIndexRequest) activity.getIntent()
                .getSerializableExtra("WorkBenchOperationIndexRequest");
        if (request == null) {
            request = new WorkBenchOperationIndexRequest();
        }
        WorkBenchOperationIndexTask task = new WorkBenchOperationIndexTask(activity,
                new TaskListener<ResponseResult<WorkBenchOperationIndexResult>>() {

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPreExecute() {
                        // Before the request, only the loading layout is visible.
                        loadingLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        contentScroll.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPostExecute(ResponseResult<WorkBenchOperationIndexResult> result) {
                        loadingLayout.setVisibility(View.GONE);
                        // The default network error text remains only when result is null.
                        String msg = activity.getString(R.string.error_net_code_default);
                        boolean success = false;
                        if (result != null) {
                            msg = result.msg;
                            success = result.success;
                            if (success) {
                                // A successful response with no resultObject shows the error
                                // layout with no toast, because success is true.
                                if (result.resultObject != null) {
                                    contentScroll.setVisibility(View.VISIBLE);
                                    showStatistics(result.resultObject);
                                } else {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    contentScroll.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Handles a null result and success false alike: the error layout shows,
                        // along with a toast of the server message or the default text.
                        if (!success) {
                            errorLayout.setVisibility(View.VISIBLE);
                            contentScroll.setVisibility(View.GONE);
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
        // The request must be set before execute.
        task.setRequest(request);
        task.execute();
    }

    /**
     * Each group is written only when it is non-null; a null group leaves that group's texts as
     * they were.
     */
    private void showStatistics(WorkBenchOperationIndexResult workBenchOperationIndexResult) {
        // 今日账单
        if (workBenchOperationIndexResult.countTodayBills != null) {
            todayBillNumsText.setText(workBenchOperationIndexResult.countTodayBills.todayBillNums);
            todayFinishNumsText.setText(workBenchOperationIndexResult.countTodayBills.todayFinishNums);
        }
        // 本月账单
        if (workBenchOperationIndexResult.countMonthBills != null) {
            monthBillNumsText.setText(workBenchOperationIndexResult.countMonthBills.monthBillsNums);
            monthFinishNumsText.setText(workBenchOperationIndexResult.countMonthBills.monthFinishNums);
        }
        // 储值卡余额
        if (workBenchOperationIndexResult.countDeposit != null) {
            // Money values are run through DecimalUtils.stripTrailingZeros and shown after a "¥"
            // prefix.
            depositBalanceText.setText("¥"
                    + DecimalUtils.stripTrailingZeros(workBenchOperationIndexResult.countDeposit.depositBalance));
            deductionAmountText.setText("¥"
                    + DecimalUtils.stripTrailingZeros(workBenchOperationIndexResult.countDeposit.deductionAmount));
            increasedAmountText.setText("¥"
                    + DecimalUtils.stripTrailingZeros(workBenchOperationIndexResult.countDeposit.increasedAmount));
        }
        // 会员卡余额
        if (workBenchOperationIndexResult.countVipClients != null) {
            memberTotalAmountText.setText("¥"
                    + DecimalUtils.stripTrailingZeros(workBenchOperationIndexResult.countVipClients.memberTotalAmount));
            memberIncreasedAmountText.setText("¥"
                    + DecimalUtils.stripTrailingZeros(workBenchOperationIndexResult.countVipClients.memberIncreasedAmount));
            memberConsumedAmountText.setText("¥"
                    + DecimalUtils.stripTrailingZeros(workBenchOperationIndexResult.countVipClients.memberConsumedAmount));
        }
        // 车辆客户信息
        if (workBenchOperationIndexResult.countClients != null) {
            clientNumsText.setText(workBenchOperationIndexResult.countClients.clientNums);
            memberTotalNumsText.setText(workBenchOperationIndexResult.countClients.memberTotalNums);
            // The percentage is formatted with the same helper and gets "%" appended.
            memberPercentText.setText(
                    DecimalUtils.stripTrailingZeros(workBenchOperationIndexResult.countClients.memberPercent) + "%");
            carTotalNumsText.setText(workBenchOperationIndexResult.countClients.carTotalNums);
            increasedClientNumsText.setText(workBenchOperationIndexResult.countClients.increasedClientNums);
            increasedCarNumsText.setText(workBenchOperationIndexResult.countClients.increasedCarNums);
        }
        // 微信粉丝信息
        if (workBenchOperationIndexResult.countWeChat != null) {
            fansTotalNumsText.setText(workBenchOperationIndexResult.countWeChat.fansTotalNums);
            increasedFansNumsText.setText(workBenchOperationIndexResult.countWeChat.increasedFansNums);
            bindPhoneNumsText.setText(workBenchOperationIndexResult.countWeChat.bindPhoneNums);
            increasedBindPhoneNumsText.setText(workBenchOperationIndexResult.countWeChat.increasedBindPhoneNums);
        }
    }

    /**
     * Left empty: setListener registers no views, so nothing reaches this method.
     */
    @Override
    public void onClick(View v) {
    }

}
