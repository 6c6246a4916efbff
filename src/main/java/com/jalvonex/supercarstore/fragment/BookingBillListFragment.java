/*
 * Shows a list of booking bills, fetched ten at a time through BookingListTask, in a
 * PullToRefreshListView. init resets the paging state and asks for the first page, and each pull
 * at the bottom of the list asks for the next one. The loading flag and pageIndex are shared by
 * the pull listener, requestBills and the task callbacks. They keep requests from overlapping and
 * set the offset of the next page. Each page gets a date derived from bookingTime. Rows then show
 * a date header wherever the date changes from the row above.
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
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.BookingBillListRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.BookingListTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.DateUtils;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.List;

public class BookingBillListFragment extends BaseProgressFragment implements
		View.OnClickListener {

	public static final String TAG = BookingBillListFragment.class
			.getSimpleName();
	private Activity activity;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private PullToRefreshListView listView;
	/**
	 * Number of pages that came back successfully; it sets the request offset and decides whether
	 * the full loading layout and the empty layout are used.
	 */
	private int pageIndex = 0;
	/**
	 * True from just before a request runs until its onPostExecute, so pulls made meanwhile are
	 * ignored.
	 */
	private boolean loading = false;
	/**
	 * Optional filter read each time a page is requested, so a change made here applies to the
	 * next page fetched.
	 */
	public State bookingServiceType;
	/**
	 * Stays null until the first page with rows arrives; resetPaging nulls it so the next page
	 * builds a fresh adapter instead of appending.
	 */
	private ViewHolderAdapter<BookingBill> adapter;
	/**
	 * Fired by a pull at the bottom of the list; it loads the next page unless a request is still
	 * running.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> loadMoreListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading) {
				return;
			}
			requestBills();
		}
	};
	/**
	 * Does nothing; taps are handled by each row's itemLayout listener set in convert.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	};

	@Override
	protected int getContentView() {
		return R.layout.fragment_booking_bill_list;
	}

	/**
	 * findViews must run before setListener and init, because both use the views it looks up.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void findViews(View view) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
	}

	private void setListener() {
		// Only the pull-up at the end of the list triggers a load; there is no pull-down refresh
		// of the first page.
		listView.setMode(
				PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(loadMoreListener);
		listView
				.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Public so that it can be called again to reload from the first page, for example after
	 * bookingServiceType has changed.
	 */
	public void init() {
		resetPaging();
		requestBills();
	}

	/**
	 * Sets each bill's date to the part of bookingTime before the first space, so a bookingTime of
	 * "A B" gives the date "A". Bills with an empty or null bookingTime keep their existing date.
	 */
	private void prepareBills(List<BookingBill> bookingBills) {
		for (int i = 0; i < bookingBills.size(); i++) {
			BookingBill bookingBill = bookingBills.get(i);
			if (!TextUtils.isEmpty(bookingBill.bookingTime)) {
				bookingBill.date = bookingBill.bookingTime.split(" ")[0];
			}
		}
		showBills(bookingBills);
	}

	/**
	 * The first call creates the adapter over this list and attaches it to the list view; later
	 * calls append through addItems.
	 */
	private void showBills(final List<BookingBill> data) {
		if (adapter != null) {
			adapter.addItems(data);
		} else {
			adapter = new ViewHolderAdapter<BookingBill>(activity, data,
					R.layout.booking_observer_item_layout) {
				@Override
				public void convert(ViewHolder holder,
						final BookingBill bookingBill, final int position) {
					LinearLayout dateLayout = (LinearLayout) holder
							.findView(R.id.dateLayout);
					TextView tv_date = (TextView) holder.findView(R.id.tv_date);
					TextView tv_week = (TextView) holder.findView(R.id.tv_week);
					TextView tv_month = (TextView) holder.findView(R.id.tv_month);
					LinearLayout itemLayout = (LinearLayout) holder
							.findView(R.id.itemLayout);
					TextView tv_time = (TextView) holder.findView(R.id.tv_time);
					TextView tv_carnumber = (TextView) holder.findView(R.id.tv_carnumber);
					TextView tv_service_types = (TextView) holder
							.findView(R.id.tv_service_types);
					RemoteImageView img_headicon = (RoundedImageView) holder
							.findView(R.id.img_headicon);
					ImageView imgHeadRight = (ImageView) holder
							.findView(R.id.imgHeadRight);
					ImageView imgLevel = (ImageView) holder
							.findView(R.id.img_level);
					TextView tv_bookName = (TextView) holder.findView(R.id.tv_name);
					TextView tv_remark = (TextView) holder.findView(R.id.tv_remark);
					LinearLayout remart_layout = (LinearLayout) holder
							.findView(R.id.remark_layout);
					ImageView mBookingDivider = (ImageView) holder
							.findView(com.netease.nim.uikit.R.id.divider);
					tv_time.setText(DateUtils.formatHourMinute(bookingBill.bookingTime));
					tv_service_types.setText(bookingBill.bookingServiceTypes);
					tv_remark.setText(bookingBill.contactRemark);

					// A row shows the date header when it is first or when its date differs from
					// the previous row's date. With dates X, X, Y, the headers show at positions 0
					// and 2.
					if (position == 0) {
						dateLayout.setVisibility(View.VISIBLE);
					} else if (position != 0
							&& !data.get(position - 1).date
									.equals(bookingBill.date)) {
						dateLayout.setVisibility(View.VISIBLE);
					} else {
						dateLayout.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(bookingBill.date)) {
						tv_date.setText(DateUtils
								.formatMonthDayFromDate(bookingBill.date));
						tv_week.setText("（"
								+ DateUtils.weekdayOf(bookingBill.date) + "）");
					} else {
						tv_date.setText("");
						tv_week.setText("");
					}
					tv_time.setText(DateUtils
							.formatHourMinute(bookingBill.bookingTime));
					tv_service_types.setText(bookingBill.bookingServiceTypes);
					tv_remark.setText(bookingBill.contactRemark);
					// Name and level icon are cleared first, so a bill without a car or client
					// shows neither.
					tv_bookName.setText("");
					imgLevel.setVisibility(View.GONE);
					if (bookingBill.car != null) {
						if (bookingBill.car.client != null) {
							tv_bookName
									.setText(bookingBill.car.client.clientName);
							if (bookingBill.car.client.clientLevelOption != null) {
								imgLevel.setVisibility(View.VISIBLE);
								State levelState = bookingBill.car.client.clientLevelOption;
								// Values other than "0", "1" and "2" hide the icon.
								if ("0".equals(levelState.getValue())) {
									imgLevel.setImageResource(R.drawable.normal_level);
								} else if ("1".equals(levelState.getValue())) {
									imgLevel.setImageResource(R.drawable.vip_level);
								} else if ("2".equals(levelState.getValue())) {
									imgLevel.setImageResource(R.drawable.vvip_level);
								} else {
									imgLevel.setVisibility(View.GONE);
								}
							} else {
								imgLevel.setVisibility(View.GONE);
							}
						} else {
							imgLevel.setVisibility(View.GONE);
						}
					}
					tv_carnumber.setText(bookingBill.carNumber);
					// The default image is set before the URL, so it shows until the remote image
					// loads or if it fails.
					img_headicon.setDefaultImage(R.drawable.student_and_parents);
					img_headicon.setImageUrl(bookingBill.imagePath);
					imgHeadRight.setImageResource(R.drawable.arrow_right);
					mBookingDivider.setImageResource(R.drawable.day_list_line);
					// Opens the booking detail screen; both callbacks are empty, so the list is
					// not reloaded afterwards.
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityNavigator.bookingDetailWithCallback(activity,
									bookingBill.bookingBillId,
									new ActivityNavigator.RequestCallback2() {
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

	private void requestBills() {
		// Offset of the page: with pageIndex 2, start is 20 and max is 10, which asks for rows 20
		// to 29.
		int start = pageIndex * 10;
		BookingBillListRequest request = new BookingBillListRequest();
		request.bookingBillState = "3";
		if (bookingServiceType != null) {
			request.bookingServiceType = bookingServiceType.getValue();
		}
		request.start = start;
		request.max = 10;
		BookingListTask bookingListTask = new BookingListTask(activity,
				new TaskListener<ResponseResult<CommonRowsResult<BookingBill>>>() {
					@Override
					public void onPreExecute() {
						emptyLayout.setVisibility(View.GONE);
						if (pageIndex == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<BookingBill>> result) {
						// Loading and refresh state are cleared before the result is checked, so
						// every outcome allows another pull.
						loadingLayout.setVisibility(View.GONE);
						listView.onRefreshComplete();
						loading = false;
						// Used when the result is null; otherwise it is replaced by the server's
						// msg.
						String message = activity.getString(R.string.net_error);
						boolean failed = true;
						if (result != null) {
							message = result.msg;
							if (result.success) {
								failed = false;
								// The page counter also advances on a successful empty page.
								pageIndex++;
								String total = result.resultObject != null ? result.resultObject.total : null;
								if (result.resultObject != null
										&& result.resultObject.rows.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									prepareBills(result.resultObject.rows);
								} else if (adapter != null && total != null
										&& adapter.getCount() == Integer
												.valueOf(total)) {
									// 不存在更多了
									Toast.makeText(activity, "没有更多了",
											Toast.LENGTH_SHORT).show();
								} else {
									// Any other empty page, including an empty first page, hides
									// the list and shows the empty layout.
									listView.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								}
							}
						}
						if (failed) {
							// A failure on the first page shows the empty layout; a failure on a
							// later page keeps the rows already shown.
							if (pageIndex == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							Toast.makeText(activity, message,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProgressUpdate(String... progress) {
					}
				});
		bookingListTask.setBookingListRequest(request);
		// The flag is set before execute so that a pull made during the request is dropped.
		loading = true;
		bookingListTask.execute();
	}

	/**
	 * Clears the counter and adapter reference; the list view keeps its old adapter until the next
	 * page sets a new one.
	 */
	private void resetPaging() {
		pageIndex = 0;
		adapter = null;
		listView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}

}
