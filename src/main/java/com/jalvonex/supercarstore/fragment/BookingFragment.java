/*
 * Collects a booking's services, visit date, time slot, contact phone and remark, then saves it
 * through SaveBookingTask. init fills the form from the Intent, using a BookingDetail when present
 * (editing) and otherwise a CarItem (new booking). Picking new services or a new date clears the
 * chosen time, so a time picked earlier has to be picked again. The submit area opens time
 * selection rather than saving. submitBooking validates services, time and phone, sends the
 * request, posts refresh events on EventBus and closes the activity with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.BookingSelectServices;
import com.jalvonex.supercarstore.model.BookingTimeRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.task2.SaveBookingTask;
import app.util3.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * 预约新增与修改的表单 Fragment，承载车辆/客户信息、服务类型、预约日期与时间、联系电话与备注的录入和提交。
 * 根据 Intent 中是否带有 BookingDetail 区分修改与新增，提交时调用保存预约接口并以 EventBus 通知刷新。
 */
public class BookingFragment extends BaseProgressFragment implements View.OnClickListener {

	private static final String TAG = BookingFragment.class.getSimpleName();
	private Activity activity;
	private ScrollView scrollView;
	private LinearLayout rootLayout;
	
	private LinearLayout clientLayout;
	private TextView clientNameText;
	private ImageView clientLevelIcon;
	private ImageView wechatIcon;

	private TextView carNumberText;
	private TextView modelDescText;

	private LinearLayout servicesLayout;
	private LinearLayout dateLayout;
	private LinearLayout submitLayout;

	private TextView servicesText;
	private TextView dateText;
	private TextView timeText;
	private EditText phoneEdit;
	private EditText remarkEdit;

	/**
	 * Set only in edit mode; its bookingBillId decides whether submitBooking sends an update
	 * instead of a new booking.
	 */
	private BookingDetail bookingDetail;
	/**
	 * Read only when no BookingDetail arrived; it supplies carId and remindingId to the save
	 * request.
	 */
	private CarItem carItem;
	/**
	 * Current service options, shared by the services text, the time-slot request and the save
	 * request.
	 */
	private ArrayList<State> selectedServices;
	/**
	 * Raw date string used to build requests; the screen shows a reformatted copy of it.
	 */
	private String bookingDate;

	@Override
	protected int getContentView() {
		return R.layout.booking_edit_frag;
	}

	@Override
	protected void initView(View rootView) {
		// Captured before init, which reads the launching Intent through it. findViews runs before
		// setListener and init because both use the looked-up views.
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View rootView) {
		rootLayout = (LinearLayout) rootView.findViewById(com.netease.nim.uikit.R.id.ll_root);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		
		//客户信息
		clientLayout = (LinearLayout) rootView.findViewById(R.id.ll_client);
		clientNameText = (TextView) rootView.findViewById(R.id.tv_name);
		clientLevelIcon = (ImageView) rootView.findViewById(R.id.iv_client_level);
		wechatIcon = (ImageView) rootView.findViewById(R.id.iv_wechat_icon);
		
		//车牌号
		carNumberText = (TextView) rootView.findViewById(R.id.tv_car_number);
		//车型信息
		modelDescText = (TextView) rootView.findViewById(R.id.tv_model_info);
		//choose time
		servicesLayout = (LinearLayout) rootView.findViewById(R.id.ll_services);
		dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
		submitLayout = (LinearLayout) rootView.findViewById(R.id.ll_submit);

		//choose time info
		servicesText = (TextView) rootView.findViewById(R.id.tv_services);
		dateText = (TextView) rootView.findViewById(R.id.tv_date);
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		//contact info
		phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
		remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
	}
	
	/**
	 * An empty time text makes submitBooking reject the form until a new time is set.
	 */
	private void clearTime(){
		timeText.setText("");
	}

