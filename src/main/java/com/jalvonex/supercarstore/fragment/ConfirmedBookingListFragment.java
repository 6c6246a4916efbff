/*
 * Lists booking bills in booking state "1" page by page, optionally filtered by a service type,
 * grouped under date headers, with pull-up loading of further pages. init resets paging and
 * requests the first page. Each successful response advances pageIndex and then either creates the
 * adapter or appends rows to it. The loading flag keeps a pull-up from starting a second request
 * while one is still running. fillDates derives each bill's date from its booking time before the
 * rows are bound, so the adapter can show a header wherever the date changes. Tapping a row's
 * detail area opens that booking's detail page.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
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
import app.task2.BookingListTask;
import app.util3.DateUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.BookingBillListRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.List;

/**
 * 预约单列表
 */
public class ConfirmedBookingListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ConfirmedBookingListFragment.class.getSimpleName();
    /**
     * Created on the first successful non-empty page and appended to afterwards; resetState sets
     * it to null so the next page builds a fresh adapter and binds it to the list.
     */
    private ViewHolderAdapter<BookingBill> adapter;
    // 加载分页条数
    private static final int PAGE_SIZE = 10;
    // 页码
    private int pageIndex = 0;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    private Activity activity;
    /**
     * Set just before a task executes and cleared in onPostExecute; while it is true, pull-up
     * events are ignored.
     */
    private boolean loading = false;
    /**
     * Optional filter read each time a request is built, so setting it and then calling init
     * reloads with the new service type; null sends no service type.
     */
    public State serviceType;
    @Override
    protected int getContentView() {
        return R.layout.booking_list_fragment;
    }

    private void findViews(View rootView) {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyViewLayout);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pullRefreshListView);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull that arrives while a request is outstanding is dropped rather than queued.
            if (loading) {
                return;
            }
            // 上拉获取下一页数据
            requestPage();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Sets each bill's date to the part of bookingTime before the first space, so a value of the
     * form "day time" yields the day part. A bookingTime without a space is used whole, and an
     * empty one leaves date untouched.
     */
    private void fillDates(List<BookingBill> bookingBillList) {
        for (int i = 0; i < bookingBillList.size(); i++) {
            BookingBill bookingBill = bookingBillList.get(i);
            if (!TextUtils.isEmpty(bookingBill.bookingTime)) {
                bookingBill.date = bookingBill.bookingTime.split(" ")[0];
            }
        }
        bindBillList(bookingBillList);
    }

    /**
     * The first call creates the adapter over the given list and attaches it to the list view;
     * later calls append the rows to the existing adapter.
     */
    private void bindBillList(final List<BookingBill> billList) {
        //绑定列表
        if (adapter != null) {
            adapter.addItems(billList);
        } else {
            adapter = new ViewHolderAdapter<BookingBill>(activity, billList, R.layout.orders_list_item) {
                @Override
                public void convert(ViewHolder helper, final BookingBill bill, int position) {
                    LinearLayout dateLayout = (LinearLayout) helper.findView(R.id.date_layout);
                    TextView monthText = (TextView) helper.findView(R.id.monthText);
                    TextView weekText = (TextView) helper.findView(R.id.weekText);
                    TextView dateText = (TextView) helper.findView(R.id.dateText);
                    LinearLayout detailLayout = (LinearLayout) helper.findView(R.id.detailLayout);
                    TextView timeText = (TextView) helper.findView(R.id.timeText);
                    TextView carNumberText = (TextView) helper.findView(R.id.carNumberText);
                    TextView serviceText = (TextView) helper.findView(R.id.serviceText);
                    RemoteImageView headerImg = (RoundedImageView) helper.findView(R.id.headerImg);
                    ImageView contactTypeImageView = (ImageView) helper.findView(R.id.img_contact_type);
                    ImageView levelImageView = (ImageView) helper.findView(R.id.level_img);
                    TextView clientNameText = (TextView) helper.findView(R.id.nameText);
                    TextView remarkText = (TextView) helper.findView(R.id.remarkText);
                    LinearLayout callBackLayout = (LinearLayout) helper.findView(R.id.callback_layout);
                    ImageView upline = (ImageView) helper.findView(com.netease.nim.uikit.R.id.divider);
                    timeText.setText(DateUtils.formatHourMinute(bill.bookingTime));
                    serviceText.setText(bill.bookingServiceTypes);
                    remarkText.setText(bill.contactRemark);
                    // Row 0 always shows its date header; later rows show it only when their date
                    // differs from the previous entry in billList. For example, dates A, A, B show
                    // headers on rows 0 and 2.
                    if (position == 0) {
                        dateLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (position != 0 && !TextUtils.equals(billList.get(position - 1).date, bill.date)) {
                            dateLayout.setVisibility(View.VISIBLE);
                        } else {
                            dateLayout.setVisibility(View.GONE);
                        }
                    }
                    // A bill with no derived date gets blank month and weekday labels, while its
                    // header visibility still follows the rule above.
                    if (!TextUtils.isEmpty(bill.date)) {
                        monthText.setText(DateUtils.formatMonthDayFromDate(bill.date));
                        weekText.setText("（" + DateUtils.weekdayOf(bill.date) + "）");
                    } else {
                        monthText.setText("");
                        weekText.setText("");
                    }
                    timeText.setText(DateUtils.formatHourMinute(bill.bookingTime));
                    serviceText.setText(bill.bookingServiceTypes);
                    remarkText.setText(bill.contactRemark);
                    // The client name and level badge both come from bill.car.client. A missing
                    // car or client clears the name and hides the badge. Level values "0", "1" and
                    // "2" select the bronze, silver and golden images; any other value or a
                    // missing level hides the badge.
                    CarInfo car = bill.car;
                    if (car != null) {
                        Client client = car.client;
                        if (client != null) {
                            clientNameText.setText(client.clientName);
                            State clientLevelOption = client.clientLevelOption;
                            if (clientLevelOption != null) {
                                levelImageView.setVisibility(View.VISIBLE);
                                if ("0".equals(clientLevelOption.getValue())) {
                                    levelImageView.setImageResource(R.drawable.bronze_level);
                                } else if ("1".equals(clientLevelOption.getValue())) {
                                    levelImageView.setImageResource(R.drawable.silver_level);
                                } else if ("2".equals(clientLevelOption.getValue())) {
                                    levelImageView.setImageResource(R.drawable.golden_level);
                                } else {
                                    levelImageView.setVisibility(View.GONE);
                                }
                            } else {
                                levelImageView.setVisibility(View.GONE);
                            }
                        } else {
                            clientNameText.setText("");
                            levelImageView.setVisibility(View.GONE);
                        }
                    } else {
                        clientNameText.setText("");
                        levelImageView.setVisibility(View.GONE);
                    }
                    carNumberText.setText(bill.carNumber);
                    headerImg.setDefaultImage(R.drawable.home_img_default);
                    headerImg.loadImage(bill.imagePath);
                    contactTypeImageView.setImageResource(R.drawable.person_connect);
                    upline.setImageResource(R.drawable.booking_bg);
                    // Only the detail area opens the booking detail, since the list-level item
                    // click listener does nothing; both callbacks are empty, so returning from the
                    // detail does not reload the list.
                    detailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 跳转预约详情
                            ActivityNavigator.bookingDetailWithCallback(activity, bill.bookingBillId, new ActivityNavigator.RequestCallback2() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFail() {
                                }
                            });
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * Example: with pageIndex 2 and PAGE_SIZE 10, the request asks for at most 10 bills starting
     * at row 20.
     */
    private void requestPage() {
        // 计算需要显示的开始位置
        int start = pageIndex * PAGE_SIZE;

        // 构造请求
        BookingBillListRequest getBookingListRequest = new BookingBillListRequest();
        getBookingListRequest.bookingBillState = "1";
        if (serviceType != null) {
            getBookingListRequest.bookingServiceType = serviceType.getValue();
        }
        getBookingListRequest.start = start;
        getBookingListRequest.max = PAGE_SIZE;
        BookingListTask bookingListTask = new BookingListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<BookingBill>>>() {
            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                // 如果获取第一页，显示加载视图（加载中）
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<BookingBill>> responseResult) {
                // 关闭加载视图（加载中）
                loadingLayout.setVisibility(View.GONE);
                // 关闭刷新
                listView.onRefreshComplete();
                // 重置加载状态
                loading = false;
                String errorString = activity.getString(R.string.getDataFailed);
                boolean isSuccess = false;
                if (responseResult != null) {
                    errorString = responseResult.msg;
                    if (responseResult.success) {
                        isSuccess = true;
                        // 页码+1
                        pageIndex++;
                        String totalNum = responseResult.resultObject != null ? responseResult.resultObject.total : null;
                        // 预约列表
                        if (responseResult.resultObject != null && responseResult.resultObject.rows.size() > 0) {
                            // 显示列表
                            listView.setVisibility(View.VISIBLE);
                            // 填充日期并绑定预约列表
                            fillDates(responseResult.resultObject.rows);
                        } else {
                            // An empty page is reported as "no more" when the adapter already
                            // holds rows, which stay shown. Otherwise the list is hidden and the
                            // empty view shown.
                            if (adapter != null && adapter.getCount() > 0) {
                                //设置无更多数据提示
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // A failure on the first page replaces the list with the empty view; on later
                // pages the rows already shown stay, and only the toast appears. The toast shows
                // the server's msg when a response arrived, otherwise the getDataFailed string.
                if (!isSuccess) {
                    // 如果加载的是第一页
                    if (pageIndex == 0) {
                        // 显示空布局
                        emptyLayout.setVisibility(View.VISIBLE);
                        // 不显示列表
                        listView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, errorString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... strings) {
            }
        });

        bookingListTask.setBookingListRequest(getBookingListRequest);
        // Set before execute so that a pull arriving while the task runs sees the request as in
        // progress.
        loading = true;
        bookingListTask.execute();
    }

    /**
     * Clearing adapter does not detach the one the list view already holds, so the old rows stay
     * visible until the first page arrives and a new adapter is set, or the empty view replaces
     * the list.
     */
    private void resetState() {
        // 页码
        pageIndex = 0;
        adapter = null;
        // 显示列表
        listView.setVisibility(View.VISIBLE);
        // 隐藏空布局
        emptyLayout.setVisibility(View.GONE);
    }

    private void setListener() {
        // 设置支持上拉加载功能
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 设置刷新监听器
        listView.setOnRefreshListener(refreshListener);
        // 设置列表点击监听
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 初始化或重新加载
     */
    public void init() {
        // 重置状态，从第一页开始加载
        resetState();
        // Being public, init can be called again from outside to reload from page 0.
        requestPage();
    }


    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        // 查找view
        findViews(rootView);
        // 设置监听器
        setListener();
        // 初始化，加载数据
        init();
    }

    @Override
    public void onClick(View v) {

    }
}
