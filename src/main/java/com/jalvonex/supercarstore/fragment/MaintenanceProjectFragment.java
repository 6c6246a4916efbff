/*
 * Requests the full list of maintenance projects from ListMaintenanceProjectTask once, with no
 * paging, and lists each project's name. Tapping a row opens the maintenance brand setting screen
 * with that project's name and id. initView stores the activity, binds the views and calls init,
 * which clears the adapter and starts the request. A failed request shows the retry layout and
 * toasts the server message or a fallback string. A successful but empty reply hides the list and
 * shows the same layout without a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.MaintenanceProjectBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.ListMaintenanceProjectTask;
import app.util3.CollectionUtils;

import java.util.List;

/**
 * @Description(描述):<br> 初始化维修项目
 */
public class MaintenanceProjectFragment extends BaseProgressFragment {
    private Activity activity;

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView listView;

    private ListMaintenanceProjectTask projectsTask;
    /**
     * Rebuilt on every successful response. The row click handler reads items through this field.
     */
    private ViewHolderAdapter<MaintenanceProjectBean> adapter;

    private void findViews(View rootView) {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_retry);
        listView = (ListView) rootView.findViewById(R.id.lv_items);
    }

    private void setListener() {
    }

    /**
     * Each call replaces both the adapter and the click listener, so items always come from the
     * latest loaded list.
     */
    private void bindProjects(final List<MaintenanceProjectBean> projects) {
        adapter = new ViewHolderAdapter<MaintenanceProjectBean>(activity, projects, R.layout.item_maintenance_project_list) {
            @Override
            public void convert(ViewHolder holder, final MaintenanceProjectBean item, int pos) {
                TextView projectText = (TextView) holder.findView(R.id.tv_item);
                projectText.setText(item.getMaintenanceItemName());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the adapter field, which bindProjects has just
                // set, rather than through parent.
                MaintenanceProjectBean item = adapter.getItem(position);
                if (item != null) {
                    ActivityNavigator.openMaintenanceBrandSetting(activity, item.getMaintenanceItemName(), item.getMaintenanceItemId());
                }
            }
        });
    }

    private void requestProjects() {
        projectsTask = new ListMaintenanceProjectTask(
                activity, new TaskListener<ResponseResult<List<MaintenanceProjectBean>>>() {

            @Override
            public void onPreExecute() {
                // Only the loading and empty layouts are switched here; the list keeps whatever
                // visibility it had before.
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... message) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<MaintenanceProjectBean>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                String msg = activity.getString(R.string.request_fail);
                if (null != result) {
                    msg = result.msg;
                    // success is copied straight from the result. An empty or null list on success
                    // goes to the empty-layout branch below and skips the failure toast.
                    success = result.success;
                    if (success) {
                        if (!CollectionUtils.isEmpty(result.resultObject)) {
                            bindProjects(result.resultObject);
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // Failure covers both a null result and a false success flag; msg falls back to
                // the request_fail string only when there is no result.
                if (!success) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    showToast(msg);
                }
            }
        });
        projectsTask.execute();
    }

    /**
     * The adapter is dropped before the request so that a reload cannot act on the previous
     * adapter.
     */
    public void init() {
        adapter = null;
        requestProjects();
    }

    /**
     * activity is set before init because the task and the adapter need it, and findViews must run
     * before any view is used.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.service_project_inite_fragment;
    }
}