	/**
	 * New-booking fill; does nothing without a CarItem. Level values "0", "1" and "2" select the
	 * A, B and C icons, and any other or empty value hides the icon. The model text prefers
	 * modelDetail.description, then type, else blank. The phone field is prefilled with the
	 * client's phone.
	 */
	private void fillFromCarItem() {
		if (carItem == null) return;
		//显示客户级别图标
        if (carItem.clientLevelOption == null || TextUtils.isEmpty(carItem.clientLevelOption.value)) {
        	clientLevelIcon.setVisibility(View.GONE);
        } else {
        	clientLevelIcon.setVisibility(View.VISIBLE);
        	if ("0".equals(carItem.clientLevelOption.value)) {
        		clientLevelIcon.setImageResource(R.drawable.a_level_icon);
        	} else if ("1".equals(carItem.clientLevelOption.value)) {
        		clientLevelIcon.setImageResource(R.drawable.b_level_icon);
        	} else if ("2".equals(carItem.clientLevelOption.value)) {
        		clientLevelIcon.setImageResource(R.drawable.c_level_icon);
        	} else {
        		clientLevelIcon.setVisibility(View.GONE);
        	}
        }
		//客户姓名
		clientNameText.setText(carItem.clientName);
        //微信图标
        if (carItem.isBindWechatOpenId) {
        	wechatIcon.setImageResource(R.drawable.wechat_icon);
        } else {
        	wechatIcon.setImageResource(R.drawable.wechat_gray_icon);
        }

        carNumberText.setText(carItem.carNumber);
        if (carItem.modelDetail != null && !TextUtils.isEmpty(carItem.modelDetail.description)) {
        	modelDescText.setText(carItem.modelDetail.description);
        } else if (!TextUtils.isEmpty(carItem.type)) {
        	modelDescText.setText(carItem.type);
        } else {
        	modelDescText.setText("");
        }
        phoneEdit.setText(carItem.clientPhone);
	}

	/**
	 * Edit-mode fill. The whole client block is hidden when the booking has no car or the car has
	 * no client. bookingTime is split on spaces: part 0 becomes the date and part 1 goes through
	 * DateUtils.formatTimeOnly into the time text. Without a bookingTime, the date falls back to
	 * today and the time stays empty.
	 */
	private void fillFromBooking(BookingDetail detail) {
		if (detail == null) return;
        carNumberText.setText(detail.carNumber);
        if (detail.modelDetail != null && !TextUtils.isEmpty(detail.modelDetail.description)) {
        	modelDescText.setText(detail.modelDetail.description);
        } else {
        	modelDescText.setText("");
        }
        //显示客户信息
        if (detail.car == null) {
        	clientLayout.setVisibility(View.GONE);
        } else {
        	if (detail.car.client == null) {
        		clientLayout.setVisibility(View.GONE);
        	} else {
        		clientLayout.setVisibility(View.VISIBLE);
        		if (detail.car.client.clientLevelOption == null || TextUtils.isEmpty(detail.car.client.clientLevelOption.value)) {
                	clientLevelIcon.setVisibility(View.GONE);
                } else {
                	clientLevelIcon.setVisibility(View.VISIBLE);
                	if ("0".equals(detail.car.client.clientLevelOption.value)) {
                		clientLevelIcon.setImageResource(R.drawable.a_level_icon);
                	} else if ("1".equals(detail.car.client.clientLevelOption.value)) {
                		clientLevelIcon.setImageResource(R.drawable.b_level_icon);
                	} else if ("2".equals(detail.car.client.clientLevelOption.value)) {
                		clientLevelIcon.setImageResource(R.drawable.c_level_icon);
                	} else {
                		clientLevelIcon.setVisibility(View.GONE);
                	}
                }
        		//客户姓名
        		clientNameText.setText(detail.car.client.clientName);
                //微信图标
                if (detail.car.client.isBindWechatOpenId) {
                	wechatIcon.setImageResource(R.drawable.wechat_icon);
                } else {
                	wechatIcon.setImageResource(R.drawable.wechat_gray_icon);
                }
        	}
        }
        setServices(detail.bookingServiceTypeOptions);
        if (!TextUtils.isEmpty(detail.bookingTime)) {
        	setDate(detail.bookingTime.split(" ")[0]);
        	setTime(DateUtils.formatTimeOnly(detail.bookingTime.split(" ")[1]));
        } else {
        	setDate(DateUtils.todayDash());
        }
        phoneEdit.setText(detail.contactPhone);
        remarkEdit.setText(detail.companyRemark);
	}

