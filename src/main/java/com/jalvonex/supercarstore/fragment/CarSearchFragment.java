/*
 * Searches cars by a free-text key plus optional unique id, vehicle type and company filters, and
 * shows the matches in a pull-up-to-load list, ten rows per page. initView binds the views,
 * attaches listeners, reads whether the host intent came from a reminder, and then calls init,
 * which resets paging and runs the first query. Each queryCars call builds a request from
 * pageIndex and runs a CarListTask. On success it advances pageIndex and either appends rows to
 * the shared adapter or shows the empty view. The loading flag blocks overlapping page loads and
 * lets text edits or clearing cancel a running task. Tapping a row either hands the car back to
 * the caller or opens its detail screen, and a swipe menu on each row offers editing.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnClearListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnSearchTextChangedListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;
import com.jalvonex.supercarstore.view.PullToRefreshBase.OnRefreshListener2;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.SwipeView;
import com.jalvonex.supercarstore.view.SwipeView.SwipeListener;
import permission.LocalStore;
import app.task2.CarListTask;

import java.util.List;

/**
 * Hosts the car search screen, and also acts as the click listener for the empty view and the
 * title add button.
 */
public class CarSearchFragment extends BaseProgressFragment implements OnClickListener {
    private static final String TAG = CarSearchFragment.class.getSimpleName();

    private Activity activity;

    private ClearEditTextForSearch searchEdit;

    private PullToRefreshListView listView;
    private LinearLayout loadingLayout, addLayout;
    private LinearLayout emptyLayout;
    /**
     * Zero-based count of pages already received. The request offset is pageIndex * 10, and the
     * value only grows inside a successful onPostExecute.
     */
    private int pageIndex = 0;
    /**
     * Null means the next non-empty page builds a new adapter and attaches it to the list.
     * Otherwise the rows of each later page are appended to it.
     */
    private ViewHolderAdapter<CarItem> adapter;

    /**
     * Keeps the most recently started task so the search and clear listeners can cancel it while
     * loading is true.
     */
    private CarListTask queryTask;
    private String vehicleType;
    private TextView countText;
    private LinearLayout countLayout;
    private Company company;
    private String uniqueId;
    /**
     * 记录是否是从提醒跳转到搜索车辆页面
     */
    private boolean fromReminding;

    @Override
    protected int getContentView() {
        return R.layout.fragment_car_search;
    }

