/*
 * Runs the stock-taking screen: a paged, searchable list of storeroom inventory rows where the
 * user picks goods and enters counted quantities. Picked goods live in a map keyed by inventoryId,
 * and each change recomputes loss, profit and item-count totals in the summary views. The submit
 * layout opens a bottom popup for reviewing picks, operator and remark. The confirm button asks
 * the server to compare book quantities, applies any changes the user accepts, then posts the bill
 * and finishes the activity. An existing bill passed in the intent is merged into the selection
 * after the first page with rows is rendered.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.CompareGoodsInventoryRequest;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.model.StockTakingBillGoods;
import com.jalvonex.supercarstore.model.StockTakingBillRequest;
import com.jalvonex.supercarstore.model.StoreRoomInventoryDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.InventoryDialog;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import de.greenrobot.event.EventBus;
import permission.LocalStore;
import app.task2.CompareGoodsInventoryTask;
import app.task2.ListStoreRoomInventoryTask;
import app.task2.SaveStockTakingBillTask;
import app.task2.StockTakingBillTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

/**
 * 盘点商品列表
 */
public class StockTakingGoodsFragment extends BaseProgressFragment implements
        OnClickListener {
    private static final String TAG = StockTakingGoodsFragment.class.getSimpleName();

    private Activity activity;
    private LinearLayout rootLayout;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout resultLayout;
    private LinearLayout filterLayout;
    private TextView headerText;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<StoreRoomInventoryDetail> inventoryAdapter;
    /**
     * Current selection keyed by inventoryId, so adding the same inventory row again replaces its
     * entry rather than duplicating it. The summary, the list rows, the popup and both submit
     * paths all read from it.
     */
    private Map<String, StockTakingBillGoods> selectedGoodsMap = new HashMap<String, StockTakingBillGoods>();
    /**
     * Snapshot of the map, taken each time the popup opens and reused by the submit paths. It is
     * rebuilt from the map before each compare. Deleting in the popup removes from both
     * this list and the map.
     */
    private ArrayList<StockTakingBillGoods> selectedGoodsList;
    private ViewHolderAdapter<StockTakingBillGoods> goodsAdapter;
    private LinearLayout bottomLayout;
    private LinearLayout submitLayout;
    private TextView totalTypeText;
    private LinearLayout summaryLayout;
    private TextView lossText;
    private TextView profitText;
    private Button confirmButton;

    private CommonFilterSelectGoodsInfo filterInfo;

    /**
     * Number of pages loaded so far. It goes up only after a successful response, so a failed page
     * is requested again with the same offset on the next pull.
     */
    private int pageIndex = 0;

    private ListStoreRoomInventoryTask loadTask;
    /**
     * Set in onPreExecute and cleared in onPostExecute. It stops a second pull from starting a
     * parallel load, and it tells the search listeners that a running task must be cancelled.
     */
    private boolean loading = false;
    /**
     * Bill passed in by the opening activity. When it is null the screen starts an empty count,
     * and the submit requests carry no bill id.
     */
    private StockTakingBillDetail billDetail;
    /**
     * Keeps mergeBillGoods from adding the bill's goods more than once, even though it runs after
     * every rendered page.
     */
    private boolean billGoodsMerged = false;
    /**
     * Operator sent with the bill: taken from the bill, else built from the logged-in user, and
     * replaced by setOperator after a pick from the user list.
     */
    private Employee operator;
    private View popupView;
    private PopupWindow filterPopup;
    private TextView operatorNameText;
    /**
     * Remark typed in the popup. It is kept here so that it survives when the popup is closed and
     * rebuilt.
     */
    private String remark;
    private EditText remarkEdit;
    private InventoryDialog numberDialog;
    private MessageDialog confirmDialog;
    /**
     * Upper limit for the plus button: from a displayed 10000, plus gives 10001, which is over the
     * limit, so the count stays.
     */
    private int maxNum = 10000;
    /**
     * Lower limit checked before the minus button subtracts one. Going below zero unselects the
     * row instead of storing a negative count.
     */
    private int minNum = 0;

    /**
     * Clearing the search cancels any page still loading, so that its late result cannot be
     * appended to the fresh list, then restarts from page zero.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            init();
        }
    };
    /**
     * Each edit of the search text cancels an unfinished load and reloads from page zero with the
     * new keyword.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            if (loading)
            {
                loadTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };


    /**
     * Pull from the end loads the next page. It is ignored while a load is running, because both
     * loads would read the same pageIndex and the page would be added twice.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> loadMoreListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading)
            {
                return;
            }
            loadInventory();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_goods_query_for_stock_taking;
    }

    /**
     * Views must be found before listeners are set and before initBill fills the summary. The
     * permission check and the first load then rely on those views.
     */
    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);
        setListener();
        initBill();
        checkConfirmPermission();
        init();
    }

    private void checkConfirmPermission() {
        // The confirm button shows only when the locally stored ACL set contains this entry.
        // Otherwise it is removed from the layout.
        if (LocalStore.getAclSet().contains("388")) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    private void initBill() {
        searchEdit.getEditText().setHint("搜索商品名称");
        Intent intent = activity.getIntent();
        billDetail = (StockTakingBillDetail) intent.getSerializableExtra("StockTakingBillDetail");
        // An existing bill shows its saved totals at once, even before any page loads. A new count
        // leaves the summary as the layout defines it until refreshSummary runs.
        if (billDetail != null
                ) {
            //单据
            submitLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);

            lossText.setText(billDetail.inventoriesLoss + "");
            profitText.setText(billDetail.inventoryProfit + "");
            totalTypeText.setText(billDetail.totalTypeNum);

            if (!TextUtils.isEmpty(billDetail.remark)) {
                remark = billDetail.remark;
            }

            if (billDetail.operator != null) {
                operator = billDetail.operator;
            }
        } else {
            // A new count defaults the operator to the logged-in user, copying only its id and
            // real name. If no user is stored, operator stays null and no operatorId is sent.
            UserInfo curUser = LocalStore.getUserInfo();
            if (curUser != null) {
                operator = new Employee();
                operator.userId = curUser.userId;
                operator.realName = curUser.realName;
            }
        }
    }

    /**
     * Receives the result of the filter screen. The filter's goods name is written into the search
     * box, with the cursor put after its last character.
     */
    public void applyFilter(CommonFilterSelectGoodsInfo info) {
        filterInfo = info;
        if (filterInfo != null) {
            searchEdit.getEditText().setText(filterInfo.goodsName);
            searchEdit.getEditText().setSelection(filterInfo.goodsName.length());
        }
    }

    /**
     * Starts the list over: resetList drops the adapter and sets pageIndex to zero, so the next
     * load creates a new adapter rather than appending to the old one.
     */
    private void init() {
        resetList();
        loadInventory();
    }

    private void onSearchChanged() {
        if (TextUtils.isEmpty(searchEdit.getInputText())) {
            init();
            return;
        }
        init();
    }

    /**
     * Drops the adapter reference but leaves the list view's adapter in place. renderInventoryList
     * then replaces it when the first page with rows arrives.
     */
    private void resetList() {
        pageIndex = 0;
        inventoryAdapter = null;
        emptyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the server which selected items have a changed book quantity before submitting. An
     * empty or missing list submits straight away, and a non-empty list first needs the user's
     * confirmation. submitType 0 goes to the save path and any other value goes to the complete
     * path. selectedGoodsList is rebuilt from the selection first.
     */
    private void compareInventory(final int submitType) {
        CompareGoodsInventoryRequest request = new CompareGoodsInventoryRequest();
        // The list is rebuilt here, so the comparison and the later submit both use the selection
        // as it stands now, not the snapshot taken when the popup opened.
        selectedGoodsList = getSelectedGoodsList();
        request.compareGoods = selectedGoodsList;
        CompareGoodsInventoryTask task = new CompareGoodsInventoryTask(activity, new TaskListener<ResponseResult<List<InventoryGoodsItem>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... args) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<InventoryGoodsItem>> result) {
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.default_tip_for_request_no_info);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // Any returned item means a book quantity changed, and the user must
                        // confirm before submitting. An empty or null list submits straight away
                        // through the path chosen by submitType.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            showDiffConfirmDialog(result.resultObject, submitType);
                        } else {
                            if (submitType == 0) {
                                submitStockTakingBill();
                            } else {
                                submitStockTakingBillDetail();
                            }
                        }
                    }
                }
                // A null result shows the default no-information message. A failed result shows
                // the server's msg, and nothing is submitted.
                if (!success) {
                    Toast.makeText(activity,
                            msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Fetches one page of ten rows for the current keyword and filter. The page is appended by
     * renderInventoryList, and pageIndex advances on success.
     */
    private void loadInventory() {
        loadTask = new ListStoreRoomInventoryTask(activity, new TaskListener<ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>>>() {

            @Override
            public void onPreExecute() {
                // The full-screen loading layout is shown only for the first page; later pages
                // rely on the pull-to-refresh footer.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onPostExecute(
                    ResponseResult<CommonRowsResult<StoreRoomInventoryDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;

                boolean success = false;
                String msg = activity.getString(R.string.default_tip_for_request_no_info);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // Counted before the empty check, so an empty page still moves the offset
                        // forward.
                        pageIndex++;
                        // total is read only to tell the end of the list apart from an empty
                        // search result in the branch below.
                        String total = result.resultObject != null ? result.resultObject.total : null;
                        if (result.resultObject != null
                                && result.resultObject.rows.size() > 0) {
                            resultLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                            renderInventoryList(result.resultObject.rows);
                        } else {
                            // An empty page means the end of the list when the adapter already
                            // holds rows; otherwise the empty view is shown.
                            if (inventoryAdapter != null && total != null && inventoryAdapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                resultLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                if (!success) {

                    // On a failed first page, the empty layout stands in for the list. Later pages
                    // keep the rows already shown and only show the toast.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity,
                            msg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... args) {
            }
        });
        // The request is built when the load starts, so it uses the pageIndex and search text of
        // that moment.
        loadTask.setRequest(buildInventoryRequest());
        loadTask.execute();
    }

    private InventoryRequest buildInventoryRequest() {
        String keyword = searchEdit.getEditText().getText().toString();
        InventoryRequest request = new InventoryRequest();
        // The offset is pages times page size: with pageIndex 2, start is 20, and up to 10 rows
        // come back.
        request.start = pageIndex * 10;
        request.max = 10;

        if (filterInfo != null) {
            // The keyword is written back into filterInfo, so the filter screen reopens with the
            // same goods name the list is showing.
            filterInfo.goodsName = keyword;
            request.goodsName = keyword;
            request.goodsCode = filterInfo.goodsCode;
            request.matchCarType = filterInfo.matchCarType;
            if (filterInfo.firstCategory != null) {
                request.firstCategoryId = filterInfo.firstCategory.categoryId;
            }
            if (filterInfo.secondCategory != null) {
                request.secondCategoryId = filterInfo.secondCategory.categoryId;
            }
            if (filterInfo.storeRoomDetail != null) {
                request.storeRoomId = filterInfo.storeRoomDetail.storeRoomId;
            }
            if (filterInfo.location != null) {
                request.locationId = filterInfo.location.locationId;
            }
            request.inventoryFilterType = filterInfo.inventoryFilterType;
        } else {
            // Without a filter, a filter object is created holding just the keyword. Later loads
            // then take the first branch and send its other fields, which remain unset.
            filterInfo = new CommonFilterSelectGoodsInfo();
            filterInfo.goodsName = keyword;
            request.goodsName = keyword;
        }
        return request;
    }

    /**
     * Copies the map values into a new list in the map's iteration order. The list holds the same
     * StockTakingBillGoods objects, so later edits to counts show through in both.
     */
    private ArrayList<StockTakingBillGoods> getSelectedGoodsList() {
        ArrayList<StockTakingBillGoods> goodsList = new ArrayList<StockTakingBillGoods>();
        for (Map.Entry<String, StockTakingBillGoods> entry : selectedGoodsMap.entrySet()) {
            goodsList.add(entry.getValue());
        }
        return goodsList;
    }

    private void renderInventoryList(List<StoreRoomInventoryDetail> list) {
        // Later pages are appended to the existing adapter. The first page, or the first one after
        // resetList, builds a new adapter and attaches it to the list view.
        if (inventoryAdapter != null) {
            inventoryAdapter.addItems(list);
        } else {
            inventoryAdapter = new ViewHolderAdapter<StoreRoomInventoryDetail>(activity, list, R.layout
                    .goods_query_item) {
                @Override
                public void convert(ViewHolder holder, final StoreRoomInventoryDetail detail, int position) {
                    LinearLayout rootLayout = (LinearLayout) holder.findView(R.id.ll_goods);
                    RemoteImageView thumbnailImg = (RemoteImageView) holder.findView(R.id.iv_goods_thumbnail);
                    TextView nameText = (TextView) holder.findView(R.id.textview_goods_name);
                    TextView codeText = (TextView) holder.findView(R.id.textview_number);
                    TextView addText = (TextView) holder.findView(R.id.textview_add);
                    LinearLayout numberLayout = (LinearLayout) holder.findView(R.id.ll_stock_taking_detail);
                    ImageView decreaseImgView = (ImageView) holder.findView(R.id.imageview_decrease);
                    final TextView numberText = (TextView) holder.findView(R.id.textview_amount);
                    ImageView addImgView = (ImageView) holder.findView(R.id.imageview_increase);
                    TextView dateText = (TextView) holder.findView(R.id.textview_stock_taking_date);
                    TextView storeRoomText = (TextView) holder.findView(R.id.textview_storeroom_info);
                    TextView stockNumText = (TextView) holder.findView(R.id.textview_stock_num);

                    thumbnailImg.showResource(R.drawable.seekgoods64x64);
                    if (detail.goods != null) {

                        thumbnailImg.loadUrl(detail.goods.thumbnail);

                        // The server marks matched text with font tags. When the name contains a
                        // closing font tag, highlightRedText turns it into a span; otherwise the
                        // plain name is shown.
                        if (!TextUtils.isEmpty(detail.goods.goodsName)
                                && detail.goods.goodsName.contains("</font>")) {
                            SpannableString goodsNameStr = TextFormatUtils
                                    .highlightRedText(detail.goods.goodsName);
                            if (goodsNameStr != null) {
                                nameText.setText(goodsNameStr);
                            }
                        } else {
                            nameText.setText(detail.goods.goodsName);
                        }

                        if (!TextUtils.isEmpty(detail.goods.goodsCode)
                                && detail.goods.goodsCode.contains("</font>")) {
                            SpannableString goodsCodeStr = TextFormatUtils
                                    .highlightRedText(detail.goods.goodsCode);
                            if (goodsCodeStr != null) {
                                codeText.setText(goodsCodeStr);
                            }
                        } else {
                            codeText.setText(detail.goods.goodsCode);
                        }
                    } else {
                        nameText.setText("");
                        codeText.setText("");
                    }

                    // Selected rows show the stepper holding the counted quantity. Other rows show
                    // only the add label, with the hidden number preset to the book quantity.
                    if (selectedGoodsMap != null && selectedGoodsMap.containsKey(detail.inventoryId)) {
                        addText.setVisibility(View.GONE);
                        numberLayout.setVisibility(View.VISIBLE);
                        StockTakingBillGoods curGoods = selectedGoodsMap.get(detail.inventoryId);
                        if (curGoods != null) {
                            numberText.setText(DecimalUtils.formatFloat(curGoods.stocktakingNum));
                        }
                    } else {
                        addText.setVisibility(View.VISIBLE);
                        numberLayout.setVisibility(View.GONE);

                        // A negative book quantity is shown as 0 rather than a negative count,
                        // matching the count createStockTakingGoods gives when the row is added.
                        if(detail.inventoryNum>=0){
                            numberText.setText(DecimalUtils.formatFloat(detail.inventoryNum));
                        }else {
                            numberText.setText("0");
                        }
                    }

                    // The date is formatted from the last stock-taking time, with a relative
                    // suffix from formatDaysAgo appended.
                    if (detail.lastStocktakingTime != null) {
                        dateText.setText(DateUtils
                                .formatDotDateFromDateTime(detail.lastStocktakingTime)
                                + formatDaysAgo(detail.lastStocktakingTime));
                    } else {
                        dateText.setText("");
                    }

                    // Adding selects the row with its count preset to the book quantity. The
                    // redraw swaps the add label for the stepper, and refreshSummary shows the
                    // submit bar.
                    addText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedGoodsMap
                                    .put(detail.inventoryId, createStockTakingGoods(detail));
                            inventoryAdapter.notifyDataSetChanged();
                            refreshSummary();
                        }
                    });

                    // The TextView is passed along because decreaseNumber reads the current count
                    // from its text, not from the map.
                    decreaseImgView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            decreaseNumber(detail.inventoryId, numberText);
                        }
                    });

                    addImgView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            increaseNumber(detail.inventoryId, numberText);
                        }
                    });

                    // The dialog opens with the number as displayed. Its confirmed value goes
                    // through updateStocktakingNum, which changes only rows already in the
                    // selection.
                    numberText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Float num = Float.parseFloat(numberText.getText().toString());
                            showNumberDialog(detail.inventoryId, num);
                        }
                    });

                    // The location reads as storeroom name, then a dash and the location name when
                    // present, for example Main-A1.
                    StringBuilder builder = new StringBuilder();
                    if (detail.storeRoom != null) {
                        builder.append(detail.storeRoom.storeRoomName);
                    }
                    if (detail.location != null) {
                        builder.append("-" + detail.location.locationName);
                    }
                    storeRoomText.setText(builder.toString());
                    stockNumText.setText(DecimalUtils.formatFloat(detail.inventoryNum));
                }
            };
            listView.setAdapter(inventoryAdapter);
        }
        // Runs after each render, so the bill's goods join the selection once the first page with
        // rows exists, and the new rows are redrawn with their saved counts.
        mergeBillGoods();

    }

    /**
     * Copies goods, storeroom, location and book quantity from the list row, so the selection and
     * the bill request do not depend on the list staying loaded.
     */
    private StockTakingBillGoods createStockTakingGoods(StoreRoomInventoryDetail detail) {
        StockTakingBillGoods goods = new StockTakingBillGoods();
        goods.goods = detail.goods;
        goods.inventoryId = detail.inventoryId;
        goods.storeRoom = detail.storeRoom;
        goods.location = detail.location;
        goods.inventoryNum = detail.inventoryNum;

        // A negative book quantity starts the count at 0 while inventoryNum keeps the negative
        // value. A book quantity of -3 therefore shows as a profit of 3 until the count is
        // changed.
        if(detail.inventoryNum>=0){
            goods.stocktakingNum = detail.inventoryNum;
        }else {
            goods.stocktakingNum =0;
        }

        return goods;
    }

    /**
     * Builds the suffix after the stock-taking date: a today label when zero days have passed, a
     * label with the day count when it is positive, and an empty string for a future date or an
     * empty input.
     */
    private String formatDaysAgo(String createTime) {
        String daysAgo = "";
        if (!TextUtils.isEmpty(createTime)) {
            // Only the part before the first space is passed on, so a value such as 2020-01-02
            // 10:00:00 is counted from 2020-01-02.
            String date = createTime.split(" ")[0];
            int days = DateUtils.daysSince(date);
            if (days == 0) {
                daysAgo = "（今天）";
            } else if (days > 0) {
                daysAgo = "（距今" + days + "天）";
            }
        }
        return daysAgo;
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit
                .setOnSearchTextChangedListener(searchTextListener);
        emptyLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);

        // Pulling works only from the end of the list, which makes the refresh listener a
        // load-more trigger.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(loadMoreListener);

        submitLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews(View contentView) {
        rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
        searchEdit = (ClearEditTextForSearch) contentView
                .findViewById(R.id.clearedittext);
        loadingLayout = (LinearLayout) contentView
                .findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) contentView
                .findViewById(R.id.ll_nodata);
        resultLayout = (LinearLayout) contentView
                .findViewById(R.id.ll_goods_list);

        filterLayout = (LinearLayout) contentView.findViewById(R.id.ll_filter);
        headerText = (TextView) contentView.findViewById(R.id.textview_header);
        listView = (PullToRefreshListView) contentView
                .findViewById(R.id.lv_goods);

        bottomLayout = (LinearLayout)contentView.findViewById(R.id.ll_bottom);
        submitLayout = (LinearLayout)contentView.findViewById(R.id.ll_stock_taking_submit);

        totalTypeText = (TextView)contentView.findViewById(R.id.textview_amount);
        summaryLayout = (LinearLayout)contentView.findViewById(R.id.ll_summary);
        lossText = (TextView)contentView.findViewById(R.id.textview_total_loss);
        profitText = (TextView)contentView.findViewById(R.id.textview_total_profit);
        confirmButton = (Button)contentView.findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_filter:
                ActivityNavigator.openCommonFilterSelectGoods(activity,
                        "1", filterInfo, false,true);
                break;
            case R.id.ll_stock_taking_submit:
                compareAndSubmit();
                break;
            case R.id.btn_confirm:
                showConfirmDialog(1,"信息无误，确认完成盘点？");
                break;
        }
    }

    /**
     * Takes a snapshot of the selection for the popup's list. Deleting in the popup then removes
     * from this snapshot and from the map together.
     */
    private void compareAndSubmit() {
        selectedGoodsList = getSelectedGoodsList();
        showGoodsPopup(activity, rootLayout);
    }

    /**
     * Builds a new full-screen focusable popup each time it is called, wiring operator, remark and
     * the selected goods list, and shows it above the bottom bar.
     */
    public void showGoodsPopup(Activity activity, View parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.stock_taking_goods_popup,
                null);// 动态布局对象
        // Focusable is passed true, and focus is requested again below, so the popup's view
        // receives the back key handled by the key listener.
        filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        filterPopup.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (filterPopup != null && filterPopup
                        .isShowing())) {
                    filterPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        // A touch that reaches the popup's root view dismisses it. Returning false lets the touch
        // continue to be handled.
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                return false;
            }
        });

        TextView maskText = (TextView) popupView.findViewById(R.id.textview_mask);
        LinearLayout resultLayout = (LinearLayout) popupView.findViewById(R.id.ll_goods_list);
        LinearLayout addressLayout = (LinearLayout) popupView.findViewById(R.id.ll_operator);
        operatorNameText = (TextView) popupView.findViewById(R.id.textview_operator_name);
        remarkEdit = (EditText) popupView.findViewById(R.id.edittext_remark);

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom_to_top);
        Animation maskAnim = AnimationUtils.loadAnimation(activity, R.anim.maskview_slide_fade_in_from_bottom_to_top);
        resultLayout.setAnimation(anim);
        maskText.setAnimation(maskAnim);
        // The saved remark is put back before the watcher is attached, and the watcher then copies
        // each edit into remark, so the text is kept after the popup closes.
        if (!TextUtils.isEmpty(remark)) {
            remarkEdit.setText(remark);
        }
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    remark = s.toString();
                }
            }
        });
        if (operator != null) {
            operatorNameText.setText(operator.realName);
        }
        // Request code 6 is passed to the user list. The chosen employee comes back through
        // setOperator, which updates the name shown in this popup.
        addressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openSelectUserList(activity, operator, 6);
            }
        });

        ListView goodsListView = (ListView) popupView.findViewById(R.id.lv_goods);
        // The adapter wraps selectedGoodsList itself, so removing from that list and notifying the
        // adapter updates the popup in place.
        goodsAdapter = new ViewHolderAdapter<StockTakingBillGoods>(activity, selectedGoodsList, R.layout.stock_taking_goods_item) {
            @Override
            public void convert(ViewHolder holder, final StockTakingBillGoods goods, int position) {
                TextView goodsText = (TextView) holder.findView(R.id.textview_goods_name);
                TextView codeText = (TextView) holder.findView(R.id.textview_number);
                TextView locationText = (TextView) holder.findView(R.id.textview_location_info);

                if (goods.goods != null) {
                    goodsText.setText(goods.goods.goodsName);
                    if (!TextUtils.isEmpty(goods.goods.goodsCode)) {
                        codeText.setText("编码：" + goods.goods.goodsCode);
                    } else {
                        codeText.setText("编码：");
                    }
                } else {
                    goodsText.setText("");
                    codeText.setText("编码：");
                }

                StringBuilder builder = new StringBuilder();
                if (goods.storeRoom != null) {
                    builder.append(goods.storeRoom.storeRoomName);
                }
                if (goods.location != null) {
                    builder.append("-" + goods.location.locationName);
                }
                locationText.setText(builder.toString());

                TextView stockText = (TextView) holder.findView(R.id.textview_stock_num);
                stockText.setText(DecimalUtils.formatFloat(goods.inventoryNum));

                TextView amountText = (TextView) holder.findView(R.id.textview_stock_taking_num);
                amountText.setText(DecimalUtils.formatFloat(goods.stocktakingNum));

                TextView gainLossLabel = (TextView) holder.findView(R.id.textview_label_profit_loss);
                TextView gainLossNum = (TextView) holder.findView(R.id.textview_profit_loss_num);
                // The difference is counted minus book quantity: 12 counted against 10 on the
                // books shows a profit of 2 in blue, and 8 against 10 shows a loss of 2 in red.
                float diff = goods.stocktakingNum - goods.inventoryNum;
                if (diff == 0) {
                    gainLossLabel.setText("-");
                    gainLossNum.setText("");
                    gainLossLabel.setTextColor(getResources().getColor(R.color.gray));
                    gainLossNum.setTextColor(getResources().getColor(R.color.gray));
                } else if (diff > 0) {
                    gainLossLabel.setText("盘盈：");
                    gainLossNum.setText(DecimalUtils.formatFloat(diff));
                    gainLossLabel.setTextColor(getResources().getColor(R.color.blue_1396eb));
                    gainLossNum.setTextColor(getResources().getColor(R.color.blue_1396eb));
                } else if (diff < 0) {
                    gainLossLabel.setText("盘亏：");
                    gainLossNum.setText(DecimalUtils.formatFloat(-diff));
                    gainLossLabel.setTextColor(getResources().getColor(R.color.red_d72c2c));
                    gainLossNum.setTextColor(getResources().getColor(R.color.red_d72c2c));
                } else {
                    gainLossLabel.setText("");
                    gainLossNum.setText("");
                }

                ImageView deleteImgView = (ImageView) holder.findView(R.id.imageview_delete);
                // Removes the item from the popup list and the selection map. The main list is
                // then redrawn to show the add label again, and the totals are recomputed.
                deleteImgView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedGoodsList.remove(goods);
                        goodsAdapter.notifyDataSetChanged();
                        if (selectedGoodsMap.containsKey(goods.inventoryId)) {
                            selectedGoodsMap.remove(goods.inventoryId);
                            if (inventoryAdapter != null) {
                                inventoryAdapter.notifyDataSetChanged();
                            }
                            refreshSummary();
                        }
                    }
                });
            }
        };
        goodsListView.setAdapter(goodsAdapter);

        // The popup is anchored to the bottom with a y offset equal to the bottom bar's height, so
        // it opens above that bar.
        filterPopup.showAtLocation(parent, Gravity.BOTTOM,
                0, bottomLayout.getHeight());
    }

    /**
     * Complete path: sends the bill with its goods, totals, operator and remark. On success it
     * posts a refresh and a finish event, opens the saved bill's detail, and closes this activity.
     */
    private void submitStockTakingBillDetail() {
        StockTakingBillRequest request = new StockTakingBillRequest();
        if (billDetail != null) {
            request.inventoryStocktakingBillId = billDetail.inventoryStocktakingBillId;
        }

        // The list is rebuilt from the map only if no snapshot exists yet; otherwise the snapshot
        // from compareInventory or the popup is sent.
        if (selectedGoodsList == null) {
            selectedGoodsList = getSelectedGoodsList();
        }
        request.stocktakingBillGoods = selectedGoodsList;

        // Loss, profit and item count are sent as the text the summary views show, so
        // refreshSummary must run before this for the values to match the selection.
        request.inventoriesLoss = lossText.getText().toString();
        request.inventoryProfit = profitText.getText().toString();
        request.totalTypeNum = totalTypeText.getText().toString();

        if (operator != null) {
            request.operatorId = operator.userId;
        }
        if (!TextUtils.isEmpty(remark)) {
            request.remark = remark;
        }

        StockTakingBillTask task = new StockTakingBillTask(activity, new TaskListener<ResponseResult<StockTakingBillDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... args) {

            }

            @Override
            public void onPostExecute(ResponseResult<StockTakingBillDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.default_tip_for_request_no_info);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // A successful response without a bill object posts no events and keeps
                        // the screen open, because the detail screen needs the returned bill id.
                        if (result.resultObject != null) {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setAction("refresh_stock_taking_bill");
                            EventBus.getDefault().post(eventMessage);

                            EventMessage eventMessage2 = new EventMessage();
                            eventMessage2.setAction("finish_action");
                            EventBus.getDefault().post(eventMessage2);

                            ActivityNavigator.openInventoryStockTakingBillDetail(activity, result.resultObject.inventoryStocktakingBillId);
                            activity.finish();
                        }
                    }
                }

                if (!success) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void increaseNumber(String inventoryId, TextView textView) {
        // The count is parsed from the displayed text and raised by one before the limit check, so
        // 9999 becomes 10000 and is accepted, and 10000 becomes 10001 and is refused.
        float number = Float.parseFloat(textView.getText() + "") + 1;
        if (number > maxNum) {
            Toast.makeText(activity,
                    "不能再添加了",
                    Toast.LENGTH_SHORT).show();
        } else {
            textView.setText(DecimalUtils.formatFloat(number));
            updateStocktakingNum(inventoryId, number);
        }
    }

    private void decreaseNumber(String inventoryId, TextView textView) {
        float number = Float.parseFloat(textView.getText() + "");
        // Checked before subtracting, so a displayed 0 passes and becomes -1 below, which
        // unselects the row.
        if (number < minNum) {
            Toast.makeText(activity,
                    "不能再减少了",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        number = number - 1;
        // Going below zero unselects the row instead of storing a negative count: from 0 the row
        // goes back to showing the add label. From 2.5 the count becomes 1.5 and is stored.
        if (number < 0) {
            if (selectedGoodsMap != null) {
                if (selectedGoodsMap.containsKey(inventoryId)) {
                    selectedGoodsMap.remove(inventoryId);
                }
            }
            inventoryAdapter.notifyDataSetChanged();
            refreshSummary();
        } else {
            textView.setText(DecimalUtils.formatFloat(number));
            updateStocktakingNum(inventoryId, number);
        }
    }

    /**
     * Keeps the dialog in a field so that its own callbacks can dismiss it.
     */
    private void showNumberDialog(final String inventoryId, float number) {
        numberDialog = new InventoryDialog(activity, new InventoryDialog.OnActionListener() {

            @Override
            public void onConfirm(float num) {
                updateStocktakingNum(inventoryId, num);
                numberDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                numberDialog.dismiss();
            }
        });
        numberDialog.setNumber(number);
        numberDialog.show();
    }

    /**
     * Only inventory rows already in the selection are changed. The whole list is redrawn because
     * the caller's TextView is not updated here.
     */
    private void updateStocktakingNum(String inventoryId, float number) {
        if (selectedGoodsMap != null) {
            if (selectedGoodsMap.containsKey(inventoryId)) {
                selectedGoodsMap.get(inventoryId).stocktakingNum = number;
            }
        }

        // Redrawing the adapter shows the new count in the stepper, and refreshSummary updates the
        // totals the submit requests read.
        inventoryAdapter.notifyDataSetChanged();
        refreshSummary();
    }

    /**
     * Recomputes the bottom bar from the whole selection. A non-empty selection shows and enables
     * submit with the item count; an empty one hides submit and summary but keeps their space.
     */
    private void refreshSummary() {
        if (selectedGoodsMap.size() > 0) {
            submitLayout.setVisibility(View.VISIBLE);
            submitLayout.setEnabled(true);
            totalTypeText.setText("" + selectedGoodsMap.size());

            summaryLayout.setVisibility(View.VISIBLE);
            float totalLoss = 0;
            float totalProfit = 0;
            StockTakingBillGoods curGoods;
            float num;
            for (Map.Entry<String, StockTakingBillGoods> entry : selectedGoodsMap.entrySet()) {
                curGoods = entry.getValue();
                // Gains and losses are summed apart: counts 12 and 8 against a book quantity of 10
                // give a profit of 2 and a loss of 2, not a net of 0.
                num = curGoods.stocktakingNum - curGoods.inventoryNum;
                if (num > 0) {
                    totalProfit += num;
                } else if (num < 0) {
                    totalLoss += -num;
                }
            }
            lossText.setText(DecimalUtils.formatFloat(totalLoss));
            profitText.setText(DecimalUtils.formatFloat(totalProfit));
        } else {
            // INVISIBLE keeps the bar's space. Disabling the layout also stops it from opening the
            // popup while nothing is selected.
            submitLayout.setVisibility(View.INVISIBLE);
            submitLayout.setEnabled(false);
            summaryLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds the goods of an existing bill to the selection, skipping any inventoryId already in the
     * map, so counts the user has already changed take priority over the saved bill. It runs after
     * every rendered page but adds the goods only once, and rows already on screen are redrawn.
     */
    private void mergeBillGoods() {
        if (billDetail == null) {
            return;
        }
        if (!billGoodsMerged && billDetail.stocktakingBillGoods != null && billDetail.stocktakingBillGoods.size() > 0) {
            billGoodsMerged = true;
            for (int i = 0; i < billDetail.stocktakingBillGoods.size(); i++) {
                StockTakingBillGoods curGoods = billDetail.stocktakingBillGoods.get(i);
                if (selectedGoodsMap.containsKey(curGoods.inventoryId)) {
                    continue;
                }
                selectedGoodsMap.put(curGoods.inventoryId, curGoods);
            }
        }
        // Redraws rows already on screen so that rows matching the bill switch to the stepper with
        // the saved counts.
        if(inventoryAdapter!=null){
            inventoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets the operator used in the next request. It writes the name into operatorNameText, which
     * exists only after showGoodsPopup has built the popup.
     */
    public void setOperator(Employee selectedOperator) {
        operator = selectedOperator;
        operatorNameText.setText(operator.realName);
    }

    /**
     * 提示对话框
     *
     * @param confirmMsg
     */
    public void showConfirmDialog(final int type, String confirmMsg) {
        // Nothing is sent to the server while the selection is empty. With a selection, confirming
        // passes type straight through to compareInventory.
        if (selectedGoodsMap == null || selectedGoodsMap.size() == 0) {
            ToastUtils.showSampleToast(activity, "无盘点内容");
            return;
        }
        final ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity,
                new ConfirmDialog.ConfirmListener<Void>() {
                    @Override
                    public void onConfirm(Void... params) {
                        compareInventory(type);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }, new Void[0]);
        dialog.setMessage(confirmMsg);
        dialog.show();
    }

    /**
     * Writes the server's changed book quantities into the loaded inventory rows and into every
     * selected entry, matched by inventoryId with the first match taken. It then recomputes the
     * totals before submitting. That order matters because both submit paths read loss, profit and
     * count from the summary views.
     */
    private void applyComparedInventory(List<InventoryGoodsItem> compareGoodsList, int submitType) {
        // Loaded rows get the new book quantity, so the list's stock numbers match the server. The
        // inner loop stops at the first row with the same inventoryId.
        if (inventoryAdapter != null) {
            StoreRoomInventoryDetail curDetail;
            StockTakingBillGoods curGoods;
            for (InventoryGoodsItem item : compareGoodsList) {
                for (int i = 0; i < inventoryAdapter.getCount(); i++) {
                    curDetail = inventoryAdapter.getItem(i);
                    if (item.inventoryId.equals(curDetail.inventoryId)) {
                        curDetail.inventoryNum = item.inventoryNum;
                        if (selectedGoodsMap != null) {
                            curGoods = selectedGoodsMap.get(curDetail.inventoryId);
                            if (curGoods != null) {
                                curGoods.inventoryNum = item.inventoryNum;
                            }
                        }
                        break;
                    }
                }
            }
        }

        // A second pass over the map covers selected goods that are not in the loaded pages, such
        // as goods merged from a saved bill.
        if (selectedGoodsMap != null) {
            for (InventoryGoodsItem item : compareGoodsList) {
                StockTakingBillGoods selected = selectedGoodsMap.get(item.inventoryId);
                if (selected != null) {
                    selected.inventoryNum = item.inventoryNum;
                }
            }
        }

        if (inventoryAdapter != null) {
            inventoryAdapter.notifyDataSetChanged();
        }
        refreshSummary();

        if (submitType == 0) {
            submitStockTakingBill();
        } else {
            submitStockTakingBillDetail();
        }
    }

    /**
     * 提供对话框
     *
     * @param compareGoodsList
     */
    private void showDiffConfirmDialog(final List<InventoryGoodsItem> compareGoodsList, final int submitType) {
        // The dialog is kept in a field so that its listener can dismiss it after the compared
        // quantities have been applied and the submit has started.
        confirmDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        applyComparedInventory(compareGoodsList, submitType);
                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage("本次商品数量库存数有变更，点击确定更新账面库存");
        confirmDialog.setConfirmText("确定");
        // With cancel hidden, the only button applies the new book quantities and submits.
        confirmDialog.setCancelVisible(false);
        confirmDialog.show();
    }

    /**
     * Save path: sends the same request fields as the complete path. On any success it posts a
     * refresh event and closes the activity without opening a detail screen.
     */
    private void submitStockTakingBill() {
        StockTakingBillRequest request = new StockTakingBillRequest();
        if (billDetail != null) {
            request.inventoryStocktakingBillId = billDetail.inventoryStocktakingBillId;
        }

        if (selectedGoodsList == null) {
            selectedGoodsList = getSelectedGoodsList();
        }
        request.stocktakingBillGoods = selectedGoodsList;

        request.inventoriesLoss = lossText.getText().toString();
        request.inventoryProfit = profitText.getText().toString();
        request.totalTypeNum = totalTypeText.getText().toString();

        if (operator != null) {
            request.operatorId = operator.userId;
        }
        if (!TextUtils.isEmpty(remark)) {
            request.remark = remark;
        }

        SaveStockTakingBillTask task = new SaveStockTakingBillTask(activity, new TaskListener<ResponseResult<StockTakingBillDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... args) {

            }

            @Override
            public void onPostExecute(ResponseResult<StockTakingBillDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.default_tip_for_request_no_info);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // The refresh event is posted before finish so that screens listening for
                        // it can reload the bill list.
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_stock_taking_bill");
                        EventBus.getDefault().post(eventMessage);

                        activity.finish();
                    }
                }

                if (!success) {
                    Toast.makeText(activity,
                            msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }
}
