/*
 * Lets the user find a car by plate number with an in-app keyboard, then acts on the tapped row
 * according to mode flags read from the launching intent: it returns the car as the activity
 * result, starts a booking for it, or opens its owner's reception info. Each change of search text
 * cancels any running query and restarts paging from page zero. Pulling at the list's end fetches
 * the next page of ten, and setCarItems either creates the adapter or appends to it. In the
 * default mode, with the BOOKING feature valid, today's booked cars are shown first, but only
 * until a keyword has been set. When booking a car that has no client, the car is held in
 * pendingCar until bindClientToPendingCar supplies a client and binds the two on the server.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView2;
import app.task2.BindOrUnbindClientTask;
import app.task2.CarListTask;
import app.task2.TodayBookingCarListTask;
import app.util3.CarFeatureHelper;
import app.util3.SoftKeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class CarSelectFragment extends BaseProgressFragment implements View.OnClickListener{

    private static final String TAG = CarSelectFragment.class.getSimpleName();

    /**
     * Host activity, cached in initView and used for intents, strings, toasts, navigation and
     * finishing.
     */
    private Activity activity;

    public ClearEditTextForSearch searchEdit;
    private LinearLayout loadingLayout;
    private TextView tipText;
    private PullToRefreshListView carListView;
    @SuppressWarnings("rawtypes")
    private ViewHolderAdapter<CarItem> adapter;
    private LinearLayout emptyLayout;
    private KeyBoardView2 keyboardView;

    /**
     * Set from the isSelectMode extra. A tap then returns the car instead of opening anything, and
     * queries leave isTodayBookingOnly unset.
     */
    private boolean selectMode;
    /**
     * Set from the isFromBooking extra. Item taps, queries and row binding check selectMode first,
     * so selectMode takes precedence there when both are set.
     */
    private boolean fromBooking;

    /**
     * Next page to request. start is pageIndex*10, so pages 0, 1 and 2 begin at rows 0, 10 and 20.
     * restartQuery resets it to 0 and each successful query increments it.
     */
    private int pageIndex = 0;
    /**
     * Last non-empty search text. Nothing in this class resets it to null, so once a search has
     * been made, loadBookingCars drops its result.
     */
    private String keyword;

    private TodayBookingCarListTask loadBookingTask;
    /**
     * Latest paging query, kept so that a text change can cancel it while loading is true.
     */
    private CarListTask queryTask;
    /** 是否正在加载数据 */
    private boolean loading = false;
    /**
     * Held in a field so the dialog's own callbacks can dismiss it.
     */
    private MessageDialog bookingDialog;

    /**
     * Car tapped in booking mode that had no client. bindClientToPendingCar fills it in and binds
     * it once a client is picked.
     */
    private CarItem pendingCar;

    /**
     * Runs on every text change. It cancels an in-flight query before the new search starts and
     * clears loading so the refresh listener is not blocked.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            applySearch();
        }
    };

    /**
     * Clearing the box only changes which views are visible. keyword and the adapter keep their
     * last values.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            showEmptyState();
        }
    };

    /**
     * A row tap depends on the mode flags, checked in order: selectMode, then fromBooking, then
     * the default reception flow.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CarItem item = (CarItem) parent.getAdapter().getItem(position);
            if (selectMode) {
                Intent intent = new Intent();
                // The caller reads the chosen car from the CarItem extra of the result intent.
                intent.putExtra("CarItem",item);
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            } else if(fromBooking){
                // A car that already has a booking bill cannot get a new one, so the conflict
                // dialog offers that booking's details instead.
                if (!TextUtils.isEmpty(item.bookingBillId)) {
                    showBookingConflictDialog(item);
                } else if (!TextUtils.isEmpty(item.clientId)) {
                    // A car already tied to a client goes straight to booking edit, and this
                    // screen closes.
                    ActivityNavigator.openBookingEditFromCar(activity, item);
                    activity.finish();
                } else {
                    // With no client yet, the car is remembered and the client list opens. The
                    // booking continues only when bindClientToPendingCar is called with the picked
                    // client.
                    pendingCar = item;
                    ActivityNavigator.openClientListDefault(activity);
                }
            } else {
                // Resets the screen to its empty state and hides the custom keyboard before
                // opening the owner's reception info.
                showEmptyState();
                setKeyboardVisibility(View.GONE);
                ActivityNavigator.openReceptionCarOwnerInfo(activity, item);
            }
        }
    };

    /**
     * setListener puts the list in PULL_FROM_END mode, so this fires at the bottom and fetches the
     * page at pageIndex. A pull during a running query is ignored.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) {
                return;
            }
            queryCars();
        }
    };

    /**
     * init reads the intent and may start loading, so it runs after the views are found and the
     * listeners attached.
     */
    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_car_select;
    }

    private void loadBookingCars() {
        // Loads today's booked cars in one request, with no paging. loading is not set here, so
        // refresh and text changes neither wait for this task nor cancel it.
        loadBookingTask = new TodayBookingCarListTask(activity, new TaskListener<ResponseResult<ArrayList<CarItem>>>() {

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPostExecute(ResponseResult<ArrayList<CarItem>> result) {
                // Once a search has set keyword, this result is dropped so it cannot overwrite the
                // search rows. The search query's own callback handles the loading layout.
                if (keyword != null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                boolean querySuccess = false;
                // Fallback message for a null result. A non-null result replaces it with the
                // server's msg.
                String msg = activity.getString(R.string.load_data_fail);

                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        querySuccess = true;
                        List<CarItem> rows = result.resultObject;
                        if (rows != null && rows.size()>0) {
                            tipText.setVisibility(View.VISIBLE);
                            carListView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // After a restartQuery or on first load the adapter is null, so this
                            // call creates the adapter rather than appending.
                            setCarItems(rows);
                        } else {
                            carListView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A null or failed result shows the empty layout and toasts the message.
                if (!querySuccess) {
                    carListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        loadBookingTask.execute();
    }

    /**
     * Builds a page request for keyword and runs it. Results go through setCarItems and are
     * appended, so a fresh list needs the adapter set to null first, as restartQuery does.
     */
    private void queryCars() {
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = keyword;
        request.isCarNumberOnly = true;
        request.start = pageIndex * 10;
        request.max = 10;
        // In select mode isTodayBookingOnly is left as the request's default. Booking mode
        // searches all cars, and the default mode searches only today's bookings.
        if (!selectMode) {
            if (fromBooking) {
                request.isTodayBookingOnly = false;
            } else {
                request.isTodayBookingOnly = true;
            }
        }

        queryTask = new CarListTask(activity, new TaskListener<ResponseResult<CarListItem>>() {
            @Override
            public void onPreExecute() {
                // The loading layout shows only for the first page; later pages show no loading
                // layout.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                // Set only here and cleared in onPostExecute. The refresh listener and the text
                // listener both check it.
                loading = true;
            }
            @SuppressWarnings("deprecation")
            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                // Ends the pull animation whatever the outcome.
                carListView.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
                loading = false;
                boolean querySuccess = false;
                String msg = activity.getString(R.string.load_data_fail);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        querySuccess = true;
                        // Incremented on every success, even for an empty page. After the first
                        // page pageIndex is 1, so the next pull requests start 10.
                        pageIndex++;
                        CarListItem carListItem = result.resultObject;
                        String total = carListItem.total;
                        List<CarItem> rows = carListItem.rows;

                        if (rows!=null && rows.size()>0) {
                            carListView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            setCarItems(rows);
                        } else {
                            // An empty later page counts as the end, as does one when the adapter
                            // already holds total items. total arrives as a string and is parsed
                            // here. After restartQuery the adapter is null, so an empty first page
                            // always takes the empty-layout branch.
                            if (adapter!=null && (pageIndex>1 || adapter.getCount() == Integer.valueOf(total))) {
                                // Example: the first page returns 10 rows and pageIndex becomes 1.
                                // A pull then returns none, pageIndex becomes 2, and this toast
                                // shows while the rows already loaded stay visible.
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else if (rows!=null && rows.size()==0) {
                                carListView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!querySuccess) {
                    // pageIndex is still 0 only when no page of this search has succeeded. A
                    // failure on a later page keeps the rows shown and only toasts.
                    if (pageIndex == 0) {
                        carListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        queryTask.setRequest(request);
        queryTask.execute();
    }

    /**
     * Starts a search from the first page. Dropping the adapter makes setCarItems build a new one
     * instead of appending.
     */
    private void restartQuery() {
        tipText.setVisibility(View.GONE);
        pageIndex = 0;
        adapter = null;
        queryCars();
    }

    /**
     * Empty text only shows the empty state and leaves keyword unchanged. Any other text becomes
     * the keyword and restarts paging.
     */
    private void applySearch() {
        String text = searchEdit.getSearchText();
        if (TextUtils.isEmpty(text)) {
            showEmptyState();
        } else {
            keyword = text;
            restartQuery();
        }
    }

    /**
     * Blocks the system soft keyboard on the edit text and shows the in-app KeyBoardView2 in its
     * place.
     */
    private void showKeyboardView() {
        SoftKeyboardUtils.disableSoftInput(searchEdit.getEditText());
        keyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list, tip and loading views and shows the empty layout. The adapter, keyword and
     * pageIndex are not touched.
     */
    private void showEmptyState() {
        tipText.setVisibility(View.GONE);
        carListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the empty layout's id is handled, so tapping it reruns the search with the current
        // text. Other views routed here do nothing.
        switch (v.getId()) {
            case R.id.empty_text_layout:
                applySearch();
                break;
        }
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textWatcher);
        searchEdit.prepare();
        searchEdit.getButtonView().setOnClickListener(this);
        searchEdit.getEditText().setOnClickListener(this);

        // Only pulling at the end is enabled, and the refresh listener uses it for paging.
        carListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        carListView.setOnRefreshListener(refreshListener);
        emptyLayout.setOnClickListener(this);
        searchEdit.setOnFocusChangeListener(focusListener);
        // A view keeps one click listener, so this one, which opens the custom keyboard, is the
        // one in effect for the edit text.
        searchEdit.getEditText().setOnClickListener(showKeyboardListener);
        keyboardView.setKeyListener(keyListener);
    }

    private View.OnClickListener showKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showKeyboardView();
        }
    };

    /**
     * Gaining focus also opens the custom keyboard, so it appears whether the field is tapped or
     * focused some other way.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showKeyboardView();
            }
        }
    };

    private KeyBoardView2.KeyPressListener keyListener = new KeyBoardView2.KeyPressListener() {
        @Override
        public void onKeyPressed(String key) {
            // Inserts at the selection start without replacing a selected range. Example: text
            // AB12 with the cursor at 2 and key C gives ABC12.
            int selectStart = searchEdit.getEditText().getSelectionStart();
            searchEdit.getEditText().getText().insert(selectStart, key);
        }
        @Override
        public void onDelete() {
            // This copy is used only to check whether the text is empty.
            String carNumber = new StringBuffer().append(searchEdit.getEditText().getText().toString()).toString();
            if (carNumber.length() > 0) {
                int end = searchEdit.getEditText().getSelectionStart();
                // Removes the one character before the cursor. Example: AB12 with the cursor at 2
                // becomes A12. With the cursor at 0 nothing is deleted.
                if (end > 0) {
                    searchEdit.getEditText().getText().delete(end - 1, end);
                }
            }
        }
    };

    /**
     * Lets the host check whether the custom keyboard is showing, as a View visibility constant.
     */
    public int getKeyboardVisibility() {
        return keyboardView.getVisibility();
    }

    @SuppressWarnings("unchecked")
    private void bindCarToClient(CarItem carItem) {
        BindOrUnbindClientRequest request = new BindOrUnbindClientRequest();
        CarInfo car = new CarInfo();
        car.carId = carItem.carId;
        request.cars.add(car);
        // clientId must already be set on carItem, as bindClientToPendingCar does before calling
        // here.
        request.clientId = carItem.clientId;

        BindOrUnbindClientTask task = new BindOrUnbindClientTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }
            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean querySuccess = false;
                String msg = activity.getString(R.string.load_data_fail);

                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        querySuccess = true;
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        ActivityNavigator.openBookingEditFromCar(activity, carItem);
                        activity.finish();
                    }
                }
                if (!querySuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setRequest(request);
        task.setBind(true);
        task.execute();
    }

    @SuppressWarnings({"unchecked" })
    private void setCarItems(List<CarItem> list){
        if(adapter != null){
            adapter.addItems(list);
        } else {
            adapter = new ViewHolderAdapter<CarItem>(activity,list,R.layout.car_item){
                @Override
                public void convert(ViewHolder holder, CarItem item, int position) {
                    LinearLayout line = (LinearLayout) holder.findView(R.id.line);
                    TextView carNumber = (TextView)holder.findView(R.id.car_number);
                    ImageView clientLevel = (ImageView)holder.findView(R.id.client_level);
                    TextView clientName = (TextView)holder.findView(R.id.client_name);
                    ImageView vipIcon = (ImageView)holder.findView(R.id.vip_icon);
                    ImageView bookingIcon = (ImageView)holder.findView(R.id.booking_icon);

                    carNumber.setText(item.carNumber);
                    if (item.clientLevelOption != null && !TextUtils.isEmpty(item.clientLevelOption.value)) {
                        clientLevel.setVisibility(View.VISIBLE);
                        // Level values 0, 1 and 2 each pick one of three small badge drawables.
                        // Any other value, an empty value or a missing option hides the badge.
                        if ("0".equals(item.clientLevelOption.value)) {
                            clientLevel.setImageResource(R.drawable.ic_vip_baijin_small);
                        } else if ("1".equals(item.clientLevelOption.value)) {
                            clientLevel.setImageResource(R.drawable.ic_vip_huangjin_small);
                        } else if ("2".equals(item.clientLevelOption.value)) {
                            clientLevel.setImageResource(R.drawable.ic_vip_zuanshi_small);
                        } else {
                            clientLevel.setVisibility(View.GONE);
                        }
                    } else {
                        clientLevel.setVisibility(View.GONE);
                    }

                    clientName.setText(item.clientName);
                    if (item.isVip) {
                        vipIcon.setVisibility(View.VISIBLE);
                    } else {
                        vipIcon.setVisibility(View.GONE);
                    }

                    // The booking icon appears only in the default mode, for cars with a booking
                    // bill. INVISIBLE rather than GONE keeps the icon's space in the row.
                    if(selectMode){
                        bookingIcon.setVisibility(View.INVISIBLE);
                    }else if(fromBooking){
                        bookingIcon.setVisibility(View.INVISIBLE);
                    }else{
                        if (!TextUtils.isEmpty(item.bookingBillId)) {
                            bookingIcon.setVisibility(View.VISIBLE);
                        } else {
                            bookingIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
            carListView.setAdapter(adapter);
        }
        // Set on every call, so the listener is in place from the first page onward.
        carListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Booking mode opens the add-car screen. Otherwise the typed plate text is passed on to create
     * a new car owner.
     */
    public void openCarEditor() {
        if (fromBooking) {
            ActivityNavigator.openAddCarInfo(activity);
        } else {
            String key = searchEdit.getEditText().getText().toString();
            ActivityNavigator.openReceptionCreateCarOwner(activity, key, "");
        }
    }

    public void setKeyboardVisibility(int visibility) {
        keyboardView.setVisibility(visibility);
    }

    /**
     * Copies the picked client's details onto the pending car so the booking edit opened after
     * binding shows them. Does nothing if no car is pending.
     */
    public void bindClientToPendingCar(Client client) {
        if (pendingCar != null) {
            pendingCar.clientId = client.clientId;
            pendingCar.clientName = client.clientName;
            pendingCar.clientPhone = client.clientPhone;
            pendingCar.isVip = client.isVip;
            pendingCar.genderOption = client.genderOption;
            pendingCar.clientLevelOption = client.clientLevelOption;
            pendingCar.isBindWechatOpenId = client.isBindWechatOpenId;
            bindCarToClient(pendingCar);
        }
    }

    /**
     * Offers the existing booking's details. The activity finishes only when the detail callback
     * reports success; on failure the dialog stays open.
     */
    public void showBookingConflictDialog(final CarItem carItem){
        bookingDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                ActivityNavigator.bookingDetailWithCallback(activity,carItem.bookingBillId,new ActivityNavigator.RequestCallback2() {
                    @Override
                    public void onSuccess() {
                        bookingDialog.dismiss();
                        activity.finish();
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }

            @Override
            public void onCancelClick() {
                bookingDialog.dismiss();
            }
        });
        bookingDialog.setFinishOnBack(true);
        bookingDialog.setCancelVisible(true);
        bookingDialog.setTitleText("提示");
        bookingDialog.setMessage(carItem.carNumber + "已预约，无法新建预约单");
        bookingDialog.setConfirmText("查看详情");
        bookingDialog.show();
    }

    public void init() {
        // Both mode extras default to false. The booking preload runs only in the default mode and
        // only when the BOOKING feature is valid.
        selectMode = activity.getIntent().getBooleanExtra("isSelectMode", false);
        searchEdit.getEditText().setHint("搜索车牌");
        fromBooking = activity.getIntent().getBooleanExtra("isFromBooking", false);
        if (!selectMode && !fromBooking && CarFeatureHelper.hasValidFeature("BOOKING")) {
            loadBookingCars();
        }
    }

    private void findViews(View rootView) {
        searchEdit = (ClearEditTextForSearch)rootView.findViewById(R.id.search_edit);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.empty_text_layout);
        tipText = (TextView)rootView.findViewById(R.id.tip_text);
        carListView = (PullToRefreshListView)rootView.findViewById(R.id.car_listview);
        keyboardView = (KeyBoardView2)rootView.findViewById(R.id.keyboard_view);
    }
}
