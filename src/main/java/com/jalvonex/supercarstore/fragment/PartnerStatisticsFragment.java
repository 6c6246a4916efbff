/*
 * Shows how many distributors, shareholders and promoters there are, and opens each group's list
 * screen when its row is tapped. On start, `loadTotals` runs a `PartnerTotalTask` with the loading
 * layout visible. When the response succeeds, `showTotals` writes the three counts. A failed
 * response hides the loading layout and shows the server's message, or a generic error string, in
 * a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.SumPartnerTotalResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.task2.PartnerTotalTask;

import org.android.tools.Toast.ToastUtils;

/**
 * 三栏的合伙人统计
 * */
public class PartnerStatisticsFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = PartnerStatisticsFragment.class.getSimpleName();
    private Activity activity;
    // 经销商菜单布局
    private LinearLayout distributorLayout;
    // 经销商数
    private TextView distributorCountText;
    // 股东菜单布局
    private LinearLayout shareholderLayout;
    // 股东数
    private TextView shareholderCountText;
    // 推广员菜单布局
    private LinearLayout promoterLayout;
    // 推广员数
    private TextView promoterCountText;
    // 加载数据中的布局
    private LinearLayout loadingLayout;
    // 刷新布局
    private LinearLayout refreshLayout;

    @Override
    protected void initView(View view) {
        // Views are found before listeners are attached, and both before `init` starts the load.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.partner_statistics_layout;
    }

    @Override
    public void onClick(View view) {
        // Each menu row opens its own list screen: distributors, shareholders or promoters.
        switch (view.getId()) {
            case R.id.distributorLayout:
                ActivityNavigator.openDistributorList(activity);
                break;
            case R.id.shareholderLayout:
                ActivityNavigator.openShareHolderList(activity);
                break;
            case R.id.promoterLayout:
                ActivityNavigator.openPromotersList(activity);
                break;
        }
    }

    private void setListener() {
        distributorLayout.setOnClickListener(this);
        shareholderLayout.setOnClickListener(this);
        promoterLayout.setOnClickListener(this);
    }

    private void findViews(View view) {
        distributorLayout = (LinearLayout) view.findViewById(R.id.distributorLayout);
        distributorCountText = (TextView) view.findViewById(R.id.distributorCountText);
        shareholderLayout = (LinearLayout) view.findViewById(R.id.shareholderLayout);
        shareholderCountText = (TextView) view.findViewById(R.id.shareholderCountText);
        promoterLayout = (LinearLayout) view.findViewById(R.id.promoterLayout);
        promoterCountText = (TextView) view.findViewById(R.id.promoterCountText);
        // The loading layout field is bound to the view with the `emptyLayout` id.
        loadingLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        refreshLayout = (LinearLayout) view.findViewById(R.id.refreshLayout);
    }

    private void init() {
        loadTotals();
    }

    /**
     * 显示经销商、股东、推广员的个数
     * */
    private void showTotals(SumPartnerTotalResult totalResult) {
        // Each count is wrapped in full-width parentheses; for example, a count of 5 shows as
        // "（5）".
        distributorCountText.setText("（" + totalResult.distributorNum + "）");
        shareholderCountText.setText("（" + totalResult.shareHolderNum + "）");
        promoterCountText.setText("（" + totalResult.promoterNum + "）");
    }

    /**
     * 加载经销商、股东、推广员的个数
     * */
    private void loadTotals() {
        PartnerTotalTask partnerTotalTask = new PartnerTotalTask(activity, new TaskListener<ResponseResult<SumPartnerTotalResult>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<SumPartnerTotalResult> result) {
                // The loading layout is hidden whatever the outcome.
                loadingLayout.setVisibility(View.GONE);
                boolean flag = false;
                String errorMsg = activity.getString(R.string.server_error);
                if (result != null) {
                    errorMsg = result.msg;
                    // A successful response with no result object leaves the counts unchanged and
                    // shows no toast.
                    if (result.success) {
                        flag = true;
                        if (result.resultObject != null) {
                            SumPartnerTotalResult totalResult = result.resultObject;
                            showTotals(totalResult);
                        }
                    }
                }
                if (!flag) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }
        });
        // The task runs without a request object set on it.
        partnerTotalTask.execute();
    }
}
