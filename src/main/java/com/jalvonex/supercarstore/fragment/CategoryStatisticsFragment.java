/*
 * Loads per-item statistics of goods or services for one second-level category, over the date
 * range given in the activity's intent, and lists them; tapping a row opens the output value
 * detail for that item. initView finds the views, then init builds a request from the intent and
 * the session's current company and starts the task. Its onPostExecute either calls showList or
 * shows the empty view. itemType "0" selects the goods id and goods names, and any other value
 * selects the service ones.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import app.task2.ListGoodsStatisticsBySecondCategoryTask;
import app.util3.MoneyUtils;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.GoodsOrServiceStatisticsBySecondCategory;
import com.jalvonex.supercarstore.model.ListGoodsOrServiceStatisticsBySecondCategoryRequest;
import com.jalvonex.supercarstore.model.NextLevelCategoryDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

public class CategoryStatisticsFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = CategoryStatisticsFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    /**
     * A plain ListView; each call to showList sets a new adapter on it.
     */
    private ListView listView;
    private String startTime;
    private String endTime;
    private String itemType;
    private ViewHolderAdapter<GoodsOrServiceStatisticsBySecondCategory> adapter;

    private void findViews(View contentView) {
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
        listView = (ListView) contentView.findViewById(R.id.lv_content);
    }

    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        itemType = activity.getIntent().getStringExtra("itemType");
        NextLevelCategoryDetail categoryDetail = (NextLevelCategoryDetail) activity.getIntent().getSerializableExtra("NextLevelCategoryDetail");
        ListGoodsOrServiceStatisticsBySecondCategoryRequest request = new ListGoodsOrServiceStatisticsBySecondCategoryRequest();
        // Times are appended so the range covers whole days from startTime to endTime, both
        // included.
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        // Without a category extra, neither second-category id is set on the request.
        if (categoryDetail != null) {
            if ("0".equals(itemType)) {
                request.goodsSecondCategoryId = categoryDetail.categoryId;
            } else {
                request.serviceSecondCategoryId = categoryDetail.categoryId;
            }
        }


        UserInfo mInfo = UserSession.getUserInfo();
        // companyId is left unset when the session has no user or no current company.
        if (mInfo != null && mInfo.curCompany != null) {
            Company curCompany = mInfo.curCompany;
            request.companyId = curCompany.companyId;
        }
        ListGoodsStatisticsBySecondCategoryTask task = new ListGoodsStatisticsBySecondCategoryTask(activity, new TaskListener<ResponseResult<List<GoodsOrServiceStatisticsBySecondCategory>>>() {
            @Override
            public void onPreExecute() {
                // Hides the empty view for as long as the request runs.
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<List<GoodsOrServiceStatisticsBySecondCategory>> response) {
                // For a null response, only the loading view is hidden; the list and the empty
                // view keep their previous state and no message is shown.
                loadingLayout.setVisibility(View.GONE);
                String msg = activity.getString(R.string.data_error);
                if (response != null) {
                    msg = response.msg;
                    boolean error = !response.success;
                    if (!error) { // 请求成功
                        // A null or empty result on success shows the empty view without a toast.
                        if ((response.resultObject != null) && (response.resultObject.size() > 0)) { // 有数据
                            // 显示列表
                            showList(response.resultObject);
                        } else { // 无数据
                            // 显示无数据页面
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                    // A failed response shows the server's message and replaces the list with the
                    // empty view.
                    if (error) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show(); // 显示错误消息

                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });

        task.setRequest(request);
        task.execute();
    }

    /**
     * Builds a new adapter over the result on every call, replacing any earlier one.
     */
    private void showList(List<GoodsOrServiceStatisticsBySecondCategory> resultObject) {

        adapter = new ViewHolderAdapter<GoodsOrServiceStatisticsBySecondCategory>(activity, resultObject, R.layout.item_member_goods_or_service_tab) {

            @Override
            public void convert(ViewHolder holder, final GoodsOrServiceStatisticsBySecondCategory goodsOrServiceStatisticsBySecondCategory, int position) {
                LinearLayout rootLayout = (LinearLayout) holder.findView(R.id.ll_root);
                TextView tvName = (TextView) holder.findView(R.id.tv_name);
                TextView tvTotal = (TextView) holder.findView(R.id.tv_total);
                TextView tvNum = (TextView) holder.findView(R.id.tv_num);
                View divider = holder.findView(R.id.divider);
                if ("0".equals(itemType)) {
                    tvName.setText(goodsOrServiceStatisticsBySecondCategory.goodsName);
                } else {
                    tvName.setText(goodsOrServiceStatisticsBySecondCategory.serviceItemName);
                }
                tvTotal.setText(goodsOrServiceStatisticsBySecondCategory.total);
                // num must parse as a double; it is formatted by MoneyUtils.formatTwoDecimals and
                // followed by memberCardPayTotalNum in full-width parentheses.
                tvNum.setText(MoneyUtils.formatTwoDecimals(Double.valueOf(goodsOrServiceStatisticsBySecondCategory.num)) + "（" + goodsOrServiceStatisticsBySecondCategory.memberCardPayTotalNum + "）");

                // The listener captures this row's item, so a tap opens the detail for that item
                // with the fragment's startTime, endTime and itemType.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openOutputValueDetail(activity, startTime, endTime, itemType, goodsOrServiceStatisticsBySecondCategory);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_goods_or_service_tab_list;
    }

    @Override
    protected void initView(View contentView) {
        // activity must be set before init(), which reads the intent and creates the task with it.
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {

    }

    private void setListener() {

    }
}
