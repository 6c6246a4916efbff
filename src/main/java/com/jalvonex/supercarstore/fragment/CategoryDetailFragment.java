/*
 * Shows the second-level categories of one first-level category, read from the hosting activity's
 * intent, as a list whose rows open goods-or-service statistics for the tapped category. initView
 * first finds the views, then init reads the time range, the item type and the serialized
 * FirstCategoryDetail. showCategories builds the row adapter only when the child list is
 * non-empty. The item type, kept in a field, decides whether each row shows its cost/gross-profit
 * text and whether the summary view is visible.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.FirstCategoryDetail;
import com.jalvonex.supercarstore.model.NextLevelCategoryDetail;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.util3.MoneyUtils;

/**
 * 描述：统计总览类统计二级分类详情界面的Fragment。
 */
public class CategoryDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = CategoryDetailFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout headerLayout;
    private LinearLayout emptyLayout;
    private TextView summaryView;
    private ListView listView;
    private ViewHolderAdapter<NextLevelCategoryDetail> adapter;
    private String startTime;
    private String endTime;
    private String itemType;
    @Override
    protected int getContentView() {
        return R.layout.fragment_category_detail;
    }

    @Override
    protected void initView(View view) {
        // The activity is cached first because init reads its intent and the adapter and click
        // handler use it as context.
        activity = getActivity();
        findViews(view);
        setListener();
        // init runs after findViews because it sets summaryView's visibility and may attach the
        // adapter to listView.
        init();
    }
    private void findViews(View view) {
        headerLayout = (LinearLayout) view.findViewById(R.id.ll_add);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        summaryView = (TextView) view.findViewById(R.id.tv_summary);
        listView = (ListView) view.findViewById(R.id.lv_category_detail);
    }

    private void setListener() {
    }
    private void showCategories(List<NextLevelCategoryDetail> categories) {
        // The anonymous adapter reads itemType, startTime and endTime from the fragment's fields
        // whenever a row is bound or clicked, so they hold whatever init stored before this call.
        adapter = new ViewHolderAdapter<NextLevelCategoryDetail>(activity,
                categories, R.layout.item_statistics_category) {
            @Override
            public void convert(ViewHolder holder, final NextLevelCategoryDetail category,
                                int position) {
                LinearLayout rootLayout = (LinearLayout) holder.findView(R.id.ll_root);
                TextView nameView = (TextView) holder.findView(R.id.tv_name);
                TextView costView = (TextView) holder.findView(R.id.tv_cost);
                TextView totalView = (TextView) holder.findView(R.id.tv_total);
                TextView numView = (TextView) holder.findView(R.id.tv_num);
                View divider = holder.findView(R.id.divider);

                nameView.setText(category.categoryName);
                totalView.setText(category.total);
                // Only item type "0" gets the cost text; any other value, including null from a
                // missing extra, hides it, and "0".equals avoids dereferencing a null itemType.
                if ("0".equals(itemType)) {
                    costView.setVisibility(View.VISIBLE);
                    // Both amounts pass through stripTrailingZeros and are joined by a slash,
                    // giving cost/gross profit.
                    costView.setText(MoneyUtils.stripTrailingZeros(category.cost) + "/" + MoneyUtils.stripTrailingZeros(category.grossProfitTotal));
                } else {
                    costView.setVisibility(View.GONE);
                }
                // num is parsed with Double.valueOf, so a null or non-numeric count throws here;
                // the member-card pay count follows in full-width parentheses.
                numView.setText(MoneyUtils.formatTwoDecimals(Double.valueOf(category.num)) + "（" + category.memberCardPayNum + "）");
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click passes the row's own category plus the same time range and
                        // item type this screen was opened with.
                        ActivityNavigator.openGoodsOrServiceStatisticsBySecondCategory(activity, category, startTime, endTime, itemType);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        itemType = activity.getIntent().getStringExtra("itemType");
        // When the extra is absent, categoryDetail is null and nothing is listed.
        FirstCategoryDetail categoryDetail = (FirstCategoryDetail) activity.getIntent().getSerializableExtra("FirstCategoryDetail");
        if (categoryDetail != null) {
            List<NextLevelCategoryDetail> nextLevelCategoryDetails = categoryDetail.nextLevelCategoryDetails;
            // A null or empty child list skips showCategories, leaving listView without an
            // adapter.
            if (nextLevelCategoryDetails != null && nextLevelCategoryDetails.size() > 0) {
                showCategories(nextLevelCategoryDetails);
            }
        }
        // Uses the same item-type rule as the rows, so the summary and the cost text appear
        // together.
        if ("0".equals(itemType)) {
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
