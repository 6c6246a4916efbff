/*
 * Shows one client's name, phone and gender, then loads that client's reminders grouped by car and
 * lists each car with its reminder rows. initView must call loadArguments before init, because
 * init reads the Client, type and state taken from the hosting activity's Intent. loadReminders
 * builds a RemindingListRequest from these and runs RemindingListTask, whose onPostExecute either
 * renders the cars, shows the empty layout or toasts a message. Tapping a reminder row opens its
 * detail by remindingId, and tapping the phone text dials the client.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.RemindingListRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.task2.RemindingListTask;
import app.util3.DateUtils;
import app.util3.NetworkUtils;

import java.util.List;

/**
 * desc: 客户-提醒Fragment.
 * 
 */
public class ClientRemindingFragment extends BaseProgressFragment implements OnClickListener {
	
	public static final String TAG = ClientRemindingFragment.class.getSimpleName();
	
	private Activity activity;
	
	private Client client;
	/**
	 * "0" and "1" select a date bound for the request; any other value sends no date bound.
	 */
	private String type;
	/**
	 * Passed to the request unchanged.
	 */
	private String state;
	
	private TextView nameText;
	private TextView phoneText;
	private ImageView genderImage;
	private LinearLayout carListLayout;
	
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	private ScrollView contentScrollView;

	private void findViews(View view) {
		nameText = (TextView)view.findViewById(R.id.name_text);
		phoneText = (TextView)view.findViewById(R.id.phone_text);
		genderImage = (ImageView)view.findViewById(R.id.gender_imageview);
		carListLayout = (LinearLayout)view.findViewById(R.id.car_list_layout);
		emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
		loadingLayout = (LinearLayout)view.findViewById(R.id.loading_layout);
		contentScrollView = (ScrollView)view.findViewById(R.id.cantent_scrollview);
	}
	
