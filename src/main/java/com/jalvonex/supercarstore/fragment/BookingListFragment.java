/*
 * Shows a paged list of booking bills, loaded ten at a time through BookingListTask and requested
 * with bill state "2" and an optional service-type filter. initView finds the views, wires the
 * list so that pulling up from the end fetches the next page, and calls init, which resets paging
 * and requests the first page. Each successful response advances page. The first non-empty page
 * builds the adapter and later pages are appended to it. The shared loading flag stops a pull from
 * starting a second request while one is running.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.BookingBillListRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.BookingListTask;
import app.util3.DateUtils;

import java.util.List;

/**
 * 预约单列表
 */
public class BookingListFragment extends BaseProgressFragment implements
        View.OnClickListener{
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;

    private ViewHolderAdapter<BookingBill> adapter;
    private Activity activity;

    public static final String TAG = BookingListFragment.class.getSimpleName();
    /**
     * Read on every request. When non-null, its value is sent as the bookingServiceType; a change
     * only affects later pages unless init() is called to restart from the first page.
     */
    public State serviceTypeFilter;
    /**
     * Number of pages loaded successfully so far; the next request starts at page * 10.
     */
    private int page = 0;
    /**
     * True from just before a task executes until its onPostExecute runs; the refresh listener
     * checks it.
     */
    private boolean loading = false;

    /**
     * With the list in PULL_FROM_END mode, this fires when the user pulls past the last row and
     * loads the next page, unless a request is still running.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading)
                return;
            requestBills();
        }
    };

    /**
     * Rows do nothing on tap; opening a booking happens through the new-mark view bound in
     * convert.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private void findViews(View v) {
        loadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) v.findViewById(R.id.empty_layout);
        listView = (PullToRefreshListView) v.findViewById(R.id.listview);
    }

    /**
     * Derives each bill's date from the text before the first space of arrivalTime (for "D T" it
     * gives "D"), which drives the per-day headers in convert. Bills with no arrivalTime keep
     * whatever date they already had.
     */
    private void prepareBills(List<BookingBill> bills) {
        BookingBill bookingBill = null;
        for (int i = 0; i < bills.size(); i++) {
            bookingBill = bills.get(i);
            if (!TextUtils.isEmpty(bookingBill.arrivalTime))
                bookingBill.date = bookingBill.arrivalTime.split(" ")[0];
        }
        // Later pages are appended to the adapter; only the first page builds it.
        if (adapter != null)
            adapter.addItems(bills);
        else
            bindAdapter(bills);
    }

    /**
     * Builds the adapter over the first page's list; convert reads that same bills list to compare
     * a row with the one above it.
     */
    private void bindAdapter(final List<BookingBill> bills) {
        adapter = new ViewHolderAdapter<BookingBill>(
                activity,
                bills,
                R.layout.item_booking_list) {

            @Override
            public void convert(ViewHolder holder, final BookingBill bill,final int position) {
                LinearLayout dateLayout = (LinearLayout) holder.findView(R.id.date_layout);
                TextView month_day = (TextView) holder.findView(R.id.tv_month_day);
                TextView weekday = (TextView) holder.findView(R.id.tv_weekday);
                TextView time = (TextView) holder.findView(R.id.booking_date);
                TextView items = (TextView) holder.findView(R.id.booking_items);
                LinearLayout layoutCar = (LinearLayout) holder.findView(R.id.layout_car);
                TextView carModel = (TextView) holder.findView(R.id.car_model);
                TextView plateNumber = (TextView) holder.findView(R.id.tv_plate_number);
                RemoteImageView carImage = (RoundedImageView) holder.findView(R.id.car_image);
                ImageView urgent = (ImageView) holder.findView(R.id.urgent);
                ImageView icLevel = (ImageView) holder.findView(R.id.ic_level);
                TextView name = (TextView) holder.findView(R.id.tv_name);
                TextView message = (TextView) holder.findView(R.id.tv_remark);
                LinearLayout newMark = (LinearLayout) holder.findView(R.id.new_mark);
                ImageView divider = (ImageView) holder.findView(com.netease.nim.uikit.R.id.divider);

                time.setText(DateUtils.formatHourMinute(bill.bookingTime));
                items.setText(bill.bookingServiceTypes);
                message.setText(bill.contactRemark);

                // A date header appears on the first row and wherever the date differs from the
                // previous row's; dates A, A, B give header, none, header.
                if (position == 0) {
                    dateLayout.setVisibility(View.VISIBLE);
                } else if (position == 0 || TextUtils.equals(bills.get(position - 1).date,
                        bill.date)) {
                    dateLayout.setVisibility(View.GONE);
                } else {
                    dateLayout.setVisibility(View.VISIBLE);
                }
                // Clearing both texts when there is no date stops a reused row view from showing
                // the previous bill's day.
                if (!TextUtils.isEmpty(bill.date)) {
                    month_day.setText(DateUtils
                            .formatMonthDayFromDate(bill.date));
                    weekday.setText("（" + DateUtils.weekdayOf(bill.date) + "）");
                } else {
                    month_day.setText("");
                    weekday.setText("");
                }

                time.setText(DateUtils.formatHourMinute(bill.bookingTime));
                items.setText(bill.bookingServiceTypes);
                message.setText(bill.contactRemark);

                // The name is cleared and the level icon hidden when there is no car or client, and
                // the icon also for no level option. Values "0", "1" and "2" each pick their own
                // drawable; other values hide the icon.
                if (bill.car != null) {
                    CarInfo carInfo = bill.car;
                    if (carInfo.client != null) {
                        name.setText(carInfo.client.clientName);
                        if (carInfo.client.clientLevelOption != null) {
                            icLevel.setVisibility(View.VISIBLE);
                            if ("0".equals(carInfo.client.clientLevelOption
                                    .getValue()))
                                icLevel.setImageResource(R.drawable.ic_level0);
                            else if ("1".equals(carInfo.client.clientLevelOption
                                    .getValue()))
                                icLevel.setImageResource(R.drawable.ic_level1);
                            else if ("2".equals(carInfo.client.clientLevelOption
                                    .getValue()))
                                icLevel.setImageResource(R.drawable.ic_level2);
                            else
                                icLevel.setVisibility(View.GONE);
                        } else {
                            icLevel.setVisibility(View.GONE);
                        }
                    } else {
                        name.setText("");
                        icLevel.setVisibility(View.GONE);
                    }

                } else {
                    name.setText("");
                    icLevel.setVisibility(View.GONE);
                }

                plateNumber.setText(bill.carNumber);
                // The default car image is set first so it shows while the URL loads and stays if
                // the load gives nothing.
                carImage.showResource(R.drawable.default_car_image);
                carImage.loadUrl(bill.imagePath);
                urgent.setImageResource(R.drawable.ic_urgent_selected);
                divider.setImageResource(R.drawable.line);

                // Opens the bill's detail screen by bookingBillId; both callbacks are empty, so
                // returning from it does not refresh this list.
                newMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

    /**
     * 分页请求预约单
     */
    private void requestBills() {
        // Offset of the next page; for example after two loaded pages, page is 2 and start is 20,
        // max 10.
        int currentItemCount = page * 10;
        BookingBillListRequest request = new BookingBillListRequest();
        // Only bills in state "2" are requested.
        request.bookingBillState = "2";
        if (serviceTypeFilter != null)
            request.bookingServiceType = serviceTypeFilter.getValue();
        request.start = currentItemCount;
        request.max = 10;
        BookingListTask task = new BookingListTask(activity,
                new TaskListener<ResponseResult<CommonRowsResult<BookingBill>>>() {

                    // The full loading layout is shown only for the first page; later pages rely
                    // on the pull-to-refresh footer.
                    public void onPreExecute() {
                        emptyLayout.setVisibility(View.GONE);
                        if (page == 0)
                            loadingLayout.setVisibility(View.VISIBLE);
                    }

                    public void onProgressUpdate(String... progress) {
                    }

                    // Always ends the loading and refresh state before checking the result. A null
                    // result keeps the network-error text as the message; otherwise the server's
                    // msg is used.
                    public void onPostExecute(
                            ResponseResult<CommonRowsResult<BookingBill>> result) {
                        loadingLayout.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        loading = false;
                        boolean success = true;
                        String msg = activity.getString(
                                R.string.network_error);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                // Advanced only on success, so a failed page is requested again on
                                // the next pull.
                                page++;
                                String total = result.resultObject != null ? result.resultObject.total : null;
                                if (result.resultObject != null
                                        && result.resultObject.rows.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    prepareBills(result.resultObject.rows);
                                }else if(adapter != null && adapter.getCount() > 0) {
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                        // On failure the empty layout replaces the list only if nothing has loaded
                        // yet; otherwise the rows already shown stay.
                        if (!success) {
                            if (page == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        task.setBookingListRequest(request);
        // Set before execute so a pull arriving while the task starts is ignored.
        loading = true;
        task.execute();
    }

    /**
     * Nulling adapter makes the next successful page build a fresh adapter instead of appending.
     * The old adapter stays on the list until then.
     */
    private void resetState() {
        page = 0;
        adapter = null;
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_booking_list;
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    private void setListener() {
        // Pulling is allowed only from the end, so refresh means loading more, never reloading
        // from the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Public so callers can restart from the first page, for example after changing
     * serviceTypeFilter.
     */
    public void init() {
        resetState();
        requestBills();
    }

    @Override
    public void onClick(View view) {
    }
}
