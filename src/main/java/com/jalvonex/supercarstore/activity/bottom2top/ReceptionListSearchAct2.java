/*
 * Shows a search window over reception bills: the user types a car number on a custom on-screen
 * keyboard, and bills are fetched from the server ten at a time into a pull-to-refresh list.
 * onCreate finds the views, wires the listeners and reads the intent. Changing or clearing the
 * search text restarts paging from page 0 through resetPaging, while pulling from the end loads
 * the next page. loadBills builds a request from the search text and filterInfo, runs
 * BillListTask, and on success advances pageIndex and appends the rows through setBills. The
 * listeners, the task callback and the request builder share pageIndex, adapter, loading,
 * queryTask and filterInfo.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillListRequest;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.Category;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.FilterSelectReceptionRecordListInfo;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.BillListTask;

import app.util3.DateUtils;
import app.util3.SoftKeyboardUtils;

/**
 * Handles clicks on the back button and the filter bar itself. Every other listener is held in a
 * field below.
 */
public class ReceptionListSearchAct2 extends BaseBottom2TopWindowAct implements View.OnClickListener {
    public static final String TAG = ReceptionListSearchAct2.class.getSimpleName();
    public Activity activity;
    private LinearLayout rootLayout;
    public ViewHolderAdapter<BillResult> adapter;
    private ImageView backButton;
    private TextView titleText;
    public ClearEditTextForSearch searchEdit;
    private LinearLayout filterLayout;
    private TextView totalText;
    /**
     * Counts pages loaded successfully since the last reset. buildRequest turns it into the row
     * offset, resetPaging sets it back to 0, and onPostExecute increments it only when a request
     * succeeds.
     */
    public int pageIndex = 0;
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private KeyBoardView2 keyBoardView;

    /**
     * Holds the most recently started task. The text and clear listeners cancel it through this
     * reference while loading is true, which is only after loadBills has assigned it.
     */
    private BillListTask queryTask;

