/*
 * Lists distributors page by page, filtered by search text, so that one can be picked and handed
 * back. loadDistributors asks DistributorListTask for ten rows starting at pageIndex * 10. The
 * first non-empty page creates the adapter, and later pages are appended to it. Pulling from the
 * end loads the next page, while a text change or clear resets pageIndex and the adapter and loads
 * from the start. Tapping a row posts a select_distributor event carrying that distributor, sets
 * RESULT_OK and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Distributor;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ListDistributorRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.DistributorListTask;

import de.greenrobot.event.EventBus;

import java.util.List;

/*
   分销-选择分销商
 */
public class DistributorSelectFragment extends BaseProgressFragment implements View.OnClickListener {

    public static final String TAG = PartnerStatisticsFragment.class.getSimpleName();

    private Activity activity;

    private PullToRefreshListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ClearEditTextForSearch searchView;// 搜索输入框

    private ViewHolderAdapter<Distributor> adapter;

    /**
     * Number of successful loads since the last reset. It sets the next request's offset.
     */
    private int pageIndex = 0;
    /**
     * True while a load is in flight. The pull listener uses it to skip overlapping page loads.
     */
    private boolean loading = false;
    /**
     * Incremented by each load. A response whose captured number no longer matches comes from an
     * older load and is ignored.
     */
    private int loadSeq = 0;

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.share_holder_or_client_channel_list_frag;
    }

    private void findViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
        loadingLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
        emptyLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);
        searchView = (ClearEditTextForSearch) view.findViewById(com.jalvonex.supercarstore.R.id.cet);
    }

    /**
     * Sets the search hint and reloads from the first page. Search changes and the clear button
     * also come through here.
     */
    private void init() {
        searchView.getEditText().setHint("搜索名字、手机号");
        reloadDistributors();
    }

    /**
     * If an adapter is already in place, the rows are appended. Otherwise a new adapter is made
     * over this list and set on the list view, replacing whatever it showed.
     */
    private void showDistributors(final List<Distributor> list) {
        if (adapter != null) {
            adapter.addItems(list);
            return;
        }
        adapter = new ViewHolderAdapter<Distributor>(activity, list, com.jalvonex.supercarstore.R.layout.share_holder_or_client_channel_list_item) {
            @Override
            public void convert(ViewHolder viewHolder, final Distributor item, int position) {
                LinearLayout rootLayout = (LinearLayout) viewHolder.findView(R.id.ll_root);
                TextView nameText = (TextView) viewHolder.findView(com.jalvonex.supercarstore.R.id.name_text_2);
                TextView phoneText = (TextView) viewHolder.findView(com.jalvonex.supercarstore.R.id.phone_text_2);

                nameText.setText(item.partnerName);
                phoneText.setText(item.partnerPhone);

                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选择该分销商
                        EventMessage message = new EventMessage();
                        // Hands the chosen distributor to EventBus subscribers under the key
                        // Distributor before the activity closes.
                        message.setAction("select_distributor");
                        message.putObject("Distributor", item);
                        EventBus.getDefault().post(message);

                        activity.setResult(Activity.RESULT_OK);// 有选中状态更新
                        activity.finish();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadDistributors() {
        ListDistributorRequest request = new ListDistributorRequest();
        // Capturing the number here lets the callback compare it with loadSeq later.
        final int seq = ++loadSeq;
        request.key = searchView.getSearchText();
        request.state = "0";
        // Example: after two successful pages pageIndex is 2, so start is 20 and max is 10.
        request.start = pageIndex * 10;
        request.max = 10;

        DistributorListTask task = new DistributorListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<Distributor>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<Distributor>> result) {
                // A stale response returns before touching the views or the loading flag; the
                // newest load's callback clears them.
                if (seq != loadSeq) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;

                String errMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean success = false;

                if (result != null) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;
                        pageIndex++;// 数据加载成功，才增加页码
                        // An empty page after earlier pages leaves the appended list as it is. The
                        // empty view is shown only when no adapter exists yet.
                        if (result.resultObject != null
                                && result.resultObject.rows != null
                                && result.resultObject.rows.size() > 0) {
                            List<Distributor> list = result.resultObject.rows;
                            if (list != null && list.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                showDistributors(list);
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (adapter == null) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Any failure hides the list, including pages already shown, and toasts either the
                // server message or the generic text.
                if (!success) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Clearing the page and the adapter makes the next successful load fetch the first page and
     * replace the list instead of appending to it.
     */
    private void reloadDistributors() {
        pageIndex = 0;
        adapter = null;
        loadDistributors();
    }

    /**
     * 搜索框信息改变
     */
    private void onSearchChanged() {
        // Either branch calls init, so any text change reloads from the first page with the
        // current search text.
        if (TextUtils.isEmpty(searchView.getSearchText().toString())) {
            init();
        } else {
            init();
        }
    }

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            // Clears the flag so that a pull right after a text change is not blocked. The new
            // load sets it again in onPreExecute.
            if (loading) {
                loading = false;
            }
            onSearchChanged();
        }
    };
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Skips the pull while a load runs. Otherwise the next page is requested with the
            // current pageIndex and search text.
            if (loading) {
                return;
            }
            loadDistributors();
        }
    };
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            init();
        }
    };

    private void setListener() {
        searchView.setOnClearListener(clearListener);
        searchView.setOnSearchTextChangedListener(searchTextListener);
        // With PULL_FROM_END, pulling past the bottom of the list triggers the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {

    }
}