	private void addCarItems(List<CarInfo> carInfoS) {
		// Clearing first keeps a reload from appending a second copy of every car row.
		carListLayout.removeAllViews();

		for (int carPosition = 0; carPosition < carInfoS.size(); carPosition++) {
			final CarInfo carInfo = carInfoS.get(carPosition);
			View view = LayoutInflater.from(activity).inflate(
					R.layout.item_carinfo, null);
			TextView carNumberTv = (TextView) view.findViewById(R.id.car_number_text);
			TextView carModelTv = (TextView) view.findViewById(R.id.car_model_text);
			
			LinearLayout remindingListLayout = (LinearLayout) view
					.findViewById(R.id.reminding_layout);
			LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
			
			if(!TextUtils.isEmpty(carInfo.carNumber)){
				carNumberTv.setText(carInfo.carNumber);
			}else{
				carNumberTv.setText("无车牌");
			}
			
			ModelDetail modelDetail = carInfo.modelDetail;
			// The model description is preferred over the free type text; with neither, the car
			// model text keeps its layout default.
			if (modelDetail != null) {
				carModelTv.setText(modelDetail.description);
			} else if (!TextUtils.isEmpty(carInfo.type)) {
				carModelTv.setText(carInfo.type);
			}
			
			if (carInfo.remindings != null && carInfo.remindings.size() > 0) {
				for (int remindingPosition = 0; remindingPosition < carInfo.remindings.size(); remindingPosition++) {
					
					final Reminding reminding = carInfo.remindings.get(remindingPosition);
					View remindingView = LayoutInflater.from(activity).inflate(
							R.layout.item_reminding, null);

					TextView typeTitleText = (TextView) remindingView
							.findViewById(R.id.name_text);
					TextView dateTitleText = (TextView) remindingView
							.findViewById(R.id.date_text);
					TextView countDownText = (TextView) remindingView
							.findViewById(R.id.countdown_text);

					View top_view = remindingView.findViewById(R.id.view_top);
					View bottom_view = remindingView.findViewById(R.id.view_bottom);
					
					remindingView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The reminder is captured as a final local, so each row opens the
							// detail of its own reminder.
							if(reminding == null){
								return;
							}
							ActivityNavigator.openRemindingDetail(activity, reminding.remindingId);
						}
					});
					
					// Only the last reminder of a car shows the bottom view; with three reminders,
					// positions 0 and 1 show the top view and position 2 shows the bottom view.
					if(remindingPosition == carInfo.remindings.size() - 1){
						top_view.setVisibility(View.GONE);
						bottom_view.setVisibility(View.VISIBLE);
					}else{
						top_view.setVisibility(View.VISIBLE);
						bottom_view.setVisibility(View.GONE);
					}
					typeTitleText.setText(reminding.title); // 提醒标题.
					// A result of 0 shows today in green, a negative count shows expired in the
					// muted color, and a positive count shows the remaining days, so 5 gives
					// "剩余5天".
					int countDownDay = DateUtils.daysUntil(reminding.endTime);
					if (countDownDay == 0) {
						countDownText.setTextColor(activity.getResources().getColor(R.color.apptheme_green_color));
				        countDownText.setText("今天"); 
					} else if (countDownDay < 0) {
			        	countDownText.setTextColor(activity.getResources().getColor(R.color.still_semi_transparent_rate_prompt));
			        	countDownText.setText("已过期");
					} else if(countDownDay > 0){
						countDownText.setTextColor(activity.getResources().getColor(R.color.apptheme_green_color));
						countDownText.setText("剩余" + countDownDay + "天");
					}
					dateTitleText.setText(DateUtils.formatDotFromDash(reminding.endTime)); // 截止日期.
					
					remindingListLayout.addView(remindingView);
				}
			}
			carListLayout.addView(view);
		}
	}
	
	private void showCarItems(List<CarInfo> carInfoS) {
		addCarItems(carInfoS);
	}
	
	private void loadArguments() {
		Intent intent = activity.getIntent();
		client = (Client) intent.getSerializableExtra("Client");
		type = activity.getIntent().getStringExtra("type");
        state = activity.getIntent().getStringExtra("state");
	}
	
	private void loadReminders(final String clientId) {
		RemindingListRequest request = new RemindingListRequest();
		request.clientId = clientId;
		request.state = state;
		// Both bounds use today's date in dash form with a midnight time appended; type "0" fills
		// endTime and type "1" fills startTime.
		if ("0".equals(type)) { // endTime < 今天的0点0分0秒
			String todayDash = DateUtils.todayDash();
			todayDash = todayDash + " 00:00:00";
			request.endTime = todayDash;
		} else if ("1".equals(type)) { // startTime > 今天的0点0分0秒
			String todayDash = DateUtils.todayDash();
			todayDash = todayDash + " 00:00:00";
			request.startTime = todayDash;
		}

		RemindingListTask task = new RemindingListTask(activity,
				new TaskListener<ResponseResult<List<CarInfo>>>() {
					@Override
					public void onPreExecute() {
						// The scroll view stays hidden until a successful response with at least
						// one car arrives.
						showProgressDialog();
						contentScrollView.setVisibility(View.GONE);
					}
					
					@Override
					public void onProgressUpdate(String... values) {
					}
					
					@Override
					public void onPostExecute(
							ResponseResult<List<CarInfo>> result) {
						dismissProgressDialog();
						// The load-failure text is the fallback only when result is null; any
						// non-null result replaces it with the server message, though it is only
						// shown when success is false.
						String msg = activity.getString(R.string.load_fail);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							success = result.success;
							if(success){
								if (result.resultObject == null
										|| result.resultObject.size() <= 0) {
									// A successful but empty list shows the empty layout and
									// leaves the scroll view hidden.
									emptyLayout.setVisibility(View.VISIBLE);
								} else {
									showCarItems(result.resultObject);
									contentScrollView.setVisibility(View.VISIBLE);
								}
							}
						}

						if (!success) {
							Toast.makeText(activity,
									msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	private void setListener() {
		phoneText.setOnClickListener(this);
	}
	
	public void init() {
		// Without a client nothing is filled in and no request is sent.
		if(client != null){
			nameText.setText(client.clientName);
			phoneText.setText(client.clientPhone);
			if (client.genderOption != null) {
				genderImage.setVisibility(View.VISIBLE);
				// "1" shows the male icon and "0" the female icon; any other value leaves the
				// image visible with its layout default.
				if ("1".equals(client.genderOption.getValue())) { // 男
					genderImage.setImageResource(R.drawable.male);
				} else if ("0".equals(client.genderOption.getValue())) { // 女
					genderImage.setImageResource(R.drawable.female);
				}
			}else{
				genderImage.setVisibility(View.GONE);
			}
			
			loadReminders(client.clientId);
		}
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();

		findViews(view);
		setListener();
		loadArguments();
		
		init();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_text:
			if(client != null){
				// Dials only when a client was passed in.
				NetworkUtils.dial(activity, client.clientName, client.clientPhone);
			}
			break;
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_reminding_list;
	}
}
