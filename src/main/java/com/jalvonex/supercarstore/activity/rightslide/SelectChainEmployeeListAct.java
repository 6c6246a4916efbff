/*
 * Lets the user pick one chain-store employee from a paged, searchable list and returns that pick
 * to the caller. The company and any earlier pick come in as intent extras, and resetList starts a
 * load from page 0. Each later load is started by a pull-up or a search edit and goes through
 * requestEmployees to ChainEmployeeListTask. On success, populateAdapter builds or extends the
 * adapter and then re-finds the earlier pick by accountUserId. The loading flag, page counter and
 * selection fields are shared by the listeners and the task callback, and the confirm button sends
 * selectedEmployee back with RESULT_OK.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ChainEmployee;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ListChainEmployeeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ChainEmployeeListTask;

/**
 * 连锁店选择负责人列表
 *
 */
public class SelectChainEmployeeListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectChainEmployeeListAct.class.getSimpleName();
    private Activity activity;

    private TextView titleView;// 标题栏
    private ClearEditTextForSearch searchView;
    private PullToRefreshListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private Button clearButton; // 清空按钮
    private Button confirmButton;// 确定按钮

    // 选择的对象
    private ChainEmployee selectedEmployee;// 当前已经选择的职员
    private Company company;// 选择连锁店

    // List
    private ChainEmployeeListTask loadTask;
    private ViewHolderAdapter<ChainEmployee> adapter;
    /**
     * Only pull-from-end is enabled in bindListeners, so this listener only ever loads the next
     * page.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        // 上拉加载更多
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull while a load is in flight is dropped, so at most one page request runs at a
            // time and page is never requested twice.
            if (loading) {
                return;
            }
            requestEmployees();
        }
    };
    /**
     * Set in onPreExecute and cleared in onPostExecute or when a search edit or clear cancels the
     * running task.
     */
    private boolean loading = false;
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable editable) {
            // A load still running for the old text is cancelled first, so its rows cannot be
            // appended to the list for the new text.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            restartSearch();
        }
    };
    /**
     * Same cancel-then-reset as a text change; requestEmployees then reads the cleared search
     * text.
     */
    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            resetList();
        }
    };
    /**
     * Number of pages loaded so far; it goes up only after a successful response and gives the
     * next start offset.
     */
    private int page = 0;
    /**
     * Row index drawn as checked, or -1 for none; it is reset with the list, because indexes
     * change when a new list is loaded.
     */
    private int selectedPosition = -1;

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_chain_employee_list);
        super.onCreate(savedInstanceState);
        activity = this;
        // Extras are read before the first request because requestEmployees needs company, and
        // findViews must run before resetList, which writes to titleView and searchView.
        readIntentExtras();
        findViews();
        bindListeners();
        resetList();
    }

    /**
     * Both branches reload from page 0, and requestEmployees reads the current search text itself.
     */
    private void restartSearch() {
        String content = searchView.getText().toString();
        if (TextUtils.isEmpty(content)) {
            resetList();
        } else {
            resetList();
        }
    }

    // 读取参数
    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        company = (Company) intent.getSerializableExtra("Company");
        selectedEmployee = (ChainEmployee) intent.getSerializableExtra("ChainEmployee");
    }

    private void bindListeners() {
        searchView.setOnClearListener(searchClearListener);
        searchView.setOnSearchTextChangedListener(searchTextListener);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        searchView = (ClearEditTextForSearch) findViewById(R.id.search_clear_edittext);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        loadingLayout = (LinearLayout) findViewById(R.id.linearLayout_loading);
        emptyLayout = (LinearLayout) findViewById(R.id.linearLayout_empty);
        clearButton = (Button) findViewById(R.id.button_clear_selected_item);
        confirmButton = (Button) findViewById(R.id.button_confirm_select_item);
    }

    /**
     * Dropping the adapter makes the next successful page build a new adapter and set it on the
     * list, rather than append to the old rows. selectedEmployee is kept, so
     * updateSelectionHighlight can re-mark it once its row loads again.
     */
    public void resetList() {
        titleView.setText("选择负责人");
        searchView.getEditText().setHint("搜索负责人名称、手机号");
        page = 0;
        selectedPosition = -1;
        adapter = null;
        requestEmployees();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns selectedEmployee under the same "ChainEmployee" key used for input; it may
            // be null after the clear button.
            case R.id.button_confirm_select_item: {
                Intent intent = new Intent();
                intent.putExtra("ChainEmployee", selectedEmployee);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            // Clears the pick without closing; the redraw lets convert see that no row now matches
            // -1.
            case R.id.button_clear_selected_item: {
                selectedEmployee = null;
                selectedPosition = -1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    // 请求
    private void requestEmployees() {
        // Pages are 10 rows long. For example, page 2 gives start 20 and max 10, so rows 20 to 29
        // are asked for. Without a company, companyId is left at its default.
        ListChainEmployeeRequest request = new ListChainEmployeeRequest();
        if (company != null) {
            request.companyId = company.companyId;
        }
        request.userState = "0";
        request.key = searchView.getText();
        request.start = 10 * page;
        request.max = 10;
        loadTask = new ChainEmployeeListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<ChainEmployee>>>() {

            @Override
            public void onPreExecute() {
                // The full loading view is shown only for the first page, and later pages rely on
                // the pull-to-refresh footer.
                if (page == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<ChainEmployee>> response) {
                boolean success = false;
                // Used as the toast text when the response is null, and replaced by the server's
                // msg when there is a response.
                String msg = activity.getString(R.string.error_no_more_data);
                loadingLayout.setVisibility(View.GONE);
                // The refresh indicator is closed and the flag cleared before the result is
                // checked, so a failed load still lets the next pull through.
                listView.onRefreshComplete();
                loading = false;
                if (response != null) {
                    msg = response.msg;
                    if (response.success) {
                        success = true;
                        // page is advanced on any success, even an empty one. An empty first page
                        // therefore leaves page at 1 and shows the empty view.
                        page++;
                        CommonRowsResult<ChainEmployee> listResult = response.resultObject;
                        // On success resultObject must be non-null.
                        String total = listResult.total;// 服务端返回的总数
                        if (listResult.rows != null && listResult.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            List<ChainEmployee> employees = response.resultObject.rows;
                            populateAdapter(employees);
                        } else {
                            // An empty page after the adapter already holds rows only toasts and
                            // keeps them. An empty first page hides the list and
                            // shows the empty view.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // On failure, an empty view is shown only for the first page, so rows already on
                // screen stay visible, and the message is toasted in both cases.
                if (success == false) {
                    if (page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    // AdapterView
    private void populateAdapter(List<ChainEmployee> employees) {
        // The first page creates the adapter and later pages append to it, so row positions keep
        // counting across pages.
        if (adapter != null) {
            adapter.addItems(employees);
        } else {
            adapter = new ViewHolderAdapter<ChainEmployee>(activity, employees, R.layout.list_item_chain_select_employee) {

                @Override
                public void convert(ViewHolder holder, final ChainEmployee item, final int position) {
                    LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.linearLayout_item);
                    TextView nameTextView = (TextView) holder.findView(R.id.textView_employee_name);
                    ImageView checkView = (ImageView) holder.findView(R.id.imageView_check);
                    TextView phoneTextView = (TextView) holder.findView(R.id.textView_phone_number);

                    nameTextView.setText(item.realName);
                    phoneTextView.setText(item.phone);

                    // Only the row whose position matches selectedPosition is drawn red with the
                    // check shown. The check is made INVISIBLE rather than GONE, so every row
                    // keeps the same layout.
                    if (selectedPosition == position) {
                        nameTextView.setTextColor(activity.getResources().getColor(R.color.color_common_red));
                        phoneTextView.setTextColor(activity.getResources().getColor(R.color.color_common_red));
                        checkView.setVisibility(View.VISIBLE);
                    } else {
                        nameTextView.setTextColor(activity.getResources().getColor(R.color.color_common_gray));
                        phoneTextView.setTextColor(activity.getResources().getColor(R.color.color_common_gray));
                        checkView.setVisibility(View.INVISIBLE);
                    }

                    itemLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The clicked row becomes the pick; notifyDataSetChanged redraws every
                            // visible row, so the old mark is cleared.
                            selectedPosition = position;
                            selectedEmployee = item;
                            notifyDataSetChanged();
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
        // Runs after each page, so an earlier pick that only shows up on a later page is still
        // marked when that page arrives.
        updateSelectionHighlight();
    }

    /**
     * Finds the first row whose accountUserId equals that of the pick and stores its index. If no
     * row matches, selectedPosition keeps its old value, which is -1 after a reset.
     */
    private void updateSelectionHighlight() {
        if (selectedEmployee == null) {
            return;
        }
        if (adapter != null) {
            // Try to reset the last selected position
            for (int i = 0; i < adapter.getCount(); i++) {
                ChainEmployee item = adapter.getItem(i);
                if (selectedEmployee.accountUserId.equals(item.accountUserId)) {
                    selectedPosition = i;
                    break;
                } else {
                    continue;
                }
            }
            // Notify the adapter that the last selected position has been changed
            adapter.notifyDataSetChanged();
        }
    }
}
