/*
 * Lists the revenue subtypes fetched by FindRevenueSubTypeTask, keeping one kind according to the
 * "revenueType" extra: "0" keeps INCOME entries and "1" keeps OUTCOME. A tap on a row returns that
 * entry as the activity result under "FindRevenueSubTypeDetail" and finishes, so there is no
 * separate confirm step. An entry passed in under the same extra is preselected by matching
 * revenueSubtypeId. Control runs from onCreate through loadIntentExtras and the request, then on
 * the response through splitByRevenueType, setupAdapter and preselectCurrentItem.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.FindRevenueSubTypeTask;

/**
 * 选择收支项目列表
 */

public class SelectRevenueItemRightPopupWindow extends BaseRightSlideWindowAct {

    private Activity activity;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private ListView listView;
    private ViewHolderAdapter<FindRevenueSubTypeDetail> adapter;
    /**
     * Holding lists filled by splitByRevenueType. Because the filter keeps one kind only, at most
     * one of the two is non-empty.
     */
    private List<FindRevenueSubTypeDetail> incomeList = new ArrayList<>();// 收入
    private List<FindRevenueSubTypeDetail> outcomeList = new ArrayList<>();// 支出
    private FindRevenueSubTypeDetail detail;
    private String revenueType;// 0收入，1支出
    private int selectedIndex = -1;
    /**
     * Backing list of the adapter; row positions and selectedIndex index into it.
     */
    private List<FindRevenueSubTypeDetail> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_revenue_item);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        initCustomViews();
        loadIntentExtras();
    }

    /**
     * 加载页面初始化数据
     */
    private void loadIntentExtras() {
        detail = (FindRevenueSubTypeDetail) activity.getIntent().getSerializableExtra("FindRevenueSubTypeDetail");
        revenueType = activity.getIntent().getStringExtra("revenueType");
        // The request starts only after revenueType is read, so splitByRevenueType sees the
        // requested kind when the response arrives.
        requestRevenueSubTypes();
    }


	/*
     * 条目类型  收入 INCOME  支出  OUTCOME
	 */

    private void requestRevenueSubTypes() {
        FindRevenueSubTypeTask task = new FindRevenueSubTypeTask(activity, new TaskListener<ResponseResult<List<FindRevenueSubTypeDetail>>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<List<FindRevenueSubTypeDetail>> result) {
                loadingView.setVisibility(View.GONE);
                boolean userCancel = false;
                String errorMessage = activity.getString(R.string.request_failure_please_try_later);
                if (result != null) {
                    errorMessage = result.msg;
                    // userCancel holds result.success. Only a successful, non-empty response
                    // builds the list; a successful response with a null or empty list shows the
                    // empty view and no toast.
                    userCancel = result.success;
                    if (userCancel) {
                        if (null != result.resultObject && result.resultObject.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            splitByRevenueType(result.resultObject);
                            setupAdapter();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
                // A null response toasts the generic failure string, and an unsuccessful one
                // toasts the server's msg.
                if (!userCancel) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * 预处理选择收支项目
     */
    private void preselectCurrentItem() {
        if (null == detail) {
            return;
        }
        // Stops at the first entry with an equal revenueSubtypeId; with no match selectedIndex
        // stays -1. The redraw below makes the tick visible.
        for (int i = 0; i < items.size(); i++) {
            FindRevenueSubTypeDetail item = items.get(i);
            if (detail.revenueSubtypeId.equals(item.revenueSubtypeId)) {
                selectedIndex = i;
                break;
            }
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 查找控件
     */
    private void findViews() {
        listView = (ListView) findViewById(R.id.listView);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);
    }

    /**
     * 设置收入或者支出列表
     */
    private void splitByRevenueType(List<FindRevenueSubTypeDetail> dictinarys) {
        // Example: revenueType "0" with entries INCOME a, OUTCOME b, INCOME c leaves items as a,
        // c. Any other revenueType value keeps nothing, so the list shows no rows.
        for (FindRevenueSubTypeDetail dictinary : dictinarys) {
            if ("0".equals(revenueType) && "INCOME".equals(dictinary.revenueType)) {
                incomeList.add(dictinary);
            } else if ("1".equals(revenueType) && "OUTCOME".equals(dictinary.revenueType)) {
                outcomeList.add(dictinary);
            }
        }
        if (incomeList.size() > 0) {
            items.addAll(incomeList);
        }
        if (outcomeList.size() > 0) {
            items.addAll(outcomeList);
        }
    }

    /**
     * 设置Adapter
     */
    private void setupAdapter() {
        adapter = new ViewHolderAdapter<FindRevenueSubTypeDetail>(activity, items, R.layout.item_common_select_list_view_no_padding) {
            @Override
            public void convert(ViewHolder holder, FindRevenueSubTypeDetail item, final int position) {
                TextView tv_name = (TextView) holder.findView(R.id.tv_content);
                LinearLayout rootView = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                ImageView iv_check = (ImageView) holder.findView(R.id.iv_checked);
                View view_divider_content = holder.findView(R.id.view_divider_content);
                View view_divider_last = holder.findView(R.id.view_divider_last);
                // The last row swaps the content divider for the closing divider; every other row
                // shows the content divider.
                if (position == items.size() - 1) {// 最后一条隐藏
                    view_divider_content.setVisibility(View.GONE);
                    view_divider_last.setVisibility(View.VISIBLE);
                } else {
                    view_divider_content.setVisibility(View.VISIBLE);
                    view_divider_last.setVisibility(View.GONE);
                }
                tv_name.setText(item.revenueSubtypeName);
                if (selectedIndex == position) {
                    iv_check.setVisibility(View.VISIBLE);
                } else {
                    iv_check.setVisibility(View.GONE);
                }
                // A tap always selects its row rather than toggling it, then returns that entry
                // and closes the window.
                rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.putExtra("FindRevenueSubTypeDetail", (Serializable) items.get(selectedIndex));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });

            }
        };
        listView.setAdapter(adapter);
        preselectCurrentItem();
    }


    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    private void initCustomViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
