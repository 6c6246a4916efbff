/*
 * Loads one list of people from ApprovalListTask and shows each person's realName, plus the post
 * line when there is one. Tapping a row opens the invite-apply detail screen for that person's
 * pendingApprovalUserId. initView stores the activity, binds the three layouts, makes the empty
 * layout a retry button and starts the first request. Each request first shows only the loading
 * layout. It then ends in one of two states: the list is shown, or the empty layout is shown.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ApprovalListItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.ApprovalListTask;

import java.util.ArrayList;

/**
 * 审核通过人员列表
 */
public class ApprovalListFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = ApprovalListFragment.class.getSimpleName();

    private Activity activity;

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView listView;

    /**
     * The adapter item is cast to ApprovalListItem, so this listener only fits the adapter built
     * in showApprovals, which is also the only place it is attached.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ApprovalListItem item = (ApprovalListItem) parent.getAdapter().getItem(position);
            ActivityNavigator.openInviteApplyDetail(activity, item.pendingApprovalUserId);
        }
    };

    /**
     * A new task object is built on every call, so the retry tap wired in setListener can run the
     * request again as often as needed.
     */
    private void init() {
        ApprovalListTask task = new ApprovalListTask(activity,
                new TaskListener<ResponseResult<ArrayList<ApprovalListItem>>>() {
                    @Override
                    public void onProgressUpdate(String... message) {

                    }

                    @Override
                    public void onPreExecute() {
                        // The list and the empty layout are both hidden first, so only the loading
                        // layout shows while the request runs, including on a retry.
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(ResponseResult<ArrayList<ApprovalListItem>> result) {
                        activity.getString(R.string.request_fail);
                        boolean success = false;
                        // A request counts as a success only when the result is non-null, its
                        // success flag is true and its list is non-null with at least one entry.
                        // An empty list therefore falls through to the empty layout.
                        if (null != result && result.success
                                && null != result.resultObject && result.resultObject.size() > 0) {
                            success = true;
                            showApprovals(result.resultObject);
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                        // On failure the list keeps the GONE visibility set in onPreExecute, so
                        // rows from an earlier successful load are not shown under the empty
                        // layout.
                        if (!success) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                });
        task.execute("1");
    }

    /**
     * Every call builds a new adapter over the given list and replaces whatever adapter the list
     * had before; nothing is appended.
     */
    private void showApprovals(ArrayList<ApprovalListItem> approvals) {

        ViewHolderAdapter<ApprovalListItem> adapter = new ViewHolderAdapter<ApprovalListItem>(activity, approvals, R.layout.item_approval_list) {
            @Override
            public void convert(ViewHolder holder, ApprovalListItem item, int pos) {
                TextView nameText = (TextView) holder.findView(R.id.name);
                TextView desText = (TextView) holder.findView(R.id.des);
                nameText.setText(item.realName);
                // TextUtils.isEmpty is true for both null and "", so either case collapses the
                // description line and leaves only the name.
                if (!TextUtils.isEmpty(item.post)) {
                    desText.setVisibility(View.VISIBLE);
                    desText.setText(item.post);
                } else {
                    desText.setVisibility(View.GONE);
                }

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The view with id ll_retry is the one this class uses as its empty layout.
     */
    private void bindViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_retry);
        listView = (ListView) view.findViewById(R.id.lv_items);
    }

    /**
     * Tapping the empty layout repeats the whole load through init.
     */
    private void setListener() {
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
    }


    @Override
    protected int getContentView() {
        return R.layout.approval_list_fragment;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * activity must be set before init, because the task and its listeners use it. bindViews must
     * run before setListener, which dereferences emptyLayout.
     */
    @Override
    protected void initView(View view) {
        activity = this.getActivity();
        bindViews(view);
        setListener();
        init();
    }
}