	private void init() {
		// A BookingDetail takes precedence. When it is present, carItem is never read and stays
		// null.
		bookingDetail = (BookingDetail) activity.getIntent().getSerializableExtra("BookingDetail");
		if (bookingDetail != null) {
			fillFromBooking(bookingDetail);
		} else {
			carItem = (CarItem) activity.getIntent().getSerializableExtra("CarItem");
			fillFromCarItem();
			setDate(DateUtils.todayDash());
		}
	}
	
	private void setListener() {
		servicesLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
	}
	
	/**
	 * Wraps the selection in a map keyed by each option's value, for the service picker. Null
	 * entries are skipped, and options sharing a value collapse to the last one.
	 */
	private BookingSelectServices buildSelectServices() {
		BookingSelectServices bookingSelectServices = new BookingSelectServices();
		Map<String, State> selcetItems = new HashMap<String, State>();
		if (selectedServices != null) {
			for (State option : selectedServices) {
				if (option == null) continue;
				selcetItems.put(option.value, option);
			}
		}
		bookingSelectServices.selcetItems = selcetItems;
		return bookingSelectServices;
	}

	/**
	 * Lists each selected option's value in list order for both BookingTimeRequest and
	 * BookingRequest. Returns an empty list when nothing is selected.
	 */
	private ArrayList<String> collectServiceValues() {
		ArrayList<String> result = new ArrayList<String>();
		if (selectedServices != null) {
			for (State option : selectedServices) {
				result.add(option.value);
			}
		}
		return result;
	}

	/**
	 * Stores the raw string for requests and displays DateUtils.formatDotDateFromDate of it.
	 */
	private void setDate(String date) {
		bookingDate = date;
		dateText.setText(DateUtils.formatDotDateFromDate(date));
	}

