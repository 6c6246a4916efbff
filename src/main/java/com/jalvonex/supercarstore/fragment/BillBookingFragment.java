/*
 * Shows the booking attached to a bill query result as one tappable row. The constructor stores
 * the result and a visibility flag. initView keeps the activity, finds the two containers and then
 * calls bindResult. bindResult shows or hides the detail container, appends the result's booking
 * to the bookings list and inflates one row per entry into bookingListLayout. Tapping a row opens
 * that booking's detail screen by its bill id.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BookingDetail;

import app.util3.DateUtils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class BillBookingFragment extends BaseFragment {
	private static final String TAG = BillBookingFragment.class.getSimpleName();
	private BillQueryCarResult billResult;
	private LinearLayout detailContainer,bookingListLayout;
	private boolean visible;
	public ArrayList<BookingDetail> bookings = new ArrayList<>();
	private Activity activity;
	/**
	 * Both values are only read later by bindResult, so they must be supplied here before initView
	 * runs.
	 */
	public BillBookingFragment(BillQueryCarResult billResult,boolean visible) {
		this.billResult = billResult;
		this.visible = visible;
	}
	@Override
	protected int getContentView() {
		return R.layout.fragment_bill_booking;
	}

	@Override
	protected void initView(View v) {
		// Stored first because addBookingView inflates rows from this activity and the row click
		// listener navigates with it.
		activity = getActivity();
		findViews(v);
		setListener();
		init();
	}

	private void findViews(View v) {
		detailContainer = (LinearLayout) v.findViewById(R.id.detailContainer);
		bookingListLayout = (LinearLayout) v.findViewById(R.id.bookingListLayout);
	}

	private void setListener() {
		
	}

	private void init() {
		bindResult(billResult);
	}

	private void bindResult(BillQueryCarResult billResult) {
		detailContainer.setVisibility(visible ? View.VISIBLE:View.GONE);
		// Each call appends the booking and then renders every entry in the list, so rows
		// accumulate across calls.
		bookings.add(billResult.booking);
		if(bookings != null && bookings.size() > 0){
			for(int i =0; i < bookings.size() ; i++){
				addBookingView(i,bookings.get(i));
			}
		}
	}

	private void addBookingView(int i,final BookingDetail booking) {
		View v = LayoutInflater.from(activity).inflate(R.layout.booking_item_for_bill, null);
		// The tag holds the row's index in bookings.
		v.setTag(i);
		LinearLayout itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);
		TextView bookingServiceTypeText = (TextView) v.findViewById(R.id.bookingServiceTypeText);
		TextView bookingTimeText = (TextView) v.findViewById(R.id.bookingTimeText);
		TextView bookingContactRemarkText = (TextView) v.findViewById(R.id.bookingContactRemarkText);
		TextView bookingCompanyRemarkText = (TextView) v.findViewById(R.id.bookingCompanyRemarkText);
		bookingServiceTypeText.setText(booking.bookingServiceTypes);
		// The time is formatted only when non-empty; otherwise the text view keeps whatever the
		// layout gives it.
		if(!TextUtils.isEmpty(booking.bookingTime)){
			bookingTimeText.setText(DateUtils.formatDotDateTimeMinute(booking.bookingTime));
		}
		bookingContactRemarkText.setText(booking.contactRemark);
		bookingCompanyRemarkText.setText(booking.companyRemark);
		
		itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row's own booking is captured, so each row opens its own bill id; both
				// callbacks are empty, so nothing here refreshes afterwards.
				ActivityNavigator.bookingDetailWithCallback(activity, booking.bookingBillId, new ActivityNavigator.RequestCallback2() {
					
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onFail() {
					}
				});
			}
		});
		
		// Rows are appended in list order.
		bookingListLayout.addView(v);
	}

}
