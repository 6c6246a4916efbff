/*
 * Lets the user pick one of three reasons for cancelling a booking and sends the cancellation to
 * the server. initView must run first: it caches the activity, looks up the views, sets this
 * fragment as click listener for the three tabs and the submit button, and paints the first
 * selection. onClick stores the chosen index in selectedTab and repaints the check marks.
 * submitCancel reads that same field to pick the reason text and runs CancelBookingTask with the
 * booking id taken from the host activity's intent. On success it posts a list-refresh event and
 * finishes the activity with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.CancelBookingTask;

import de.greenrobot.event.EventBus;

@SuppressLint("UseSparseArrays")
public class CancelBookingFragment extends BaseProgressFragment implements View.OnClickListener{
	private static final String TAG = CancelBookingFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout firstTab;
	private LinearLayout secondTab;
	private LinearLayout thirdTab;
	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;
	private EditText thirdEdit;
	private Button submit;

	/**
	 * Index of the chosen reason: 0, 1 or 2, one per tab. It starts at 0, so the first reason is
	 * selected until the user taps another tab.
	 */
	private int selectedTab=0;

	private void findViews(View view) {
		firstTab=(LinearLayout)view.findViewById(R.id.layout_tab1);
		secondTab=(LinearLayout)view.findViewById(R.id.layout_tab2);
		thirdTab=(LinearLayout)view.findViewById(R.id.layout_tab3);

		firstText=(TextView)view.findViewById(R.id.txt_content1);
		secondText=(TextView)view.findViewById(R.id.txt_content2);
		thirdText=(TextView)view.findViewById(R.id.txt_content3);

		firstImage=(ImageView)view.findViewById(R.id.img1);
		secondImage=(ImageView)view.findViewById(R.id.img2);
		thirdImage=(ImageView)view.findViewById(R.id.img3);

		thirdEdit=(EditText)view.findViewById(R.id.edt_cancel_reason);
		submit=(Button)view.findViewById(R.id.btn_submit);
	}

	/**
	 * Paints the check mark for the current selection. Call it only after findViews, since
	 * updateSelection uses the cached views.
	 */
	private void init(){
		updateSelection(selectedTab);
	}




	/**
	 * Shows the check icon on the image for the given index and sets the other two to transparent.
	 * The free-text box is visible only for index 2, and any other value changes nothing. The
	 * parameter shadows the field, so callers must set the field themselves, as onClick does.
	 */
	private void updateSelection(int selectedTab){
		if(selectedTab==0){
			thirdEdit.setVisibility(View.GONE);
			firstImage.setImageResource(R.drawable.bill_payment_checked_ic);
			secondImage.setImageResource(android.R.color.transparent);
			thirdImage.setImageResource(android.R.color.transparent);
		}else if(selectedTab==1){
			thirdEdit.setVisibility(View.GONE);
			firstImage.setImageResource(android.R.color.transparent);
			secondImage.setImageResource(R.drawable.bill_payment_checked_ic);
			thirdImage.setImageResource(android.R.color.transparent);
		}else if(selectedTab==2){
			thirdEdit.setVisibility(View.VISIBLE);
			firstImage.setImageResource(android.R.color.transparent);
			secondImage.setImageResource(android.R.color.transparent);
			thirdImage.setImageResource(R.drawable.bill_payment_checked_ic);
		}
	}
	private void setListener(){
		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		thirdTab.setOnClickListener(this);
		submit.setOnClickListener(CancelBookingFragment.this);
	}


	/**
	 * Tabs 0 and 1 send that tab's label text. Tab 2 sends the trimmed typed reason. For example,
	 * input of two spaces trims to "", so the third tab's label is sent instead.
	 */
	public void submitCancel(){
		String canelReason=firstText.getText().toString();
		if(selectedTab==0){
			canelReason=firstText.getText().toString();
		}else if(selectedTab==1){
			canelReason=secondText.getText().toString();
		}else if(selectedTab==2){
			canelReason=thirdEdit.getText().toString().trim();
			if(TextUtils.isEmpty(canelReason)){
				canelReason=thirdText.getText().toString();
			}
		}
		BookingRequest request=new BookingRequest();
		// The id comes from the host activity's intent extra "bookingBillId". If the extra is
		// absent, getStringExtra returns null and the request carries null.
		request.bookingBillId=activity.getIntent().getStringExtra("bookingBillId");
		request.cancelReason=canelReason;
		CancelBookingTask cancelBookingTask=new CancelBookingTask(activity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean success = false;
				// This generic text is used only when the result is null. A non-null result
				// replaces it with its own msg and success flag.
				String errorMsg = activity.getString(R.string.server_request_failed);
				if (result != null) {
					errorMsg = result.msg;
					success = result.success;
				}
				if(success){
					EventMessage informMessage = new EventMessage();
					// Event bus subscribers that handle this action string reload the booking
					// list. The activity then closes with RESULT_OK, so its caller also learns of
					// the success.
					informMessage.setAction("refresh_booking_list_action");
					EventBus.getDefault().post(informMessage);

					Intent intent = new Intent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}else{
					Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelBookingTask.setRequest(request);
		cancelBookingTask.execute();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_cancel_booking;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		// Tab taps update the field and the check marks with the same index. The submit button
		// starts the request using whatever index was stored last.
		switch (v.getId()) {
			case R.id.layout_tab1:
				selectedTab=0;
				updateSelection(0);
				break;
			case R.id.layout_tab2:
				selectedTab=1;
				updateSelection(1);
				break;
			case R.id.layout_tab3:
				selectedTab=2;
				updateSelection(2);
				break;
			case R.id.btn_submit:
				submitCancel();
				break;
		}
	}
}