	private void showDatePicker() {
		// The picker opens at the current bookingDate.
		final DatePickerDialog dialog = new DatePickerDialog(activity, bookingDate);
		dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {

			@Override
			public void onCancel() {
				dialog.dismiss();
			}

			@Override
			public void onPicked(String dateTime) {
				// Only the text before the first space is used as the date. A day before today
				// shows a toast and leaves the dialog open. An accepted day clears the time, since
				// a slot picked for another day no longer applies.
				if (DateUtils.isBeforeToday(dateTime.split(" ")[0])) {
					 Toast.makeText(activity, "预约不能早于当前时间", Toast.LENGTH_SHORT).show();
				} else {
					clearTime();
					setDate(dateTime.split(" ")[0]);
					dialog.dismiss();
				}
			}
		});
        dialog.show();
	}

	private void openTimeSelection() {
		// Slots can only be requested once services and a date exist; each missing input stops
		// with its own toast.
		if (selectedServices == null || selectedServices.size() == 0) {
			ToastUtils.showSampleToast(activity, "请选择服务类型");
			return;
		}
		if (TextUtils.isEmpty(bookingDate)) {
			ToastUtils.showSampleToast(activity, "请选择预约到店日期");
			return;
		}
		BookingTimeRequest bookingTimeRequest = new BookingTimeRequest();
		bookingTimeRequest.bookingServices = collectServiceValues();
		// The day is sent as its start: bookingDate followed by " 00:00:00".
		bookingTimeRequest.date = bookingDate + " 00:00:00";
		ActivityNavigator.openBookingTimeSelect(activity, bookingTimeRequest);
	}
	/**
	 * Keeps the given list itself as the selection. Shows each non-null option's desc followed by
	 * a space, so options "A" and "B" display as "A B ". A null or empty list clears the text.
	 */
	public void setServices(ArrayList<State> bookingServiceTypeOptions) {
		selectedServices = bookingServiceTypeOptions;
		if (bookingServiceTypeOptions == null || bookingServiceTypeOptions.size() <= 0) {
			servicesText.setText("");
		} else {
			StringBuilder sb = new StringBuilder();
			for (State option : bookingServiceTypeOptions) {
				if (option == null) continue;
				sb.append(option.desc + " ");
			}
			servicesText.setText(sb.toString());
		}
	}
	public void submitBooking() {
		// Checks run in the order services, time, phone. The first failure shows a toast and
		// nothing is sent.
		if (selectedServices == null || selectedServices.size() == 0) {
			ToastUtils.showSampleToast(activity, "请选择服务类型");
			return;
		}

		String time = timeText.getText().toString();
		if (TextUtils.isEmpty(time)) {
			ToastUtils.showSampleToast(activity, "请选择预约到店时间");
			return;
		}
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showSampleToast(activity, "请输入联系电话");
			return;
		}
		final BookingRequest request = new BookingRequest();
		// Stays "0" unless the edited booking has a bill id; in that case the id and "1" are sent.
		String operation = "0";
		// 有预约单号时为修改
		if (bookingDetail != null && bookingDetail.bookingBillId != null) {
			request.bookingBillId = bookingDetail.bookingBillId;
			operation = "1";
		}
		request.bookingServices = collectServiceValues();
		// A time text of "09:30" gives bookingDate plus " 09:30:00", so the time text is taken as
		// hours and minutes.
		request.bookingTime = bookingDate + " " + time + ":00";
		request.companyRemark = remarkEdit.getText().toString();
		request.contactPhone = phone;
		// In edit mode carItem is null, so carId and remindingId are left unset.
		if (carItem != null) {
			request.carId = carItem.carId;
			//for booking from reminding
			if (carItem.remindingId != null) {
				request.remindingId = carItem.remindingId;
			}
		}
		
		SaveBookingTask saveTask = new SaveBookingTask(activity, new TaskListener<ResponseResult<Void>>() {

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
				boolean flag = false;
				// With no result at all, the generic failure string is shown; otherwise the
				// server's msg is shown.
				String msg = activity.getString(R.string.common_request_failed);
				if (result != null) {
					msg = result.msg;
					// On success, both the booking and the reminding lists are told to refresh.
					// The activity then returns RESULT_OK with an empty Intent and finishes,
					// without a toast.
					if (result.success) {
						flag = true;
						//通知刷新到店提醒和预约
						EventMessage eventMessage = new EventMessage();
						eventMessage.setAction("booking_refresh_data_action");
						EventBus.getDefault().post(eventMessage);

						eventMessage = new EventMessage();
						eventMessage.setAction("reminding_refresh_data");
						EventBus.getDefault().post(eventMessage);

						Intent intent = new Intent();
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
					}
				}
				if (!flag) {
					ToastUtils.showSampleToast(activity, msg);
				}
			}
		});
		// Request and operation are set on the task before execute, which is called with no string
		// arguments.
		saveTask.setRequest(request);
		saveTask.setOperation(operation);
		saveTask.execute(new String[0]);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_services:
				// The service picker receives the current selection as a map.
				ActivityNavigator.openSelectServiceType(activity, buildSelectServices(), true);
				break;
			case R.id.ll_date:
				showDatePicker();
				break;
			case R.id.ll_submit:
				// The submit area leads to time selection; saving happens only in submitBooking.
				openTimeSelection();
				break;
		}
	}
	/**
	 * Sets the text that submitBooking reads and extends with ":00".
	 */
	public void setTime(String time) {
		timeText.setText(time);
	}
	/**
	 * Rebuilds the selection in the map's key order and clears the time because the services
	 * changed. A null or empty map yields an empty list, which clears the services text.
	 */
	public void setSelectedServices(Map<String, State> selcetItems) {
		clearTime();
		ArrayList<State> temp = new ArrayList<State>();
		if (selcetItems != null && !selcetItems.isEmpty()) {
			Set<String> keys = selcetItems.keySet();
			for (String key : keys) {
				temp.add(selcetItems.get(key));
			}
		}
		setServices(temp);
	}
}
