/*
 * Shows booking bills as a paged, searchable list, and the search text is matched as a car plate
 * number. The inherited list screen drives it. loadMore sends one page request with the current
 * search text, offset and page size, and the result goes to handleResult together with the current
 * adapter. showRows then either appends the rows to that adapter or, when none exists, creates one
 * and attaches it to the list view. refresh drops the adapter so the next page builds a fresh one,
 * and tapping a row opens the booking detail and closes this screen shortly after the detail
 * reports success.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.BookingBillListRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import adapter2.ViewHolder;

import adapter2.ViewHolderAdapter;

import app.task2.BookingListTask;

import app.util3.DateUtils;

/**
 * 预约单列表或搜索
 */
public class BookingSearchAct extends BaseSearchListAct<BookingBill> {

    /**
     * Holds the most recently started page request so that cancelRequest can cancel it.
     */
    private BookingListTask searchTask;
    /**
     * Null until the first page arrives and again after refresh; showRows uses null to decide
     * between building a new adapter and appending to this one.
     */
    private ViewHolderAdapter<BookingBill> adapter;


    @Override
    public String getSearchHint() {
        return "请输入车牌号";
    }

    @Override
    public void loadMore() {
        // Each call builds a new request from the search box text and the paging offset and size,
        // so repeated calls fetch successive pages of the same search.
        BookingBillListRequest carBookingListRequest = new BookingBillListRequest();
        carBookingListRequest.carNumber = getSearchText();
        carBookingListRequest.start = getOffset();
        carBookingListRequest.max = getPageSize();
        searchTask = new BookingListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<BookingBill>>>() {
            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onProgressUpdate(String... rate) {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<BookingBill>> result) {
                // The adapter field is read when the result arrives, not when the request starts,
                // so a refresh in between sends the rows to a fresh list.
                handleResult(result, adapter);
            }
        });
        searchTask.setBookingListRequest(carBookingListRequest);
        searchTask.execute();
    }


    @Override
    public void refresh() {
        // Only clears the adapter; the next showRows call then creates a new adapter and sets it
        // on the list view, replacing the old rows instead of appending to them.
        adapter = null;
    }

    @Override
    public void cancelRequest() {
        searchTask.cancel(true);
    }


    @Override
    public void showRows(final List<BookingBill> beans) {
        if (adapter != null) {
            adapter.addItems(beans);
        } else {
            // The first page creates the adapter over its own rows and registers the click
            // listener; later pages only add items to the existing adapter.
            adapter = new ViewHolderAdapter<BookingBill>(activity, beans, R.layout.customer_item) {
                @Override
                public void convert(ViewHolder holder, BookingBill item, int position) {
                    TextView tv_plate_no = (TextView) holder.findView(R.id.tv_plate_no);
                    TextView tv_car_name = (TextView) holder.findView(R.id.tv_car_name);
                    TextView tv_reservation_state = (TextView) holder.findView(R.id.tv_reservation_state);
                    TextView tv_service_type = (TextView) holder.findView(R.id.tv_service_type);
                    TextView tv_reservation_time = (TextView) holder.findView(R.id.tv_reservation_time);
                    TextView tv_car_owner = (TextView) holder.findView(R.id.tv_car_owner);
                    View uv_top = holder.findView(R.id.uv_top);
                    View uv_bottom = holder.findView(R.id.uv_bottom);
                    // Only the row at the last index of the list the adapter was created with
                    // shows the bottom divider and hides the top one; every other row does the
                    // reverse.
                    if (position == beans.size() - 1) {
                        uv_top.setVisibility(View.GONE);
                        uv_bottom.setVisibility(View.VISIBLE);
                    } else {
                        uv_top.setVisibility(View.VISIBLE);
                        uv_bottom.setVisibility(View.GONE);
                    }
                    // Row views are recycled, so each text is cleared before the conditional fills
                    // below; otherwise a row without a car, owner or time would show the previous
                    // row's values.
                    tv_car_owner.setText("");
                    if (item.car != null) {
                        tv_plate_no.setText(item.car.carNumber);
                        if (item.car.modelDetail!=null){
                            tv_car_name.setText(item.car.modelDetail.description);
                        }else{
                            tv_car_name.setText("");
                        }
                        if (item.car.client != null) {
                            tv_car_owner.setText(item.car.client.clientName);
                        }
                    } else {
                        tv_plate_no.setText("");
                        tv_car_name.setText("");
                    }
                    tv_reservation_time.setText("");
                    if (item.bookingBillStateOption != null) {
                        // States "0" and "1" show the booking time followed by the booked-arrival
                        // label, and states "2" and "3" show the arrival time with the arrived
                        // label; each state sets its own status colour, and the time stays blank
                        // when the matching time string is empty.
                        if ("0".equals(item.bookingBillStateOption.getValue())) {
                            if (!TextUtils.isEmpty(item.bookingTime)) {
                                tv_reservation_time.setText(DateUtils.formatDotMinuteFromDateTimeAlt(item.bookingTime) + "预约到店");
                            }
                            tv_reservation_state.setTextColor(activity.getResources().getColor(R.color.color_blue));
                        } else if ("1".equals(item.bookingBillStateOption.getValue())) {
                            if (!TextUtils.isEmpty(item.bookingTime)) {
                                tv_reservation_time.setText(DateUtils.formatDotMinuteFromDateTimeAlt(item.bookingTime) + "预约到店");
                            }
                            tv_reservation_state.setTextColor(Color.parseColor("#F18A30"));
                        } else if ("2".equals(item.bookingBillStateOption.getValue())) {
                            if (!TextUtils.isEmpty(item.arrivalTime)) {
                                tv_reservation_time.setText(DateUtils.formatDotMinuteFromDateTimeAlt(item.arrivalTime) + "到店");
                            }
                            tv_reservation_state.setTextColor(Color.parseColor("#888C90"));
                        } else if("3".equals(item.bookingBillStateOption.getValue())){
                            if (!TextUtils.isEmpty(item.arrivalTime)) {
                                tv_reservation_time.setText(DateUtils.formatDotMinuteFromDateTimeAlt(item.arrivalTime) + "到店");
                            }
                            tv_reservation_state.setTextColor(Color.parseColor("#BEC3C8"));
                        }
                        // The status label shows the option's description for any value, including
                        // values that none of the colour branches above match.
                        tv_reservation_state.setText(item.bookingBillStateOption.getDesc());
                    } else {
                        tv_reservation_state.setText("");
                    }
                    tv_service_type.setText(item.bookingServiceTypes);

                }
            };

            getListView().setAdapter(adapter);
            getListView().setOnItemClickListener(onItemClickListener);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is reduced by one before the adapter lookup, so position 1 maps
            // to the first booking; a null item ends the click with no navigation.
            BookingBill item = adapter.getItem(position - 1);
            if (item == null) {
                return;
            }
            ActivityNavigator.bookingDetailWithCallback(activity, item.bookingBillId, new ActivityNavigator.RequestCallback2() {
                @Override
                public void onSuccess() {
                    // After the detail screen reports success, this search screen closes 500 ms
                    // later through a handler created on the thread that received the callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 500);

                }

                @Override
                public void onFail() {

                }
            });
        }
    };


}
