/*
 * Shows a paged, searchable list of camera plate-recognition records with a summary of how many
 * cars and recognitions were found. `init` resets paging and calls `loadRecords`. That method
 * builds a request from the search text, date range, state filter and current company, then runs
 * an async task. The task's callback advances `pageIndex`, updates the summary and appends the
 * rows through `showRecords`. Pull-down, the refresh layout, clearing the search and editing the
 * search all restart from page zero, while pull-up fetches the next page. The `loading` flag and
 * `queryTask` are shared so a running query can be cancelled before a new one starts.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.CameraDiscernRecordDetail;
import com.jalvonex.supercarstore.model.CameraDiscernRecordListResult;
import com.jalvonex.supercarstore.model.CameraDiscernRecordResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.CameraDiscernRecordListRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import permission.LocalStore;
import app.task2.CameraDiscernRecordListTask;

import java.util.List;

/**
 * 识别记录列表
 * */
public class CameraDiscernRecordFragment extends BaseProgressFragment implements View.OnClickListener {
    /**
     * Cached in `initView` and used for the adapter, navigation, strings and toasts, so no loading
     * method may run before `initView`.
     */
    private Activity activity;

    /**
     * Holds the summary line; shown after any successful response and hidden after a failed one.
     */
    private LinearLayout totalLayout;
    // 识别总数
    private TextView totalText;
    // 日期筛选条件
    private LinearLayout exportLayout;
    // 刷新布局
    private LinearLayout refreshLayout;
    // 加载等待界面
    private LinearLayout emptyLayout;
    // 搜索框
    private ClearEditTextForSearch searchBox;
    // 分页加载的listview
    private PullToRefreshListView listView;
    // 识别记录数据适配器
    private ViewHolderAdapter<CameraDiscernRecordResult> adapter;
    // 页号
    private int pageIndex = 0;
    // 下拉刷新监听器
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // Pull-down discards everything loaded so far and reloads page zero through `init`.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            init();
        }

        // Skipping while loading stops the same page from being requested twice, since `pageIndex`
        // only moves on once a response arrives.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 如果正在加载就不再发出加载请求
            if (loading) {
                return;
            }
            loadRecords();
        }
    };
    // 是否正在加载
    private boolean loading = false;
    /**
     * Keeps the most recent task so that `init` and search changes can cancel it. It is first
     * assigned by the `loadRecords` call that `initView` triggers.
     */
    private CameraDiscernRecordListTask queryTask;
    // 开始日期
    private String startDate;
    // 结束日期
    private String endDate;
    // 状态
    private BaseState stateFilter;

    /**
     * On every text change, any query still running is cancelled and the flag cleared before a
     * fresh search from page zero begins.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable text) {
            // 如果搜索框的文字还没有改变之前一个异步搜索正在进行，就停止之前的
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };
    /**
     * Clearing the search box reloads page zero with no key, just like a pull-down.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            init();
        }
    };

    /**
     * Views must be found before listeners are attached, and both before `init`, because
     * `loadRecords` reads the search box and updates these views.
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
        return R.layout.camera_discern_record_fragment_layout;
    }

    @Override
    public void onClick(View view) {
        // The refresh layout retries from page zero. The export layout opens the filter screen,
        // passing the current state and dates.
        switch (view.getId()) {
            case R.id.refreshLayout:
                init();
                break;
            case R.id.exportLayout:
                ActivityNavigator.openFiltrateCameraDiscernCondition(activity, stateFilter, startDate, endDate);
                break;
        }
    }

    private void setListener() {
        // 搜索框点击清除按钮的监听器
        searchBox.setOnClearListener(clearListener);
        // 搜索框输入字符改变的监听器
        searchBox.setOnSearchTextChangedListener(textWatcher);
        // `BOTH` enables pulling from either end, so both callbacks of `refreshListener` can fire.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置分页listview的刷新监听器
        listView.setOnRefreshListener(refreshListener);
        refreshLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
    }

    private void findViews(View view) {
        searchBox = (ClearEditTextForSearch) view.findViewById(R.id.search_box);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        refreshLayout = (LinearLayout) view.findViewById(R.id.refreshLayout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        totalText = (TextView) view.findViewById(R.id.totalText);
        exportLayout = (LinearLayout) view.findViewById(R.id.exportLayout);
        totalLayout = (LinearLayout) view.findViewById(R.id.totalLayout);
    }

    /**
     * 显示识别记录列表
     *
     * @param recordList 识别记录列表
     * */
    private void showRecords(List<CameraDiscernRecordResult> recordList) {
        // A non-null adapter means a later page is arriving, so its rows are appended. `init`
        // nulls the adapter, so page zero builds a new adapter and replaces the list's one.
        if (adapter != null) {
            adapter.addItems(recordList);
        } else {
            // 创建适配器实例，并为它传入识别记录列表数据
            adapter = new ViewHolderAdapter<CameraDiscernRecordResult>(activity, recordList, R.layout.camera_discern_record_item_layout) {
                @Override
                public void convert(ViewHolder holder, CameraDiscernRecordResult t, int position) {
                    TextView plateText = (TextView) holder.findView(R.id.plateText);
                    TextView newOldText = (TextView) holder.findView(R.id.newOldText);
                    TextView typeText = (TextView) holder.findView(R.id.typeText);
                    TextView clientNameText = (TextView) holder.findView(R.id.clientNameText);
                    TextView dateText = (TextView) holder.findView(R.id.dateText);
                    LinearLayout clientNameLayout = (LinearLayout) holder.findView(R.id.clientNameLayout);
                    TextView noClientText = (TextView) holder.findView(R.id.noClientText);
                    ImageView clientTypeImg = (ImageView) holder.findView(R.id.clientTypeImg);
                    ImageView clientLevelImg = (ImageView) holder.findView(R.id.clientLevelImg);
                    plateText.setText(t.getCarNumber());
                    // Type and date are blanked first because rows may reuse views; without this,
                    // a record lacking detail would show another record's values.
                    typeText.setText("");
                    dateText.setText("");
                    CameraDiscernRecordDetail item = t.getIdentificationDetail();
                    if (item != null) {
                        newOldText.setVisibility(View.VISIBLE);
                        newOldText.setText(item.isNewCar() ? "新车" : "老车");
                        if (item.getTypeOption() != null) {
                            typeText.setText(item.getTypeOption().desc);
                        }
                        String date = item.getDateCreated();
                        if (!TextUtils.isEmpty(date)) {
                            // Dashes become dots, so a `yyyy-MM-dd` string is shown as
                            // `yyyy.MM.dd`.
                            dateText.setText(date.replaceAll("-", "."));
                        }
                    } else {
                        newOldText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(t.getClientName())) {
                        clientNameText.setText(t.getClientName());
                        clientNameLayout.setVisibility(View.VISIBLE);
                        noClientText.setVisibility(View.GONE);
                    } else {
                        clientNameLayout.setVisibility(View.GONE);
                        noClientText.setVisibility(View.VISIBLE);
                    }

                    // The icon is made visible again because a reused row may have hidden it.
                    // Levels "0", "1" and "2" map to the low, middle and high icons; any other
                    // value, including null, hides it.
                    clientLevelImg.setVisibility(View.VISIBLE);
                    if ("0".equals(t.getClientLevel())) {
                        clientLevelImg.setImageResource(R.drawable.icon_low_level);
                    } else if ("1".equals(t.getClientLevel())) {
                        clientLevelImg.setImageResource(R.drawable.icon_middle_level);
                    } else if ("2".equals(t.getClientLevel())) {
                        clientLevelImg.setImageResource(R.drawable.icon_high_level);
                    } else {
                        clientLevelImg.setVisibility(View.GONE);
                    }

                    // Client type "0" shows the other icon and "1" the registered icon; any other
                    // value hides the image.
                    clientTypeImg.setVisibility(View.VISIBLE);
                    if ("0".equals(t.getClientType())) {
                        clientTypeImg.setImageResource(R.drawable.icon_other);
                    } else if ("1".equals(t.getClientType())) {
                        clientTypeImg.setImageResource(R.drawable.icon_register_in_apk);
                    } else {
                        clientTypeImg.setVisibility(View.GONE);
                    }
                }
            };
            // 设置分页listview的适配器
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item is read at `position - 1`, so list click positions are
                    // taken as one more than the adapter index.
                    CameraDiscernRecordResult recordResult = adapter.getItem(position - 1);
                    ActivityNavigator.openCarDiscernRecordDetail(activity, recordResult.getIdentificationCarId(),
                            recordResult.getCarId(), recordResult.getCarNumber());
                }
            });
        }
    }

    /**
     * Each call requests one page of ten records. For example, `pageIndex` 2 gives start 20 and
     * max 10, which asks for records 20 to 29.
     */
    private void loadRecords() {
        CameraDiscernRecordListRequest request = new CameraDiscernRecordListRequest();
        // 设置分页加载的起始记录号
        request.setStart(pageIndex * 10);
        // 设置分页加载的最大记录数
        request.setMax(10);
        if (!TextUtils.isEmpty(searchBox.getSearchText())) {
            // 设置搜索关键字
            request.setKey(searchBox.getSearchText());
        }

        if (!TextUtils.isEmpty(startDate)) {
            // Date-only filters are widened to whole days: the start date begins at midnight and
            // the end date runs to its last second, so both ends are included.
            request.setStartTime(startDate + " 00:00:00");
        }

        if (!TextUtils.isEmpty(endDate)) {
            request.setEndTime(endDate + " 23:59:59");
        }

        if (stateFilter != null) {
            request.setType(stateFilter.value);
        }

        UserInfo userInfo = LocalStore.getUserInfo();
        // The company id is sent only when the user, the current company and its id are all
        // present; otherwise the request goes out without it.
        if (userInfo != null && userInfo.curCompany != null && !TextUtils.isEmpty(userInfo.curCompany.companyId)) {
            request.setCompanyId(userInfo.curCompany.companyId);
        }
        queryTask = new CameraDiscernRecordListTask(activity, new TaskListener<ResponseResult<CameraDiscernRecordListResult>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading view appears only for page zero. The refresh layout is
                // hidden during every load.
                if (pageIndex == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<CameraDiscernRecordListResult> result) {
                emptyLayout.setVisibility(View.GONE);
                // The pull indicator is ended and the flag cleared on every outcome, so a failed
                // page can be pulled for again.
                listView.onRefreshComplete();
                loading = false;
                boolean flag = false;
                // The server error string is used only when no result came back; otherwise the
                // server's own message is what a failure toast shows.
                String errorMsg = activity.getString(R.string.server_error);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success && result.resultObject != null) {
                        flag = true;
                        // The page index advances after any successful response, including one
                        // with no rows.
                        pageIndex++;
                        String recordTotal = result.resultObject.getTotal();
                        totalLayout.setVisibility(View.VISIBLE);
                        // For example, a total of "12" and a count of 30 gives "共识别：12辆，30次".
                        totalText.setText(TextUtils.concat("共识别：", recordTotal, "辆，", result.resultObject.getCount() + "次"));
                        if (result.resultObject.getRows() != null && result.resultObject.getRows().size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            showRecords(result.resultObject.getRows());
                        } else if (adapter != null && adapter.getCount() > 0) {
                            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            // An empty page with no rows loaded yet
                            // shows the refresh layout in place of the list.
                            listView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!flag) {
                    // On failure with nothing loaded yet, the refresh layout is offered as a
                    // retry; on later pages the loaded list stays visible.
                    if (pageIndex == 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    totalLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queryTask.setRequest(request);
        queryTask.execute();
    }

    private void onSearchChanged() {
        // Any change to the search text, including clearing it, restarts loading from page zero.
        if (TextUtils.isEmpty(searchBox.getSearchText())) {
            init();
        } else {
            init();
        }
    }

    /**
     * The running query is cancelled first so it cannot finish into the reset list. Zeroing
     * `pageIndex` and nulling the adapter make the next rows build a fresh adapter rather than
     * append.
     */
    public void init() {
        searchBox.getEditText().setHint("搜索车牌号、姓名、手机号");
        if (loading) {
            queryTask.cancel(true);
            loading = false;
        }
        pageIndex = 0;
        adapter = null;
        loadRecords();
    }

    /**
     * The filter setters only store values; they take effect on the next load, such as one started
     * by `init`.
     */
    public void setStateFilter(BaseState stateFilter) {
        this.stateFilter = stateFilter;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