    /**
     * The vehicle type, company and unique id filters are read only when queryCars builds a
     * request, so changes take effect on the next query.
     */
    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        bindViews(rootView);
        setListener();
        // Must run after activity is assigned above, because it reads the host activity's intent.
        // bindViews must precede setListener, which attaches listeners to the bound views.
        readIntentExtras();
        init();
    }

    /**
     * Restarts the search from the first page. It is called on setup, on every text change, on
     * clear, and on a tap on the empty view.
     */
    public void init() {
        searchEdit.getEditText().setHint("请输入车牌号、姓名、手机号");
        pageIndex = 0;
        adapter = null;
        queryCars();
    }

    private void readIntentExtras() {
        // A missing extra leaves fromReminding false, so row taps open the detail screen instead
        // of returning a result.
        fromReminding = activity.getIntent().getBooleanExtra("isFromReminding", false);
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(searchWatcher);
        // PULL_FROM_END enables only the pull at the bottom of the list, which triggers
        // onPullUpToRefresh to load the next page.
        listView.setMode(Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        emptyLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        searchEdit = (ClearEditTextForSearch) rootView.findViewById(R.id.edt_key_search);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        countText = (TextView) rootView.findViewById(R.id.tv_car_count);
        addLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_add);
        countLayout = (LinearLayout) rootView.findViewById(R.id.layout_car_count);
    }

    private void queryCars() {
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = searchEdit.getSearchText();
        // Example: with pageIndex 2 the request asks for at most 10 rows starting at offset 20.
        request.start = pageIndex * 10;
        request.max = 10;
        if (!TextUtils.isEmpty(uniqueId)) {
            request.uniqueId = uniqueId;
        }
        if (!TextUtils.isEmpty(vehicleType)) {
            request.vehicleType = vehicleType;
        }
        if (null != company) {
            request.companyId = company.companyId;
        }
        queryTask = new CarListTask(activity, new TaskListener<ResponseResult<CarListItem>>() {

            @Override
            public void onPreExecute() {
                // The full-screen loading view is shown only for the first page. Later pages rely
                // on the list's own pull indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                // Loading state is cleared before the result is inspected, so the pull indicator
                // stops on failure as well as on success.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                String errorMsg = activity.getString(R.string.network_error);
                boolean isSuccess = true;
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        // Incremented for every successful response, even an empty one. A failed
                        // page is not counted, so the next pull asks for the same offset again.
                        pageIndex++;
                        String total = result.resultObject.total;
                        if (!TextUtils.isEmpty(total)) {
                            countLayout.setVisibility(View.VISIBLE);
                            // Example: a total of "25" shows 共25辆. An empty total leaves the count
                            // bar as it was.
                            countText.setText("共" + total + "辆");
                        }
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            List<CarItem> cItems = result.resultObject.rows;
                            showCarItems(cItems);
                        } else {
                            // An empty later page, or one when the adapter already holds total
                            // rows or no total is given, means everything is loaded. A toast is
                            // shown and the current list stays visible. Otherwise the list is
                            // hidden and the empty view is shown.
                            if (adapter != null && (pageIndex > 1 || TextUtils.isEmpty(total) || adapter.getCount() == Integer.valueOf(total).intValue())) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                // Returning here skips the failure block below. Example: the
                                // adapter holds 25 rows with total "25", so an empty response only
                                // raises the toast and keeps the list.
                                return;
                            }
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
                // A failure on the first page shows the empty view, which retries through onClick.
                // A failure on a later page keeps the current rows and only shows the toast.
                if (!isSuccess) {
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    countLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        queryTask.setRequest(request);
        queryTask.execute();
    }

    private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignores the pull while a page is still loading, so two requests never share the same
            // pageIndex.
            if (loading) {
                return;
            }
            queryCars();
        }

    };

    /**
     * Shared between the task callbacks and the listeners. It is true from onPreExecute until
     * onPostExecute, or until a listener cancels the task.
     */
    private boolean loading = false;

    private void showCarItems(List<CarItem> cItems) {
        bindCarAdapter(cItems);
    }

    private OnSearchTextChangedListener searchWatcher = new OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // The flag is cleared after cancelling so the query that init starts is not treated as
            // already running.
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            resetSearchState();
        }
    };

    private void resetSearchState() {
        // Whatever the text is, the search restarts from the first page using the current text.
        String key = searchEdit.getSearchText().toString();
        if (TextUtils.isEmpty(key)) {
            init();
        } else {
            init();
        }
    }

    private OnClearListener clearListener = new OnClearListener() {

        @Override
        public void onClear() {
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            init();
        }
    };
    /**
     * The one row whose swipe menu is currently open. Touching another row closes it, so at most
     * one menu stays open.
     */
    private SwipeView swipedView;
    private SwipeListener swipeListener = new SwipeListener() {

        @Override
        public void onOpened(SwipeView swipeView) {
            swipedView = swipeView;
        }

        @Override
        public void onDown(SwipeView swipeView) {
            if (null != swipedView) {
                if (swipedView != swipeView) {
                    swipedView.closeMenu();
                }
            }
        }

        @Override
        public void onClosed(SwipeView swipeView) {
            // The tracked row is cleared only when that same row reports that it closed. A
            // different row closing leaves it untouched.
            if (null != swipedView) {
                if (swipedView == swipeView) {
                    swipedView = null;
                }
            }
        }
    };

    /**
     * The first page creates the adapter and attaches it. Later pages reuse it through addItems.
     */
    private void bindCarAdapter(List<CarItem> cItems) {
        if (adapter != null) {
            adapter.addItems(cItems);
        } else {
            adapter = new ViewHolderAdapter<CarItem>(activity, cItems, R.layout.lv_car_item_swiped) {

                @Override
                public void convert(ViewHolder holder, final CarItem carItem, int position) {
                    final LinearLayout layout = holder.findView(R.id.layout_car_item);
                    TextView carNumberText = holder.findView(R.id.text_car_number);
                    TextView carModelText = holder.findView(R.id.text_car_model);
                    TextView clientNameText = holder.findView(R.id.text_car_client_name);
                    ImageView levelIcon = holder.findView(R.id.icon_car_user_level);
                    TextView carPhoneText = holder.findView(R.id.text_car_user_phone);
                    final LinearLayout ll_car_swiped_list_edit = holder.findView(R.id.ll_car_swiped_list_edit);
                    final SwipeView swipeView = holder.findView(R.id.car_swipe_view);
                    // The edit action copies the row's car and client fields into a new CarInfo
                    // with a nested Client, then hands it to the edit screen.
                    ll_car_swiped_list_edit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (carItem == null) {
                                return;
                            }
                            CarInfo car = new CarInfo();
                            if (car.client == null) {
                                car.client = new Client();
                                car.client.clientId = carItem.clientId;
                                car.client.clientName = carItem.clientName;
                                car.client.clientPhone = carItem.clientPhone;
                                car.client.isVip = carItem.isVip;
                                car.client.clientLevelOption = carItem.clientLevelOption;
                                car.client.genderOption = carItem.genderOption;
                            }
                            car.carId = carItem.carId;
                            car.carNumber = carItem.carNumber;
                            car.modelDetail = carItem.modelDetail;
                            car.type = carItem.type;
                            // editing requires ACL entry "53"
                            if (LocalStore.getAclSet().contains("53")) {
                                ActivityNavigator.openEditCarInfo(activity, null, car);
                                // The menu closes only when the editor opens. Without the ACL
                                // entry the tap does nothing.
                                swipeView.closeMenu();
                            }

                        }
                    });
                    swipeView.setSwipeListener(swipeListener);
                    layout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // From a reminder, the tapped CarItem is returned to the caller under
                            // "CarItem" with RESULT_OK and the activity finishes. Otherwise the
                            // car detail screen opens.
                            if (fromReminding) {
                                Intent intent = new Intent();
                                intent.putExtra("CarItem", carItem);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else {
                                ActivityNavigator.openCarDetailCheck(activity, carItem.carId, carItem.carNumber, true);
                            }
                        }
                    });
                    carNumberText.setText(carItem.carNumber);
                    // The model line prefers the model detail description, falls back to the type
                    // text, and is blank when neither is present.
                    if (carItem.modelDetail != null) {
                        carModelText.setText(carItem.modelDetail.description);
                    } else if (!TextUtils.isEmpty(carItem.type)) {
                        carModelText.setText(carItem.type);
                    } else {
                        carModelText.setText("");
                    }
                    clientNameText.setText(carItem.clientName);
                    carPhoneText.setText(carItem.clientPhone);
                    TextView tv_car_list_vehicle_type = holder.findView(R.id.tv_type);
                    if (!TextUtils.isEmpty(carItem.vehicleType)) {
                        tv_car_list_vehicle_type.setText(carItem.vehicleType);
                        tv_car_list_vehicle_type.setVisibility(View.VISIBLE);
                    } else {
                        tv_car_list_vehicle_type.setVisibility(View.GONE);
                    }

                    // Level values "0", "1" and "2" each select an icon. Any other value keeps the
                    // icon visible with its image unchanged. A null level hides the icon.
                    if (carItem.clientLevelOption != null) {
                        levelIcon.setVisibility(View.VISIBLE);
                        State level = carItem.clientLevelOption;
                        if ("0".equals(level.getValue())) {
                            levelIcon.setImageResource(R.drawable.lv_client_no_icon);
                        } else if ("1".equals(level.getValue())) {
                            levelIcon.setImageResource(R.drawable.lv_client_second_icon);
                        } else if ("2".equals(level.getValue())) {
                            levelIcon.setImageResource(R.drawable.lv_client_first_icon);
                        }
                    } else {
                        levelIcon.setVisibility(View.GONE);
                    }
                }
            };
            listView.setAdapter(adapter);
        }

    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.empty_layout) {
            init();
        } else if (id == R.id.ll_title_add) {
            ActivityNavigator.openFiltrateCarCondition(activity, company, vehicleType, uniqueId);
        }
    }
}
