/*
 * Shows a paged list of stocktaking bills, narrowed by the search text and a filter of goods name
 * and code, date range, operator and state. Each request asks for 10 bills, and each page is
 * appended to one adapter as the user pulls from the end of the list. initView wires the views,
 * reads an optional State from the intent into a default filter, and calls init. init cancels any
 * running load, resets paging and fetches page 0. The filter is shared with the filter screen:
 * tapping filterLayout opens that screen with the current filter, and applyFilter takes the chosen
 * filter back and reloads. The page field counts loaded pages, and loading blocks overlapping
 * pulls.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.FilterSelectListStockTakingBillInfo;
import com.jalvonex.supercarstore.model.InventoryListStocktakingBillsRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.StocktakingBillListTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

/**盘点清单*/
public class StockTakingBillFragment extends BaseProgressFragment implements View.OnClickListener {

    private final static String TAG = StockTakingBillFragment.class.getSimpleName();
    private Activity activity;
    /**
     * Stays null until bills arrive; resetPaging drops it so that the next bindItems creates a new
     * adapter and attaches it.
     */
    private ViewHolderAdapter adapter;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout emptyRetryLayout;
    private LinearLayout contentLayout;
    private LinearLayout filterLayout;
    private TextView totalText;
    private PullToRefreshListView listView;
    /**
     * Holds the latest list task, so init and the text listener can cancel it while loading is
     * true.
     */
    private StocktakingBillListTask loadTask;

    /**
     * Set by the clear and search listeners, but buildRequest reads the key straight from the edit
     * text rather than from this field.
     */
    private String keyword;
    /**
     * Comes from the intent or from the applied filter; when neither gives one, it defaults to
     * value "-1" (全部), which buildRequest treats as no state filter.
     */
    private State state;//盘点状态
    /**
     * Stays non-null once readArguments has run; applyFilter can replace it, including with null.
     */
    private FilterSelectListStockTakingBillInfo filter;

