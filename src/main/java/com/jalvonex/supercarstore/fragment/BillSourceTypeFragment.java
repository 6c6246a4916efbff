/*
 * Shows a paged, searchable list of bill source types and lets the user edit or delete a type by
 * long-pressing its row. init() is the shared reset path: it cancels any running list request,
 * drops the adapter and reloads from page zero. Search edits, clearing the search, the active
 * filter and a successful delete all go through it. loadData() fetches ten rows per page using the
 * current search text and active flag; its callback appends rows, reports that no more exist, or
 * shows the empty layout. The loading flag is set before each request and cleared in the callback,
 * so pull-up paging cannot start a second request.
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
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillListSourceTypeRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EditSourceTypeRequest;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.BillSourceTypeListTask;
import app.task2.DeleteSourceTypeTask;
import app.util3.CompanyUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import permission.LocalStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BillSourceTypeFragment extends BaseProgressFragment implements
        View.OnClickListener {
    private static final String TAG = BillSettingFragment.class.getSimpleName();

    public ClearEditTextForSearch searchEdit;
    private LinearLayout progressLayout,emptyLayout;
    private PullToRefreshListView listView;
    private BillSourceTypeListTask listTask;
    private TextView shareTip;
    /**
     * Null until the first non-empty page arrives; init() sets it back to null so the next page
     * builds a fresh adapter instead of appending to the old rows.
     */
    private ViewHolderAdapter<SourceTypeInfo> adapter;

    /**
     * Number of pages loaded successfully; loadData() requests from row pageIndex*10 and
     * increments it after each successful response, including an empty one.
     */
    private int pageIndex = 0;
    /**
     * Sent as the request's isActive filter and changed through setActiveFilter().
     */
    private boolean isActive = true;
    /**
     * True from just before a list request executes until its callback runs, or until init() or a
     * search change cancels the request.
     */
    private boolean loading = false;

    private Activity activity;

    /**
     * setListener() puts the list in PULL_FROM_END mode, so pulls come from the end of the list
     * and each one loads the next page.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignore the pull while a page is still loading so two requests are not started for
            // the same pageIndex.
            if (loading) {
                return;
            }
            loadData();
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener searchWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onSearchTextChanged(Editable s) {
            // Cancel the request made for the old search text before the list restarts with the
            // new text.
            if (loading) {
                listTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };

    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            // Clearing the search box reloads the list from the first page.
            init();
        }
    };

    private StateSelectDialog operationDialog;
    /**
     * Builds the long-press menu for one row; each entry is added only if LocalStore's ACL set
     * holds its code, so with neither code present the dialog opens with no entries.
     */
    private void showOperationMenu(final SourceTypeInfo info, final int position) {
        List<State> list = new ArrayList<State>();
        final State edit = new State();
        // These values only tell the two entries apart in the selection callback.
        edit.value = "0";
        edit.desc = "编辑";

        final State delete = new State();
        delete.value = "1";
        delete.desc = "删除";

        Set<String> acls = LocalStore.getAclSet();
        if (acls.contains("345")) {
            list.add(edit);
        }
        if (acls.contains("346")) {
            list.add(delete);
        }
        // Kept in a field so the listener can dismiss the dialog that invoked it.
        operationDialog = new StateSelectDialog(activity, list, new StateSelectListener() {
            @Override
            public void onStateSelected(State state) {
                // A null selection returns early and leaves the dialog open.
                if (state==null){
                    return;
                }
                if (state.getValue().equals(delete.getValue())) {//删除
                    showDeleteDialog(info,position);
                } else if (state.getValue().equals(edit.getValue())) {//编辑
                    ActivityNavigator.openEditSourceType(activity,info);
                }
                operationDialog.dismiss();
            }
        });
        operationDialog.setTitle("请选择");
        operationDialog.show();
    }

    /**
     * Asks for confirmation showing the row's name; only confirming starts the delete, and
     * cancelling does nothing.
     */
    private void showDeleteDialog(final SourceTypeInfo info, final int position) {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... t) {
                deleteSourceType(info,position);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        confirmDialog.setMessage("删除" + info.name + "?");
        confirmDialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_billsetting;
    }

    @Override
    protected void initView(View contentView) {
        // Cache the activity first because the task callbacks and the adapter use this field;
        // views are found before listeners are attached, and init() runs last so the first load
        // finds everything in place.
        activity = getActivity();
        findViews(contentView);
        setListener();
        updateShareTip();
        init();
    }

    private void findViews(View contentView) {
        progressLayout = (LinearLayout) contentView.findViewById(R.id.layout_progress);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.layout_empty);
        searchEdit = (ClearEditTextForSearch) contentView.findViewById(R.id.search_edit);
        shareTip = (TextView) contentView.findViewById(R.id.tv_shareTip);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(searchWatcher);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(onRefreshListener);
    }

    /**
     * If info is null the request is sent without an id. On success the list reloads from page
     * zero via init(); otherwise the server's message, or a generic failure text when there is no
     * result, is shown.
     */
    private void deleteSourceType(SourceTypeInfo info,int position) {
        EditSourceTypeRequest request = new EditSourceTypeRequest();
        if (info!=null){
            request.billSourceTypeId = info.billSourceTypeId;
        }
        DeleteSourceTypeTask deleteTask = new DeleteSourceTypeTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = activity.getString(R.string.operating_failed);
                if (result != null) {
                    message = result.msg;
                    success = result.success;
                    if (success) {
                        init();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }

        });
        deleteTask.setRequest(request);
        deleteTask.execute();
    }

    /**
     * The first page creates the adapter and attaches it to the list; later pages append through
     * addItems().
     */
    private void setListItems(List<SourceTypeInfo> items) {
        if (adapter != null) {
            adapter.addItems(items);
        } else {
            adapter = new ViewHolderAdapter<SourceTypeInfo>(activity,
                    items, R.layout.item_source_type) {
                @Override
                public void convert(ViewHolder viewHolder, final SourceTypeInfo info,
                                    final int position) {
                    LinearLayout layoutRoot = (LinearLayout) viewHolder.findView(R.id.ll_root);
                    TextView tvName = (TextView) viewHolder.findView(R.id.tv_title);
                    TextView tvShare = (TextView) viewHolder.findView(R.id.tv_isShare);
                    tvName.setText(info.name);
                    // Central companies see whether each type is shared; other companies see a
                    // shared-by-head-office label only for types belonging to the central company,
                    // and a blank label otherwise.
                    if (CompanyUtils.isCentralCompany()) {
                        if (info.isShare) {
                            tvShare.setText("共享");
                        } else {
                            tvShare.setText("不共享");
                        }
                    }else {
                        if (info.isBelongToCentralCompany){
                            tvShare.setText("由总店共享");
                        }else {
                            tvShare.setText("");
                        }
                    }

                    layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showOperationMenu(info,position);
                            // Returning true consumes the long press.
                            return true;
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * The tip is visible only for a central company, matching the share labels shown in the rows.
     */
    private void updateShareTip() {
        if (CompanyUtils.isCentralCompany()) {
            shareTip.setVisibility(View.VISIBLE);
        } else {
            shareTip.setVisibility(View.GONE);
        }
    }

    /**
     * 用于请求数据，要设置pageIndex
     */
    private void loadData() {
        BillListSourceTypeRequest billListSourceTypeRequest=new BillListSourceTypeRequest();
        // The current search text is the name filter; an empty box sends an empty name.
        billListSourceTypeRequest.name = searchEdit.getEditText().getText().toString();
        billListSourceTypeRequest.isActive = isActive;
        //请求第pageIndex页
        billListSourceTypeRequest.start = pageIndex * 10;
        // With pageIndex 2, start is 20 and max is 10, asking for rows 20 through 29.
        billListSourceTypeRequest.max = 10;
        listTask = new BillSourceTypeListTask(activity,
                new TaskListener<ResponseResult<CommonRowsResult<SourceTypeInfo>>>() {
                    @Override
                    public void onPreExecute() {
                        progressLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<CommonRowsResult<SourceTypeInfo>> result) {
                        // Hide the spinner and end the pull animation on every outcome, and clear
                        // loading so the next pull can start.
                        progressLayout.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        loading = false;
                        boolean success = false;
                        String msg = activity.getString(R.string.operating_failed);
                        if (result != null) {
                            success = result.success;
                            msg = result.msg;
                            if (success) {
                                // Advance only on success, so a failed page is requested again on
                                // the next pull.
                                pageIndex++;
                                String total=result.resultObject.total;
                                List<SourceTypeInfo> items = result.resultObject.rows;
                                // Three outcomes: rows arrived; no rows but an adapter exists, so
                                // the end has been reached; or no rows on a fresh list, so the
                                // empty layout replaces the list.
                                if (items != null && items.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    setListItems(items);
                                } else if(adapter!=null){
                                    Toast.makeText(activity,"没有更多了", Toast.LENGTH_SHORT).show();
                                }else {
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // On failure the message is always shown; if nothing has loaded yet
                        // (pageIndex still 0), the empty layout is shown as well.
                        if (!success) {
                            // 首次请求网络
                            if (pageIndex == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        listTask.setRequest(billListSourceTypeRequest);
        // Set before execute() so a pull or search change arriving meanwhile sees the request as
        // running.
        loading = true;
        listTask.execute();
    }

    private void onSearchChanged() {
        String key = searchEdit.getText().toString();
        if (TextUtils.isEmpty(key)) {
            init();
            return;
        }
        init();
    }

    @Override
    public void onClick(View v) {

    }

    public void init() {
        if (loading) {
            listTask.cancel(true);
            loading = false;
        }
        // Nulling the adapter makes setListItems() build a new one, so old rows are replaced
        // rather than appended to.
        adapter = null;
        pageIndex = 0;
        loadData();
    }

    /**
     * Changing the active filter restarts the list from the first page with the new flag.
     */
    public void setActiveFilter(boolean active) {
        this.isActive = active;
        init();
    }
}
