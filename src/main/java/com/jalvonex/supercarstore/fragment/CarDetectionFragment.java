/*
 * Shows a bill's detection items, maintenance reminder and follow-up visit reminder taken from the
 * Intent extras, lets the user edit them, and submits them. Opening the screen sends the bill id
 * to LockTask. Pressing submit runs LostLockCheckTask, and only if that succeeds does it send
 * UpdateCarDetectionTask. On success that task returns RESULT_OK with an isPush flag and closes
 * the activity. Pass/fail taps live in checkedItems, the switches in needBaoYangRemind and
 * needVisitRemind, and the dates in TextViews that picker dialogs write and the submit step reads
 * back.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.WXPushPreviewAct;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarConditionResult;
import com.jalvonex.supercarstore.model.CarDetectionAndBaoYangResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UpdateCarDetectionAndBaoYangRequest;
import com.jalvonex.supercarstore.model.WXPushPreviewResult;
import com.jalvonex.supercarstore.model.WXPushPreviewsPagerParam;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.StateListDialog;

import app.reminder.ReminderOptions;
import app.task2.LockTask;
import app.task2.LostLockCheckTask;
import app.task2.UpdateCarDetectionTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.Logger;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 车检信息
 */
public class CarDetectionFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = CarDetectionFragment.class.getSimpleName();
	/**
	 * Set in initView; every Intent extra this screen uses is read from this activity.
	 */
	private Activity hostActivity;
	// 车检项目
	private LinearLayout detectionLayout;
	private LinearLayout detectionItemsContainer;

	// 保养
	private LinearLayout baoYangLayout;
	private LinearLayout baoYangDateLayout; // 保养日期
	private TextView baoYangDateText;
	private TextView baoYangRemindTimeText; // 提醒日期
	private RelativeLayout baoYangToggleLayout; // 是否配置提醒
	private ImageView baoYangToggleIcon;
	private LinearLayout baoYangMileageLayout;
	private EditText recommendMileageEdit; //建议里程
	private TextView baoYangMileageText; // 车辆当前里程
	private TextView mileageSelectText; // 里程选择

	// 回访
	private LinearLayout visitLayout;
	private LinearLayout visitDateLayout; // 回访日期
	private TextView visitDateText;
	private TextView visitRemindTimeText; // 提醒日期
	private RelativeLayout visitToggleLayout; // 是否配置提醒
	private ImageView visitToggleIcon;
	private RelativeLayout visitRemindLayout;

	private Button submitButton;
	private LinearLayout pushPreviewLayout; // 预览推送内容
	private CheckBox pushCheckBox; // 推送结算单

	/**
	 * Keyed by each item's detectionItemId parsed as an int. An item with a repeated id replaces
	 * the earlier entry, so the submitted list holds one item per id, in ascending key order.
	 */
	private SparseArray<CarCheckItem> checkedItems = new SparseArray<CarCheckItem>();

	/**
	 * Read from the "carDetection" extra and may be null. In that case init fills no section, and
	 * requests go out without a bill id.
	 */
	private CarDetectionAndBaoYangResult detectionResult;
	/**
	 * Read from the "isExistReverseSettlement" extra; when true, the push checkbox starts
	 * unchecked.
	 */
	private boolean isReverseSettlementExisted; //是否存在反结算单
	private Reminding maintenanceReminding; //保养提醒
	private Reminding visitReminding; // 回访提醒
	/**
	 * Set only through setCheckedMessages and handed unchanged to the push preview; it stays null
	 * until then.
	 */
	private HashSet<WXPushPreviewResult.Message> checkedMessages; //用户选中的推送消息

	@Override
		protected int getContentView() {
			return R.layout.car_detection_fragment;
		}

	/**
	 * Order matters: views must be found before listeners are attached, and before init fills them
	 * from hostActivity's Intent.
	 */
	@Override
	protected void initView(View view) {
		hostActivity= getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void findViews(View view) {
		detectionLayout=(LinearLayout) view.findViewById(R.id.ll_car_detection);
		detectionItemsContainer=(LinearLayout) view.findViewById(R.id.ll_detection_items);
		baoYangLayout=(LinearLayout) view.findViewById(R.id.ll_baoyang);
		baoYangDateLayout=(LinearLayout) view.findViewById(R.id.ll_baoyang_date);
		baoYangDateText=(TextView) view.findViewById(R.id.tv_baoyang_date);
		baoYangRemindTimeText=(TextView) view.findViewById(R.id.tv_baoYang_remind_time);
		baoYangToggleLayout=(RelativeLayout) view.findViewById(R.id.ll_toggle_baoyang);
		baoYangToggleIcon=(ImageView) view.findViewById(R.id.im_toggle_baoyang);
		baoYangMileageLayout=(LinearLayout) view.findViewById(R.id.ll_baoyang_mileage);
		recommendMileageEdit=(EditText) view.findViewById(R.id.et_recommend_mileage);
		mileageSelectText = (TextView) view.findViewById(R.id.tv_baoyang_mileage_select);
		baoYangMileageText=(TextView) view.findViewById(R.id.tv_baoyang_mileage);
		visitLayout=(LinearLayout) view.findViewById(R.id.ll_visit);
		visitDateLayout=(LinearLayout) view.findViewById(R.id.ll_visit_date);
		visitDateText=(TextView) view.findViewById(R.id.tv_visit_date);
		visitRemindTimeText=(TextView) view.findViewById(R.id.tv_visit_remind_date);
		visitToggleLayout=(RelativeLayout) view.findViewById(R.id.rl_toggle_visit);
		visitToggleIcon=(ImageView) view.findViewById(R.id.im_toggle_visit);
		visitRemindLayout=(RelativeLayout) view.findViewById(R.id.rl_visit_time);
		submitButton=(Button) view.findViewById(R.id.btn_submit);
		pushPreviewLayout=(LinearLayout) view.findViewById(R.id.ll_push_preview);
		pushCheckBox=(CheckBox) view.findViewById(R.id.cb_caiFuBao);
	}

	/**
	 * Sends the lock request before filling any view. Each section is shown only when the payload
	 * has data for it: detection items if the list is non-empty, maintenance if baoYangReminding
	 * exists, and visit if huiFangReminding exists.
	 */
	private void init() {
		Intent intent=hostActivity.getIntent();
		detectionResult=(CarDetectionAndBaoYangResult) intent.getSerializableExtra("carDetection");
		isReverseSettlementExisted = intent.getBooleanExtra("isExistReverseSettlement", false);
		
		lockBill();
		pushCheckBox.setChecked(!isReverseSettlementExisted);
		if (detectionResult != null) {
			if(detectionResult.carDetection!=null){
				List<CarCheckItem> items=detectionResult.carDetection.detectionItems;
				if(items!=null && items.size()>0){
					detectionLayout.setVisibility(View.VISIBLE);
					addDetectionItemViews(detectionResult.carDetection.detectionItems);
				}else{
					detectionLayout.setVisibility(View.GONE);
				}
			}else{
				detectionLayout.setVisibility(View.GONE);
			}		
			if (detectionResult.baoYangReminding != null) {
				// A maintenance reminder in the payload switches the reminder on, so submit will
				// require its date and recommended mileage.
				needBaoYangRemind = true;
				baoYangLayout.setVisibility(View.VISIBLE);
				maintenanceReminding = detectionResult.baoYangReminding;
				String nextbaoYangDate = maintenanceReminding.endTime;
				if (!TextUtils.isEmpty(nextbaoYangDate)) {
					baoYangDateText.setText(DateUtils.formatDashDateOnly(nextbaoYangDate));
				}
				String recommendMileage = maintenanceReminding.recommendBaoYangMileage;
				if (!TextUtils.isEmpty(recommendMileage)) {
					recommendMileageEdit.setText(recommendMileage);
				}
				String carMileage = maintenanceReminding.mileage;
				if (!TextUtils.isEmpty(carMileage)) {
					baoYangMileageText.setText(carMileage);
				}
			}else{
				needBaoYangRemind = false;
				baoYangLayout.setVisibility(View.GONE);
			}
			if (detectionResult.huiFangReminding != null) {
				visitLayout.setVisibility(View.VISIBLE);
				// In this branch the visit reminder starts switched off with its time row hidden,
				// even when the payload carries a time. The user must switch it on for the date to
				// be sent.
				needVisitRemind = false;
				visitToggleIcon.setImageResource(R.drawable.switch_off_new);
				visitRemindLayout.setVisibility(View.GONE);
				visitReminding = detectionResult.huiFangReminding;
				String remindTime = visitReminding.remindTime;
				if (!TextUtils.isEmpty(remindTime)) {
					visitDateText.setText(DateUtils.formatDashDateOnly(remindTime));
				}
			}else{
				visitLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Inflates one row per item and shows the remark only when it is non-empty. Each item is
	 * registered in checkedItems, so items the user never taps are still submitted with their
	 * original result.
	 */
	private void addDetectionItemViews(List<CarCheckItem> items){
		for(int i=0;i<items.size();i++){
			final CarCheckItem checkItem = items.get(i);
			// Inflated with a null parent, so layout_ attributes on the row's root are not applied
			// before it is added to detectionItemsContainer.
			View view = LayoutInflater.from(hostActivity).inflate(
					R.layout.car_detection_item, null);
			TextView itemNameText=(TextView) view.findViewById(R.id.tv_param_name);
			TextView itemRemarkText=(TextView) view.findViewById(R.id.tv_remark);
			final ImageView checkImageView=(ImageView) view.findViewById(R.id.iv_pass);
			itemNameText.setText(checkItem.itemName);
			String remark=checkItem.remark;
			if(!TextUtils.isEmpty(remark)){
				itemRemarkText.setVisibility(View.VISIBLE);
				itemRemarkText.setText(remark);
			}else{
				itemRemarkText.setText("");
				itemRemarkText.setVisibility(View.GONE);
			}
			if (checkItem.isPassResult) {
				checkImageView.setImageResource(R.drawable.pass);
			} else {
				checkImageView.setImageResource(R.drawable.fail);
			}
			checkImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unless a repeated id replaced it, the stored entry is checkItem itself.
					// Flipping item.isPassResult therefore also flips checkItem, so the next tap
					// reads the new state and swaps the icon back. detectionItemId must parse as
					// an int, or parseInt throws NumberFormatException.
					if (checkedItems.get(Integer.parseInt(checkItem.detectionItemId)) != null) {
						CarCheckItem item = checkedItems.get(Integer.parseInt(checkItem.detectionItemId));
						if (checkItem.isPassResult) { // 合格
							checkImageView.setImageResource(R.drawable.fail);
						} else { // 不合格
							checkImageView.setImageResource(R.drawable.pass);
						}
						item.isPassResult = !checkItem.isPassResult;
						checkedItems.put(Integer.parseInt(checkItem.detectionItemId), item);
					}
				}
			});
			// The listener above only runs on a later tap, so by then this entry is present for
			// its lookup.
			checkedItems.put(Integer.parseInt(checkItem.detectionItemId), checkItem);
			detectionItemsContainer.addView(view);
		}
	}

	/**
	 * Parses the leading yyyy-MM-dd part of date, adds months parsed as an int, and formats the
	 * result back. A ParseException is logged and yields an empty string. Calendar clamps the day,
	 * so day 31 plus one month into a 30-day month gives day 30.
	 */
	private String addMonths(String date, String months) {
		String newDate = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date ogDate = format.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(ogDate);
			cal.add(Calendar.MONTH, Integer.parseInt(months));
			newDate = format.format(cal.getTime());
		} catch (ParseException e) {
			Logger.verbose(TAG, "ParseException ==" + e.toString());
		}
		return newDate;
	}

	/**
	 * Type "1" adds one day, "2" three days and "3" one week; any other type returns the parsed
	 * date unchanged in yyyy-MM-dd form. An unparsable date gives an empty string. Example: type
	 * "2" on the 28th of a 30-day month gives the 1st of the next month.
	 */
	private String addRemindDate(String date, String type) {
		String newDate = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date ogDate = format.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(ogDate);
			if ("1".equals(type)) {
				cal.add(Calendar.DATE, 1);
			} else if ("2".equals(type)) {
				cal.add(Calendar.DATE, 3);
			} else if ("3".equals(type)) {
				cal.add(Calendar.WEEK_OF_MONTH, 1);
			}
			newDate = format.format(cal.getTime());
		} catch (ParseException e) {
			Logger.verbose(TAG, "ParseException ==" + e.toString());
		}
		return newDate;
	}

	/**
	 * The row's current text, which may be empty before any pick, is passed to DatePickerDialog as
	 * its date argument.
	 */
	private void showDateDialog(final int dateTarget) { // dateTarget:0:选择保养下次保养日期;1:选择车辆回访时间
		String minDate = "";
		if (dateTarget == 0) {
			String selectedDate = baoYangDateText.getText().toString();
			minDate = selectedDate;
		} else if (dateTarget == 1) {
			minDate = visitDateText.getText().toString();
		}
		final DatePickerDialog datePicker = new DatePickerDialog(hostActivity, minDate);
		datePicker.setCyclic(true);
		datePicker.setCancelable(true);
		datePicker.setOnPickListener(new PickerListener() {
			@Override
			public void onPicked(String newDate) {
				// The picked string is parsed with parseDateMinute and reformatted with
				// formatDashDate before being written to the row that submit later reads.
				String date  = DateUtils.formatDashDate(DateUtils.parseDateMinute(newDate));
				if(dateTarget==0){
					baoYangDateText.setText(date);
				}else if(dateTarget==1){
					visitDateText.setText(date);
				}
				datePicker.dismiss();
			}

			@Override
			public void onCancel() {
				datePicker.dismiss();
			}
		});
		datePicker.show();
	}

	/**
	 * Submit, preview and every reminder row route to this fragment's onClick; the detection item
	 * icons use their own listeners instead.
	 */
	private void setListener() {
		baoYangDateLayout.setOnClickListener(this);
		baoYangRemindTimeText.setOnClickListener(this);
		baoYangToggleLayout.setOnClickListener(this);
		mileageSelectText.setOnClickListener(this);
		visitDateLayout.setOnClickListener(this);
		visitToggleLayout.setOnClickListener(this);
		visitRemindTimeText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		pushPreviewLayout.setOnClickListener(this);
	}
 
	/**
	 * Builds the preview parameters from the "CarInfo" and "paidPrice" extras plus this screen's
	 * state. Nothing opens when detectionResult is null, and a missing CarInfo sends an empty
	 * carId.
	 */
	private void openPushPreview() {
		Intent intent = hostActivity.getIntent();
		final CarInfo carInfo = (CarInfo) intent
				.getSerializableExtra("CarInfo");
		String carId = "";
		if (carInfo != null) {
			carId = carInfo.carId;
		}
		if (detectionResult != null) {
			String orderAmount = intent.getStringExtra("paidPrice");
			WXPushPreviewsPagerParam mWXPushParam = new WXPushPreviewsPagerParam();
			mWXPushParam.paidPrice = orderAmount;
			mWXPushParam.billId = detectionResult.billId;
			mWXPushParam.vipCardId = "";
			mWXPushParam.onAccount = "";
			mWXPushParam.freeAmount = "";
			// checkDate is the current time, and the push flag and selected messages reflect the
			// checkbox and checkedMessages as they stand at this moment.
			mWXPushParam.checkDate = DateUtils
					.formatDateTimeSeconds(System.currentTimeMillis());
			mWXPushParam.vipAmount = "";
			mWXPushParam.bonusAmount = "";
			mWXPushParam.capitalAmount = "";
			mWXPushParam.isCheckedMessage = pushCheckBox.isChecked();
			mWXPushParam.checkedMessages = checkedMessages;
			mWXPushParam.carWashOrderMessage = null;
			mWXPushParam.carId = carId;
			mWXPushParam.carWashCarServices = null;
			ActivityNavigator.openWXPushPreview(hostActivity, WXPushPreviewAct.TYPE_NORMAL,
					mWXPushParam);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_baoyang_date:
			showDateDialog(0);
			break;
		case R.id.tv_baoYang_remind_time: //提醒下次保养
			showBaoYangRemindDialog();
			break;
		case R.id.ll_toggle_baoyang:
			// Each switch changes its flag, icon and detail row together, so the sent flag matches
			// what the user last set.
			if(needBaoYangRemind){
				needBaoYangRemind = false;
				baoYangToggleIcon.setImageResource(R.drawable.switch_off_new);
				baoYangMileageLayout.setVisibility(View.GONE);
			}else {
				needBaoYangRemind = true;
				baoYangToggleIcon.setImageResource(R.drawable.switch_on_new);
				baoYangMileageLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_baoyang_mileage_select:
			showMileageDialog();
			break;
		case R.id.ll_visit_date:
			showDateDialog(1);
			break;
		case R.id.tv_visit_remind_date: //设置回访提醒时间
			showVisitRemindDialog();
			break;
		case R.id.rl_toggle_visit:
			if(needVisitRemind){
				needVisitRemind = false;
				visitToggleIcon.setImageResource(R.drawable.switch_off_new);
				visitRemindLayout.setVisibility(View.GONE);
			}else {
				needVisitRemind = true;
				visitToggleIcon.setImageResource(R.drawable.switch_on_new);
				visitRemindLayout.setVisibility(View.VISIBLE);
			}
			break;
		// Submit sends nothing directly; submitDetectionUpdate runs only after LostLockCheckTask
		// reports success.
		case R.id.btn_submit:
			unlockBill();
			break;
		case R.id.ll_push_preview: // 预览
			openPushPreview();
			break;
		default:
			break;
		}
	}

	// 锁单
	private void lockBill() {
		// The bill id stays unset when detectionResult is null. This request runs without a
		// progress dialog.
		LockInfoRequest request = new LockInfoRequest();
		if(detectionResult!=null){
			request.id=detectionResult.billId;
		}
		LockTask task=new LockTask(hostActivity, new TaskListener<ResponseResult<Void>>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				String um = hostActivity.getString(R.string.null_data_alarm);
			}
		});
		task.setRequest(request);
		task.execute();
	}

	// 解锁单据
	private void unlockBill() {
		// Shows the progress dialog for the call. A null or unsuccessful result toasts either
		// result.msg or the null_data_alarm string. Success moves on to submitDetectionUpdate.
		LockInfoRequest request = new LockInfoRequest();
		if(detectionResult!=null){
			request.id=detectionResult.billId;
		}
		LostLockCheckTask task=new LostLockCheckTask(hostActivity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean flag = false;
				// Used only when result is null; a non-null result replaces it with result.msg,
				// even when that message is empty.
				String um = hostActivity.getString(R.string.null_data_alarm);
				if (result != null) {
					um = result.msg;
					if (result.success) {
						flag = true;
						submitDetectionUpdate();
					}
				}
				if (!flag) {
					ToastUtils.showSampleToast(hostActivity, um);
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
	
	/**
	 * Whether each reminder is sent as enabled; set by init and by the switches in onClick.
	 */
	private boolean needBaoYangRemind;
	private boolean needVisitRemind;
	/**
	 * Each dialog is rebuilt on every open and kept here so its own listener can dismiss it.
	 */
	private StateListDialog baoYangRemindDialog;
	private StateListDialog visitRemindDialog;
	private StateListDialog mileageDialog;
	
	// 提交车检结果
	private void submitDetectionUpdate() {
		// Checks input before sending. An enabled maintenance reminder needs a date and a
		// recommended mileage, and an enabled visit reminder needs a date. Any missing value shows
		// a toast and returns with no request, after LostLockCheckTask has already succeeded.
		UpdateCarDetectionAndBaoYangRequest request = new UpdateCarDetectionAndBaoYangRequest();
		CarConditionResult carDetection = new CarConditionResult();
		if(detectionResult!=null){
			request.billId = detectionResult.billId;
			if(detectionResult.carDetection!=null){
				carDetection.detectionId=detectionResult.carDetection.detectionId;
			}
		}
		List<CarCheckItem> items = new ArrayList<CarCheckItem>();
		for(int i=0;i< checkedItems.size();i++){
			items.add(checkedItems.valueAt(i));
		}
		// carDetection is attached only when there are items, so a bill without detection items
		// sends none at all.
		if (items.size() > 0) {
			carDetection.detectionItems = items;
			request.carDetection = carDetection;
		}
		Reminding bao = new Reminding(); // 保养提醒
		// Both reminders are sent every time, with needRemind false when switched off; only
		// enabled ones carry a date or mileage.
		bao.needRemind = needBaoYangRemind;
		if (needBaoYangRemind) {
			String baoDate = baoYangDateText.getText().toString();
			if (TextUtils.isEmpty(baoDate)) {
				Toast.makeText(hostActivity, "请输入下次保养日期", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The row holds only a date, so a midnight time is appended; a picked date D is
				// sent as "D 00:00:00".
				bao.endTime = baoDate + " 00:00:00";
			}
			String recommendBaoyangMileage = recommendMileageEdit.getText().toString();
			if(TextUtils.isEmpty(recommendBaoyangMileage)){
				Toast.makeText(hostActivity, "请输入建议里程", Toast.LENGTH_SHORT).show();
				return;
			} else {
				bao.recommendBaoYangMileage = recommendBaoyangMileage;
			}
		}
		request.baoYangReminding = bao;
		Reminding visit = new Reminding(); // 回访提醒
		visit.needRemind = needVisitRemind;
		if (needVisitRemind) {
			String remindDate = visitDateText.getText().toString();
			if (TextUtils.isEmpty(remindDate)) {
				Toast.makeText(hostActivity, "请输入回访时期", Toast.LENGTH_SHORT).show();
				return;
			} else {
				visit.remindTime = remindDate + " 00:00:00";
			}
		}
		request.huiFangReminding = visit;
		UpdateCarDetectionTask task=new UpdateCarDetectionTask(hostActivity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean flag = false;
				String um = hostActivity.getString(R.string.null_data_alarm);
				if (result != null) {
					um = result.msg;
					if (result.success) {
						flag = true;
						Toast.makeText(hostActivity, "提交成功", Toast.LENGTH_SHORT).show();
						Intent intentResult = new Intent();
						// The caller learns whether push was checked at the moment of submission.
						intentResult.putExtra("isPush",pushCheckBox.isChecked());
						hostActivity.setResult(Activity.RESULT_OK, intentResult);
						hostActivity.finish();
					}
				}
				if (!flag) {
					Toast.makeText(hostActivity, um, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setUpdateCarDetectionAndBaoYangRequest(request);
		task.execute();
	}
	
	// 建议里程 = 当前里程 + 所选间隔里程
	private void fillMileage(State state) {
		// Maps option values "0" to "5" to intervals of 5000, 7000, 7500, 8000, 10000 and 15000;
		// any other value leaves the interval empty. With a current mileage, DecimalUtils.add2
		// combines the two and pattern #0 rounds any fraction to a whole number. Example: value
		// "2" on 32000 shows 39500 when add2 sums them. Without a current mileage, the interval
		// alone is shown.
		String mile = "";
		if ("0".equals(state.getValue())) {
			mile = "5000";
		} else if ("1".equals(state.getValue())) {
			mile = "7000";
		} else if ("2".equals(state.getValue())) {
			mile = "7500";
		} else if ("3".equals(state.getValue())) {
			mile = "8000";
		} else if ("4".equals(state.getValue())) {
			mile = "10000";
		} else if ("5".equals(state.getValue())) {
			mile = "15000";
		}
		// maintenanceReminding is set by init only when the payload carries a maintenance
		// reminder.
		String v=maintenanceReminding.mileage;
		if(!TextUtils.isEmpty(v)){
			v = DecimalUtils.add2(mile, v);
			if(!TextUtils.isEmpty(v)){
				DecimalFormat decimalFormat = new DecimalFormat("#0");
				v = decimalFormat.format(new Double(v));
				recommendMileageEdit.setText(v);
				if(!TextUtils.isEmpty(v)){
					// Puts the cursor after the last digit so further typing appends to the
					// number.
					recommendMileageEdit.setSelection(v.length());
				}
			}
		}else{
			recommendMileageEdit.setText(mile);
			if(!TextUtils.isEmpty(mile)){
				recommendMileageEdit.setSelection(mile.length());
			}
		}
	}

	private void showMileageDialog() {
		// Options come from DateUtils.mileageOptions. A null selection keeps the dialog open with
		// a prompt, while a real choice fills the recommended mileage and closes it.
		mileageDialog=new StateListDialog<State>(hostActivity, DateUtils.mileageOptions(), new StateListDialog.OnStateSelectListener<State>() {
			@Override
			public void onStateSelected(final State state) {
				if (state == null) {
					Toast.makeText(hostActivity, "请选择下次里程", Toast.LENGTH_SHORT).show();
				} else {
					fillMileage(state);
					mileageDialog.dismiss();
				}
			}
		});
		mileageDialog.setTitle("请选择下次里程");
		if (mileageDialog != null && !mileageDialog.isShowing()) {
			mileageDialog.show();
		}
	}

	// 提醒下次保养时间
	private void showBaoYangRemindDialog(){
		// Each option value is a month count that addMonths adds to DateUtils.currentMinute(). The
		// result replaces the maintenance date row that submit reads.
		ArrayList<State> options = ReminderOptions.maintenanceMonthOptions();
		baoYangRemindDialog = new StateListDialog<State>(hostActivity, options, new StateListDialog.OnStateSelectListener<State>() {
			@Override
			public void onStateSelected(final State state) {
				if (state != null) {
					String newDate = addMonths(DateUtils.currentMinute(),state.getValue());
					baoYangDateText.setText(newDate);
					baoYangRemindDialog.dismiss();
				} else {
					Toast.makeText(hostActivity, "请选择提醒时间", Toast.LENGTH_SHORT).show();
				}
			}
		});
		baoYangRemindDialog.setTitle("请选择提醒时间");
		if (baoYangRemindDialog != null && !baoYangRemindDialog.isShowing()) {
			baoYangRemindDialog.show();
		}
	}

	// 提醒回访时间
	private void showVisitRemindDialog(){
		// Option values go through addRemindDate from DateUtils.currentMinute(), and the result
		// becomes the visit date that submit reads.
		ArrayList<State> options = ReminderOptions.leaveDayOptions();
		visitRemindDialog = new StateListDialog<State>(hostActivity, options, new StateListDialog.OnStateSelectListener<State>() {
			@Override
			public void onStateSelected(final State state) {
				if (state != null) {
					String newDate = addRemindDate(DateUtils.currentMinute(), state.getValue());
					visitDateText.setText(newDate);
					visitRemindDialog.dismiss();
				} else {
					Toast.makeText(hostActivity, "请选择提醒时间", Toast.LENGTH_SHORT).show();
				}
			}
		});
		visitRemindDialog.setTitle("请选择提醒时间");
		if (visitRemindDialog != null && !visitRemindDialog.isShowing()) {
			visitRemindDialog.show();
		}
	}

	/**
	 * Touches pushCheckBox, so it must run after initView. A null or empty set unchecks push and
	 * any message checks it, overriding the reverse-settlement default set in init.
	 */
	public void setCheckedMessages(HashSet<WXPushPreviewResult.Message> checkedMessages) {
		this.checkedMessages = checkedMessages;
		if(checkedMessages!=null && checkedMessages.size()>0){
			pushCheckBox.setChecked(true);
		}else{
			pushCheckBox.setChecked(false);
		}
	}
}