    /**
     * init cancels any running load, so clearing needs no cancel of its own here.
     */
    private ClearEditTextForSearch.OnClearListener clearListener=new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            keyword="";
            init();
        }
    };

    /**
     * Each text change cancels a running load and reloads from page 0 with the new search text.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textListener=new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            if(loading){
                loadTask.cancel(true);
                loading=false;
            }
            onSearchChanged();
        }
    };

    /**
     * A pull from the list end loads the next page; it is ignored while a load runs, so no page is
     * requested twice.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if(loading){
                return;
            }
            fetchItems();
        }
    };

    /**
     * Opens the bill detail for the tapped row's inventoryStocktakingBillId; a row whose item is
     * null is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StockTakingBillDetail detail =
                    (StockTakingBillDetail) parent.getAdapter().getItem(position);
            if(detail==null){
                return;
            }
            ActivityNavigator.openInventoryStockTakingBillDetail(activity,detail.inventoryStocktakingBillId);
        }
    };

    /**
     * Counts the pages loaded, and a request starts at page * 10; for example, after one page the
     * next request uses start 10.
     */
    private int page=0;
    private boolean loading=false;


    @Override
    protected int getContentView() {
        return R.layout.inventory_stock_taking_activity;
    }

    /**
     * emptyRetryLayout is bound to R.id.retryLayout, which is why onClick matches that id for the
     * retry tap.
     */
    private void findViews(View rootView){
        searchEdit = (ClearEditTextForSearch) rootView.findViewById(R.id.searchEdit);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
        emptyRetryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.filterLayout);
        totalText = (TextView) rootView.findViewById(R.id.totalText);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
    }

    /**
     * The activity must be set first because readArguments reads its intent, and readArguments
     * must run before init so that the filter exists when the first request is built.
     */
    @Override
    protected void initView(View rootView) {
        activity=getActivity();
        findViews(rootView);
        setListener();
        readArguments();
        init();
    }

    /**
     * The first non-empty page creates the adapter, and later pages are appended to it.
     */
    private void bindItems(List<StockTakingBillDetail> detailList){
        if(adapter!=null){
            adapter.addItems(detailList);
        }else{
            adapter=new ViewHolderAdapter<StockTakingBillDetail>(activity,detailList,R.layout.stock_taking_item){
                @Override
                public void convert(ViewHolder helper, StockTakingBillDetail item, int position) {
                    LinearLayout bottomLayout = helper.findView(R.id.bottomLayout);
                    TextView totalTypeText = (TextView) helper.findView(R.id.totalTypeText);
                    TextView loseText = (TextView) helper.findView(R.id.loseText);//盘亏
                    TextView profitsText = (TextView) helper.findView(R.id.profitsText);//盘盈
                    TextView stateText = (TextView) helper.findView(R.id.stateText);
                    ImageView importImage = (ImageView) helper.findView(R.id.importImage);
                    TextView codeText = (TextView) helper.findView(R.id.codeText);
                    TextView userNameText = (TextView) helper.findView(R.id.userNameText);
                    TextView dateText = (TextView) helper.findView(R.id.dateText);
                    // The count of goods kinds is shown only when totalTypeNum is present;
                    // otherwise the text is cleared, so a reused row keeps no old value.
                    if(item.totalTypeNum!=null){
                        totalTypeText.setText("盘点："+item.totalTypeNum+"种");
                    }else{
                        totalTypeText.setText("");
                    }
                    loseText.setText("盘亏："+ DecimalUtils.formatFloat(Float.valueOf(item.inventoriesLoss)));
                    profitsText.setText("盘盈："+DecimalUtils.formatFloat(Float.valueOf(item.inventoryProfit)));
                    if(item.stateOption!=null){
                        stateText.setText(item.stateOption.getDesc());
                    }else{
                        stateText.setText("");
                    }
                    codeText.setText(item.inventoryStocktakingBillCode);

                    if(item.operator!=null){
                        userNameText.setText("创建人："+item.operator.realName);
                    }else{
                        userNameText.setText("");
                    }

                    // The import badge marks bills flagged as historical data.
                    if(item.isOldStocktakingBill){//是历史数据
                        importImage.setVisibility(View.VISIBLE);
                    }else{
                        importImage.setVisibility(View.GONE);
                    }
                    // DateUtils.formatDotDateFromDateTime formats the creation time; a null time
                    // clears the view.
                    String dateCreated=item.dateCreated;
                    if(dateCreated!=null){
                        String s = DateUtils.formatDotDateFromDateTime(dateCreated);
                        dateText.setText(s);
                    }else{
                        dateText.setText("");
                    }
                }
            };
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Pull is allowed only from the end, so a pull loads more bills and never refreshes from the
     * top.
     */
    private void setListener(){
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textListener);
        filterLayout.setOnClickListener(this);
        emptyRetryLayout.setOnClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * The filter's day bounds are widened to cover whole days: the start day gets " 00:00:00" and
     * the end day gets " 23:59:59". The operator id is sent only when an operator is chosen, and a
     * state of "-1" sends no state at all. With no filter, only paging and the key are sent, and a
     * new filter is made that holds the current text.
     */
    private InventoryListStocktakingBillsRequest buildRequest(){
        InventoryListStocktakingBillsRequest request=new InventoryListStocktakingBillsRequest();
        request.start = page * 10;
        request.max = 10;
        request.key = searchEdit.getEditText().getText().toString();
        if(filter!=null){
            request.goodsName=filter.goodsName;
            request.goodsCode=filter.goodsCode;
            if(!TextUtils.isEmpty(filter.startTime)){
                request.startTime=filter.startTime+" 00:00:00";
            }
            if(!TextUtils.isEmpty(filter.endTime)){
                request.endTime=filter.endTime+" 23:59:59";
            }
            if(filter.operator!=null){
                request.operatorId=filter.operator.userId;
            }
            if(filter.state!=null&&!"-1".equals(filter.state.getValue())){
                request.state=filter.state.getValue();
            }
        }else{
            filter=new FilterSelectListStockTakingBillInfo();
            filter.key=searchEdit.getEditText().getText().toString();
        }
        return request;
    }

    private void setSearchHint() {
        searchEdit.getEditText().setHint("搜索商品名称");
    }

    /**
     * The filter is built only on the first call, with the intent's State or with a default state
     * of "-1" (全部) when none was passed.
     */
    private void readArguments(){
        state= (State) activity.getIntent().getSerializableExtra("State");
        if(filter==null){
            filter=new FilterSelectListStockTakingBillInfo();
            if(state==null){
                state=new State();
                state.value="-1";
                state.desc="全部";
            }
            filter.state=state;
        }
        setSearchHint();
    }


    /**
     * Builds the task with its callbacks first and then attaches the request; buildRequest runs at
     * that point, so it reads the current page and the current filter.
     */
    private void fetchItems(){
        loadTask=new StocktakingBillListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<StockTakingBillDetail>>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the full loading view, and any earlier retry view is
                // hidden while a load runs.
                if(page == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyRetryLayout.setVisibility(View.GONE);
                loading=true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<StockTakingBillDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading=false;
                // The default error text is used only when result is null; otherwise the server's
                // msg is shown.
                String errMsg = activity.getString(R.string.request_error);
                boolean isSuccess = false;
                if (result != null) {
                    errMsg = result.msg;
                    isSuccess = result.success;
                }
                if (isSuccess) {
                    // The page advances only on success, so a failed pull asks for the same page
                    // again.
                    page = page + 1;
                    CommonRowsResult<StockTakingBillDetail> commonRowsResult = result.resultObject;
                    // The total is kept only for the end-of-list check below.
                    String totalStr = commonRowsResult != null ? commonRowsResult.total : null;
                    // When resultObject is present, its rows list is used without a null check.
                    if (commonRowsResult != null && commonRowsResult.rows.size() > 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyRetryLayout.setVisibility(View.GONE);

                        bindItems(result.resultObject.rows);
                    } else {
                        // An empty page means the end when rows are already loaded. Otherwise
                        // there are no bills, and the retry view is shown.
                        if (adapter!=null&&totalStr!=null&&adapter.getCount()>0) {//没有更多数据
                            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            emptyRetryLayout.setVisibility(View.VISIBLE);

                        }
                    }
                } else {
                    // A failure on the first page shows the retry view; a failure on a later page
                    // keeps the loaded bills and only shows a toast.
                    if (page == 0) {
                        emptyRetryLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadTask.setRequest(buildRequest());
        loadTask.execute();
    }

    /**
     * Puts the screen back into its first-load state; the list keeps the old adapter until
     * bindItems attaches a new one.
     */
    private void resetPaging(){
        page=0;
        adapter=null;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyRetryLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Both branches store the text (empty when nothing is typed) and reload, since the request
     * reads the edit text itself.
     */
    private void onSearchChanged(){
        String  keyword = searchEdit.getSearchText();
        if(TextUtils.isEmpty(keyword)){
            this.keyword = "";
            init();
        }else{
            this.keyword = keyword;
            init();
        }
    }

    /**
     * Entry point for the result of the filter screen: it replaces the filter and takes its state,
     * then reloads from page 0. With a null filter the old state is kept, and buildRequest starts
     * a fresh filter.
     */
    public  void applyFilter(FilterSelectListStockTakingBillInfo filter){
        this.filter=filter;
        if(filter!=null){
            state=filter.state;
        }
       init();
    }

    /**
     * Cancelling first keeps a load that is still running from adding old rows to the reset list.
     */
    public void init(){
        if(loading){
            loadTask.cancel(true);
            loading=false;
        }
        resetPaging();
        fetchItems();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryLayout:
                init();
                break;
            case R.id.filterLayout:
                // If no filter exists yet, one is made with the current state so that the filter
                // screen opens with that state preselected.
                if(filter==null){
                    filter=new FilterSelectListStockTakingBillInfo();
                    filter.state=state;
                }
                ActivityNavigator.openFilterSelectStockTakingBill(activity,filter);
                break;
            default:
                break;
        }
    }

}