    /**
     * Set true in onPreExecute and false in onPostExecute or when a listener cancels the running
     * task. The pull listener checks it to avoid starting a second request for the same page.
     */
    private boolean loading = false;
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap on the edit text brings back the custom keyboard, even when the field already
            // has focus and no focus change fires.
            showKeyboard();

        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showKeyboard();
            }

        }
    };
    private KeyBoardView2.KeyPressListener keyBoardListener = new KeyBoardView2.KeyPressListener() {

        @Override
        public void onKeyPressed(String key) {
            // Inserts the key at the selection start without replacing any selected text, so the
            // cursor position decides where characters land.
            int start = searchEdit.getEditText().getSelectionStart();
            searchEdit.getEditText().getText().insert(start, key);
        }

        @Override
        public void onDelete() {
            // Removes the single character before the cursor. It does nothing when the text is
            // empty or the cursor is at position 0. For example, with text "AB12" and the cursor
            // at 3, delete(2, 3) removes "1" and leaves "AB2".
            StringBuffer buffer = new StringBuffer();
            buffer.append(searchEdit.getEditText().getText().toString());
            if (buffer.toString().length() > 0) {
                int start = searchEdit.getEditText().getSelectionStart();
                if (start > 0) {
                    searchEdit.getEditText().getText().delete(start - 1, start);
                }
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            // Pull events that arrive while a request is running are dropped, because a second
            // request would use the same pageIndex and fetch the same rows again.
            if (loading) {
                return;
            }
            loadBills();
        }

    };
    private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // Cancels the running request and clears the flag before the reload, so the pull
            // listener is not blocked by a request this reload replaces.
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            reloadForSearch();
        }
    };
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // Same cancel-then-reload sequence as the text listener, used when the clear button
            // empties the search box.
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            reloadFromStart();
        }
    };
    /**
     * Taken from the "state" intent extra in readIntent.
     */
    public String state = "0";
    /**
     * Stays null until readIntent receives a car number, a filter result arrives in
     * onActivityResult, or buildRequest creates one holding only the keyword.
     */
    public FilterSelectReceptionRecordListInfo filterInfo = null;

    /**
     * Fills one list row from a bill. Each branch below either sets or hides every view it
     * touches, so a reused row keeps nothing from the bill it showed before. Client level values
     * "0", "1" and "2" each select their own drawable; any other or missing value hides the level
     * image.
     */
    private void bindItem(ViewHolder holder, final BillResult bill) {
        LinearLayout contentLayout = (LinearLayout) holder.findView(R.id.ll_content);
        RemoteImageView carLogo = (RoundedImageView) holder.findView(R.id.iv_car_logo);
        TextView modelText = (TextView) holder.findView(R.id.tv_car_model);
        TextView carNumberText = (TextView) holder.findView(R.id.tv_car_number);
        ImageView levelImage = (ImageView) holder.findView(R.id.iv_level);
        TextView nameText = (TextView) holder.findView(R.id.tv_user_name);
        TextView stateText = (TextView) holder.findView(R.id.tv_state);
        LinearLayout serviceListLayout = (LinearLayout) holder.findView(R.id.ll_service_list);
        TextView remarkText = (TextView) holder.findView(R.id.tv_remark);
        TextView totalPriceText = (TextView) holder.findView(R.id.tv_total_price);
        TextView waitInStoreText = (TextView) holder.findView(R.id.tv_wait_in_store);
        TextView timeText = (TextView) holder.findView(R.id.tv_time);
        TextView billSourceTypeText = (TextView) holder.findView(R.id.tv_bill_source_type);
        TextView itemBillTypeText = (TextView) holder.findView(R.id.tv_creator);
        TextView dateText = (TextView) holder.findView(R.id.tv_date);
        // The detail screen receives a new BillDetailResult that carries only the billId of this
        // row's bill.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillDetailResult billDetailResult = new BillDetailResult();
                billDetailResult.billId = bill.billId;
                ActivityNavigator.openReceptionRecordDetail(activity, billDetailResult, false,
                        false, true);
            }
        });
        if (bill.creator != null) {
            itemBillTypeText.setText("接待：" + bill.creator.realName);
        } else {
            itemBillTypeText.setText("");
        }
        if (bill.sourceType != null) {
            billSourceTypeText.setVisibility(View.VISIBLE);
            billSourceTypeText.setText(bill.sourceType.name);
        } else {
            billSourceTypeText.setVisibility(View.INVISIBLE);
        }
        dateText.setText(DateUtils.formatDotDateTimeMinuteText(bill.dateCreated));
        // The default logo is set first, so the row shows a placeholder when carInfo is null and
        // while loadUrl is still fetching the image.
        carLogo.showResource(R.drawable.default_car_logo);
        if (bill.carInfo != null) {
            carLogo.loadUrl(bill.carInfo.imagePath);
            if (bill.carInfo.modelDetail != null) {
                modelText.setText(bill.carInfo.modelDetail.description);
            } else {
                if (!TextUtils.isEmpty(bill.carInfo.type)) {
                    modelText.setText(bill.carInfo.type);
                } else {
                    modelText.setText("");
                }
            }
            carNumberText.setText(bill.carInfo.carNumber);
            if (bill.carInfo.client != null) {
                nameText.setText(bill.carInfo.client.clientName);
                if (bill.carInfo.client.clientLevelOption != null
                        && !TextUtils.isEmpty(bill.carInfo.client.clientLevelOption.value)) {
                    levelImage.setVisibility(View.VISIBLE);
                    if ("0".equals(bill.carInfo.client.clientLevelOption.value)) {
                        levelImage.setImageResource(R.drawable.bs);
                    } else if ("1".equals(bill.carInfo.client.clientLevelOption.value)) {
                        levelImage.setImageResource(R.drawable.ys);
                    } else if ("2"
                            .equals(bill.carInfo.client.clientLevelOption.value)) {
                        levelImage.setImageResource(R.drawable.xs);
                    } else {
                        levelImage.setVisibility(View.GONE);
                    }
                } else {
                    levelImage.setVisibility(View.GONE);
                }
            } else {
                nameText.setText("");
                levelImage.setVisibility(View.GONE);
            }
        } else {
            modelText.setText("");
            carNumberText.setText("");
            nameText.setText("");
            levelImage.setVisibility(View.GONE);
        }
        // On the first bind of this view, its original text colors are saved in a tag keyed by
        // R.id.tv_state. Later binds restore them for unknown or missing states, because
        // setTextColor would otherwise leave the previous row's color in place.
        if (stateText.getTag(R.id.tv_state) == null) {
            stateText.setTag(R.id.tv_state, stateText.getTextColors());
        }
        if (bill.state != null) {
            stateText.setText(bill.state.getDesc());
            if ("0".equals(bill.state.getValue())) {
                stateText.setTextColor(Color.parseColor("#FF9900"));
            } else if ("1".equals(bill.state.getValue())) {
                stateText.setTextColor(Color.parseColor("#2BDD57"));
            } else if ("2".equals(bill.state.getValue())) {
                stateText.setTextColor(Color.parseColor("#147DFA"));
            } else if ("3".equals(bill.state.getValue())) {
                // For state "3" the server description is replaced with the local finish string as
                // well as being recolored.
                stateText.setText(getResources().getString(R.string.finish));
                stateText.setTextColor(Color.parseColor("#888C90"));
            } else {
                stateText.setTextColor((ColorStateList) stateText.getTag(R.id.tv_state));
            }
        } else {
            stateText.setText("");
            stateText.setTextColor((ColorStateList) stateText.getTag(R.id.tv_state));
        }
        if (!TextUtils.isEmpty(bill.serviceCategoryNames)) {
            // Old child views are removed before the new ones are added, so a reused row does not
            // pile up service names. The names are split on "、"; for example "A、B" yields two
            // children, one with "A" and one with "B".
            serviceListLayout.removeAllViews();
            String[] serviceNames = bill.serviceCategoryNames.split("、");
            serviceListLayout.setVisibility(View.VISIBLE);
            if (serviceNames != null && serviceNames.length > 0) {
                for (int i = 0; i < serviceNames.length; i++) {
                    String name = serviceNames[i];
                    View childView = LayoutInflater.from(activity).inflate(
                            R.layout.item_server_bill_list2, null);
                    TextView childText = (TextView) childView.findViewById(R.id.tv_service_content);
                    childText.setText(name);
                    serviceListLayout.addView(childView);
                }
            }
        } else {
            serviceListLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bill.remark)) {
            remarkText.setText("嘱咐：" + bill.remark);
        } else {
            remarkText.setText("嘱咐：" + "无");
        }
        if (bill.waitInStore) {
            waitInStoreText.setText("在店等，");
        } else {
            waitInStoreText.setText("不在店等，");
        }
        // Expects planFinishTime to be "Y-M-D h:m..." with a space between the date and the time,
        // and shows it as "M.D h:m" with the year and seconds dropped. An empty value shows the
        // literal placeholder text instead.
        if (!TextUtils.isEmpty(bill.planFinishTime)) {
            String[] times = bill.planFinishTime.split(" ");
            String[] datetimes = times[0].split("-");
            String[] showTimes = times[1].split(":");

            timeText.setText(datetimes[1] + "." + datetimes[2] + " " + showTimes[0] + ":"
                    + showTimes[1]);
        } else {
            timeText.setText("无");
        }

        // Shows the paid amount exactly as the bill holds it, after a currency sign.
        totalPriceText.setText("¥" + bill.paid);
    }

    private void findViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        searchEdit = (ClearEditTextForSearch) findViewById(R.id.et_filter);
        filterLayout = (LinearLayout) findViewById(R.id.ll_filter);
        totalText = (TextView) findViewById(R.id.tv_total);
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        keyBoardView = (KeyBoardView2) findViewById(R.id.key_board);
    }

    /**
     * build the bill list request from the search text and the current filter
     *
     * @return
     */
    private BillListRequest buildRequest() {
        // The offset is pageIndex times the page size of 10; for example, pageIndex 2 gives start
        // 20 and max 10. The keyword is written into filterInfo as well as the request, so the
        // filter screen opened later sees the current search text.
        String keyWord = searchEdit.getEditText().getText().toString();
        BillListRequest request = new BillListRequest();
        request.start = pageIndex * 10;
        request.max = 10;
        // Starts from an empty Category. It is replaced only when the filter has a category.
        request.category = new Category();
        if (filterInfo != null) {
            filterInfo.carNumberKey = keyWord;
            request.carNumberKey = keyWord;
            request.clientNameOrPhoneKey = filterInfo.clientNameOrPhoneKey;
            request.modelDetail = buildModelDetail();
            // Date-only filter values are widened to whole days: a start date gets " 00:00:00"
            // appended and an end date gets " 23:59:59". Empty values are sent as "".
            if (!TextUtils.isEmpty(filterInfo.createdStartTime)) {
                request.createdStartTime = filterInfo.createdStartTime + " 00:00:00";
            } else {
                request.createdStartTime = "";
            }
            if (!TextUtils.isEmpty(filterInfo.createdEndTime)) {
                request.createdEndTime = filterInfo.createdEndTime + " 23:59:59";
            } else {
                request.createdEndTime = "";
            }

            if (!TextUtils.isEmpty(filterInfo.checkDateStartTime)) {
                request.checkDateStartTime = filterInfo.checkDateStartTime + " 00:00:00";
            } else {
                request.checkDateStartTime = "";
            }
            if (!TextUtils.isEmpty(filterInfo.checkDateEndTime)) {
                request.checkDateEndTime = filterInfo.checkDateEndTime + " 23:59:59";
            } else {
                request.checkDateEndTime = "";
            }
            request.states = filterInfo.states;
            if (filterInfo.employee != null) {
                request.creatorId = filterInfo.employee.userId;
            }
            if (!TextUtils.isEmpty(filterInfo.billCode)) {
                request.billCode = filterInfo.billCode;
            }

            if (!TextUtils.isEmpty(filterInfo.uniqueId)) {
                request.uniqueId = filterInfo.uniqueId;
            }

            if (filterInfo.category != null)
                request.category = filterInfo.category;
            if (filterInfo.sourceType != null) {
                request.billSourceTypeId = filterInfo.sourceType.billSourceTypeId;
            }
            // Selected goods and service details are reduced to their id lists. When the selection
            // is null or empty the request's list stays unset.
            if (filterInfo.goodsIds != null && filterInfo.goodsIds.size() > 0) {
                request.goodsIds = new ArrayList<String>();
                for (Iterator<GoodsBillDetail> iterator = filterInfo.goodsIds.iterator(); iterator
                        .hasNext(); ) {
                    GoodsBillDetail goodsDetail = iterator.next();
                    request.goodsIds.add(goodsDetail.goodsId);
                }
            }

            if (filterInfo.serviceIds != null && filterInfo.serviceIds.size() > 0) {
                request.serviceIds = new ArrayList<String>();
                for (Iterator<ServiceBillDetail> iterator = filterInfo.serviceIds.iterator(); iterator
                        .hasNext(); ) {
                    ServiceBillDetail goodsDetail = iterator.next();
                    request.serviceIds.add(goodsDetail.serviceId);
                }
            }

        } else {
            // With no filter yet, a new one is created that holds only the keyword, so later calls
            // and the filter screen receive a non-null object.
            filterInfo = new FilterSelectReceptionRecordListInfo();
            filterInfo.carNumberKey = keyWord;
            request.carNumberKey = keyWord;
        }

        return request;
    }

    /**
     * Always returns a non-null ModelDetail. Logo and series are attached only when their ids are
     * set in filterInfo, each wrapped in an object that carries just that id.
     */
    private ModelDetail buildModelDetail() {
        ModelDetail model = new ModelDetail();
        if (filterInfo.carLogoId != null) {
            CarLogo carLogo = new CarLogo();
            carLogo.id = filterInfo.carLogoId;
            model.logo = carLogo;
        }
        if (filterInfo.seriesId != null) {
            CarSeries series = new CarSeries();
            series.id = filterInfo.seriesId;
            model.series = series;
        }
        return model;
    }

    /**
     * reset page index and reload bill list
     */
    private void resetPaging() {
        // Clearing the adapter makes the next successful setBills build a fresh adapter and swap
        // it into the list, replacing the old rows instead of appending to them.
        adapter = null;
        pageIndex = 0;
        loadBills();
    }

    /**
     * read intent
     */
    private void readIntent() {
        // When a car number is passed in, a new filter limits the states to "0" and "2". The
        // number is then put into the search box, even if it is null or empty.
        state = activity.getIntent().getStringExtra("state");
        String number = activity.getIntent().getStringExtra("carNumber");
        if (!TextUtils.isEmpty(number)) {
            filterInfo = new FilterSelectReceptionRecordListInfo();
            filterInfo.states = new ArrayList<String>();
            filterInfo.states.add("0");
            filterInfo.states.add("2");
        }
        searchEdit.getEditText().setText(number);
    }

    /**
     * Both branches call resetPaging, so every text change restarts the list from the first page
     * whether or not a keyword remains.
     */
    private void reloadForSearch() {
        String key = searchEdit.getSearchText().toString();
        if (TextUtils.isEmpty(key)) {
            resetPaging();
        } else {
            resetPaging();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textWatcher);
        // Only a pull at the bottom of the list triggers refresh, and the refresh listener uses it
        // to load the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        searchEdit.setOnFocusChangeListener(focusListener);
        searchEdit.getEditText().setOnClickListener(searchClickListener);
        keyBoardView.setKeyListener(keyBoardListener);
    }

    /**
     * reset page index and reload bill list
     */
    private void reloadFromStart() {
        resetPaging();
    }

    private void showKeyboard() {
        // The system soft input is turned off for the edit text, so characters arrive only through
        // KeyBoardView2 and keyBoardListener.
        SoftKeyboardUtils.disableSoftInput(searchEdit.getEditText());
        keyBoardView.setVisibility(View.VISIBLE);
    }

    /**
     * load bill list
     */
    public void loadBills() {
        // Each call creates a new task. The request is built when the call is made, so it uses the
        // pageIndex and filter current at that moment.
        queryTask = new BillListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<BillResult>>>() {

            @Override
            public void onPreExecute() {
                loading = true;
                // The full-screen loading view appears only for the first page. Later pages rely
                // on the pull-to-refresh indicator, which onRefreshComplete dismisses below.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<BillResult>> result) {
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean requestOk = false;
                // Starts as the network failure text and is replaced by the server message
                // whenever any result comes back. It is shown only if the request did not succeed.
                String reason = activity.getString(R.string.network_request_failed);
                if (result != null) {
                    reason = result.msg;
                    if (result.success) {
                        // The page index advances only on success, so after a failure the next
                        // pull asks again for the same offset.
                        pageIndex++;
                        requestOk = true;
                        String total = result.resultObject.total;
                        totalText.setText("共" + total + "种");
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            setBills(result.resultObject.rows);
                        } else {
                            // An empty page after a success means "no more" when the adapter
                            // already holds rows, which stay shown. Otherwise the list is
                            // treated as empty.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
                if (!requestOk) {
                    // A failure on the first page shows the empty view in place of the list. A
                    // failure on a later page leaves the rows already loaded on screen.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        queryTask.setRequest(buildRequest());
        queryTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK responses to request code 88 that carry data are read. A result that
        // holds no filter object leaves the current filterInfo replaced by null.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 88) {
            if (data == null) {
                return;
            } else {
                filterInfo = (FilterSelectReceptionRecordListInfo) data
                        .getSerializableExtra("FilterSelectReceptionRecordListInfo");
                if (filterInfo != null) {
                    // The returned filter's keyword is copied back into the search box with the
                    // cursor placed at its end.
                    searchEdit.getEditText().setText(filterInfo.carNumberKey);
                    searchEdit.getEditText().setSelection(filterInfo.carNumberKey.length());
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_filter:
                // Passes the current filterInfo, which is still null if no request has been built
                // and no car number came with the intent.
                ActivityNavigator.openFilterReceptionRecordList(activity, filterInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setListeners and readIntent, since both use the views it
        // assigns. The keyboard is then shown and focus moved to the search field.
        setContentView(R.layout.activity_reception_list_search2);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        setListeners();
        readIntent();
        showKeyboard();
        searchEdit.getEditText().requestFocus();
        searchEdit.getEditText().setHint("请输入车牌号码");
    }

    /**
     * set bill list
     *
     * @param bills
     */
    public void setBills(List<BillResult> bills) {
        // Appends to the existing adapter when there is one. Otherwise it builds an adapter over
        // these rows whose convert delegates each row to bindItem and sets it on the list.
        if (adapter != null) {
            adapter.addItems(bills);
        } else {
            int layoutId = R.layout.item_server_bill_list;
            adapter = new ViewHolderAdapter<BillResult>(activity, bills, layoutId) {

                @Override
                public void convert(ViewHolder holder, final BillResult bill, int position) {
                    bindItem(holder, bill);
                }
            };
            listView.setAdapter(adapter);
        }
    }
}
