/*
 * Lists share holders in pages of ten, filtered by the search box, and returns the one the user
 * taps. initView binds the views and wires the search box and the pull-up gesture. It then calls
 * init, which sets the hint and calls resetAndLoad to start again from page 0. loadHolders sends
 * one page request, and its callback appends rows through showHolders, advances page and clears
 * the loading flag. loadGeneration tags each request, so a response from before the latest reset
 * is dropped.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ListShareHolderRequest;
import com.jalvonex.supercarstore.model.ShareHolder;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.ListShareHolderTask;

public class ShareHolderFragment extends BaseProgressFragment implements View.OnClickListener {
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private Activity activity;
    public static final String TAG = PartnerStatisticsFragment.class.getSimpleName();
    private ClearEditTextForSearch searchEdit;
    /**
     * Adapter for the list. Null means nothing from the current search is shown yet, so the next
     * page creates a fresh adapter instead of appending to the old one.
     */
    private ViewHolderAdapter<ShareHolder> holderAdapter;

    /**
     * Zero-based index of the next page to request.
     */
    private int page = 0;
    /**
     * True while a page request is outstanding; the pull-up handler skips loading while it is set.
     */
    private boolean loading = false;
    /**
     * Incremented by each reset; responses carrying an older value are ignored.
     */
    private int loadGeneration = 0;

    private void findViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pulltorefreshlistview);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_nodatalayout);
        searchEdit=(ClearEditTextForSearch)view.findViewById(R.id.et_search);
    }

    private void init() {
        searchEdit.getEditText().setHint("搜索名字、手机号");
        resetAndLoad();
    }

    /**
     * Appends to the existing adapter, or, right after a reset, builds a new one bound to
     * item_shareholder and sets it on the list.
     */
    private void showHolders(final List<ShareHolder> holders) {
        if (holderAdapter != null) {
            holderAdapter.addItems(holders);
        } else {
            holderAdapter = new ViewHolderAdapter<ShareHolder>(activity, holders, R.layout.item_shareholder) {
                @Override
                public void convert(ViewHolder viewHolder, final ShareHolder shareHolder, int position) {
                    // ll_root is looked up through the com.netease.nim.uikit R class, not the
                    // app's own R.
                    LinearLayout rootLayout = (LinearLayout) viewHolder.findView(com.netease.nim.uikit.R.id.ll_root);
                    TextView nameText = (TextView) viewHolder.findView(R.id.tv_partner_name);
                    TextView phoneText = (TextView) viewHolder.findView(R.id.tv_phone);
                    nameText.setText(shareHolder.partnerName);
                    phoneText.setText(shareHolder.partnerPhone);
                    rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen holder is delivered through the default EventBus under
                            // "select_share_holder"; the activity result itself carries only
                            // RESULT_OK before the activity finishes.
                            EventMessage message = new EventMessage();
                            message.setAction("select_share_holder");
                            message.putObject("ShareHolder", shareHolder);
                            EventBus.getDefault().post(message);
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    });
                }
            };
            listView.setAdapter(holderAdapter);
        }
    }

    private void loadHolders() {
        loading = true;
        // Captured now, so the callback can tell whether a reset happened while this request was
        // in flight.
        final int generation = loadGeneration;
        ListShareHolderRequest request = new ListShareHolderRequest();
        request.key= searchEdit.getSearchText();
        request.state="0";
        // Turns the page into an offset; for example, page 2 requests rows 20 to 29.
        request.start = page * 10;
        request.max = 10;
        ListShareHolderTask task = new ListShareHolderTask(activity, new TaskListener<ResponseResult<CommonRowsResult<ShareHolder>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<ShareHolder>> result) {
                // A stale response leaves the views, page and loading untouched, because the newer
                // request owns them.
                if (generation != loadGeneration) {
                    return;
                }
                // These run for every outcome of the current request, including a null result, so
                // the spinner and the pull gesture never stay stuck.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                String errorMessage = activity.getString(R.string.operateFail);
                boolean success = false;
                if (result != null){
                    errorMessage = result.msg;
                    if (result.success) {
                        success = true;
                        // page advances after every successful response, including one with no
                        // rows.
                        page++;
                        // When a page has no rows, the empty layout is shown only if no earlier
                        // page was shown; otherwise the list stays as it is.
                        if (result.resultObject != null && result.resultObject.rows != null && result.resultObject.rows.size() >0) {
                            List<ShareHolder> holders = result.resultObject.rows;
                            if (holders != null && holders.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                showHolders(holders);
                            }else if (holderAdapter == null) {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }else if (holderAdapter == null) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!success) {
                    // On failure, rows already shown stay visible and only a list with nothing
                    // loaded gives way to the empty layout. The toast carries the server message,
                    // or operateFail when there is no result.
                    if (holderAdapter == null) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Nulling the adapter makes the first new page replace the old list. The generation is bumped
     * before loadHolders captures it, so responses to earlier requests no longer match and are
     * dropped.
     */
    private void resetAndLoad() {
        page = 0;
        holderAdapter = null;
        loadGeneration++;
        loadHolders();
    }

    private void onSearchChanged() {
        // Both branches call init, so any text change, including emptying the box, restarts from
        // page 0 with the new search text.
        if (TextUtils.isEmpty(searchEdit.getSearchText().toString())) {
            init();
        } else {
            init();
        }
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(searchTextListener);
        // Only pulling from the end is enabled, so the gesture serves only to load further pages.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_shareholder_page;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View view) {

    }

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener=new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onSearchTextChanged(Editable s) {
            if(loading){
                // Clears the flag before the reset; resetAndLoad then sets it again for the new
                // request.
                loading = false;
            }
            onSearchChanged();
        }
    };

    private ClearEditTextForSearch.OnClearListener clearListener=new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            // Clearing the search box restarts the list the same way a text change does.
            init();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载
            // While a request is in flight the pull is ignored, and that request's callback
            // completes the gesture through onRefreshComplete.
            if (loading) {
                return;
            }
            loadHolders();
        }
    };
}
