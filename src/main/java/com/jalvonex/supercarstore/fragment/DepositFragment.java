/*
 * Collects a deposit payment against the bill passed in the hosting activity's intent. initData
 * reads the bill, then starts two independent background loads: the client's details, which fill
 * the header, and the reception settings, which decide whether a receipt is printed. The pay type
 * and printer are supplied from outside through setPayType and setPrinter. submitDeposit validates
 * the form, builds the request from the inputs and the shared billDetail and payTypeInfo fields,
 * and sends it. On success it may print a receipt, posts refresh events and closes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;

import app.task2.DepositAddTask;
import app.task2.QueryClientDetailTask;
import app.task2.SettingDetailTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;
import app.util3.NetworkUtils;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ClientDetailAct2;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.DepositAddRequest;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.QueryClientDetailRequest;
import com.jalvonex.supercarstore.model.ReceptionSettingModel;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.DepositPrinter;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.Date;

@SuppressLint("ValidFragment")
public class DepositFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = DepositFragment.class.getSimpleName();

	private Activity activity;
	private LinearLayout headerLayout;
	private LinearLayout loadingLayout;
	private ScrollView scrollView;
	private TextView nameText;
	private TextView phoneText;
	private ImageView genderIcon;
	private ImageView levelIcon;
	private ImageView wechatIcon;
	private TextView titleText;
	private EditText priceInput;
	private EditText usageInput;
	private LinearLayout dateLayout;
	private TextView dateText;
	private LinearLayout validDateLayout;
	private TextView validDateText;
	private LinearLayout payTypeLayout;
	private TextView payTypeText;
	private EditText remarkInput;

	/**
	 * Read from the intent extra "BillDetailResult" in initData. It supplies clientId and billId
	 * for the request and is handed to the deposit printer.
	 */
	BillDetailResult billDetail;
	/**
	 * Null until setPayType is called, and validateInput refuses to submit while it is null.
	 */
	private PayTypeInfo payTypeInfo;

	/**
	 * Told the loaded Client, or null when there is no client id or the query fails. Each call is
	 * skipped while this is null.
	 */
	private ClientDetailAct2.ClientLoadListener clientListener;
	/**
	 * Stays false unless the settings query succeeds with isNeedPrintDeposit set, so a deposit
	 * that completes before that query returns is not printed.
	 */
	private boolean needPrintDeposit = false;

	/**
	 * Injected through setPrinter and passed unchanged to DepositPrinter.
	 */
	private AidlPrinter printer = null;

	@Override
	protected int getContentView() {
		return R.layout.fragment_deposit;
	}

	@Override
	protected void initView(View view) {
		// Cached for the tasks, toasts, navigation and finish calls below.
		activity = getActivity();

		// Order matters: listeners need the views found first, and initData writes to those views
		// and starts tasks whose callbacks use them.
		findViews(view);
		setListener();
		initData();
	}

	private void findViews(View view) {
		headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		nameText = (TextView) view.findViewById(R.id.name_text);
		genderIcon = (ImageView) view.findViewById(R.id.gender_icon);
		phoneText = (TextView) view.findViewById(R.id.phone_text);
		levelIcon = (ImageView) view.findViewById(R.id.level_icon);
		wechatIcon = (ImageView) view.findViewById(R.id.wechat_icon);
		titleText = (TextView) view.findViewById(R.id.title_text);
		priceInput = (EditText) view.findViewById(R.id.price_input);
		usageInput = (EditText) view.findViewById(R.id.usage_input);
		dateLayout = (LinearLayout) view.findViewById(R.id.date_layout);
		dateText = (TextView) view.findViewById(R.id.date_text);
		validDateLayout = (LinearLayout) view.findViewById(R.id.valid_date_layout);
		validDateText = (TextView) view.findViewById(R.id.valid_date_text);
		payTypeLayout = (LinearLayout) view.findViewById(R.id.pay_type_layout);
		payTypeText = (TextView) view.findViewById(R.id.pay_type_text);
		remarkInput = (EditText) view.findViewById(R.id.remark_input);
	}

	private void setListener() {
		phoneText.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		validDateLayout.setOnClickListener(this);
		payTypeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pay_type_layout:
				// Only opens the selection screen; this fragment learns the choice when setPayType
				// is later called.
				ActivityNavigator.openCommonSelectPayType(activity, payTypeInfo,"5");
				break;
			case R.id.date_layout:
				// Both date rows share one picker routine and differ only in which TextView
				// receives the result.
				showDatePicker(dateText);
				break;
			case R.id.valid_date_layout:
				showDatePicker(validDateText);
				break;
			case R.id.phone_text:
				// Used until bindClient installs its own listener on phoneText, which also passes
				// the client name.
				NetworkUtils.dialPhone(activity, "", phoneText.getText().toString());
				break;
		}
	}

	public void initData() {
		// 默认聚焦到收款金额的输入框
		priceInput.requestFocus();

		// May be null if the extra is absent; loadClientDetail tolerates that, but
		// buildDepositRequest does not.
		billDetail = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
		// Defaults the document date to today, in the same slash format the picker writes and
		// validateInput checks.
		String nowDate = DateUtils.formatSlashDate(new Date());
		dateText.setText(nowDate);

		usageInput.setText("工单预收");

		// The two loads run without waiting on each other and both toggle the same loadingLayout,
		// so whichever finishes first hides it.
		loadClientDetail();

		loadReceptionSetting();
	}

	private void loadReceptionSetting() {
		SettingDetailTask task = new SettingDetailTask(activity, new TaskListener<ResponseResult<SettingDetailResult>>() {

			@Override
			public void onPreExecute() {
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressUpdate(String... value) {

			}

			@Override
			public void onPostExecute(ResponseResult<SettingDetailResult> result) {
				// A null or failed result leaves needPrintDeposit false and shows no message.
				loadingLayout.setVisibility(View.GONE);

				activity.getString(R.string.warn_network_exception);

				if (result != null && result.success) {
					if (result.resultObject != null) {
						ReceptionSettingModel settings = result.resultObject.receptionSettingModel;
						if (settings != null) {
							needPrintDeposit = settings.isNeedPrintDeposit;
						}
					}
				}
			}

		});

		task.execute();
	}

	/**
	 * Called only after validateInput passes. It requires billDetail and its client to be
	 * non-null. Empty optional fields stay unset on the request instead of being sent as empty
	 * strings.
	 */
	private DepositAddRequest buildDepositRequest() {
		DepositAddRequest request = new DepositAddRequest();

		String priceString = priceInput.getText().toString();
		String usageString = usageInput.getText().toString();
		String depositDateString = dateText.getText().toString();
		String validDateString = validDateText.getText().toString();
		String remarkString = remarkInput.getText().toString();

		request.clientId = billDetail.client.clientId;

		if (!TextUtils.isEmpty(priceString)) {
			request.price = priceString;
		}

		if (!TextUtils.isEmpty(usageString)) {
			request.usage = usageString;
		}

		if (!TextUtils.isEmpty(depositDateString)) {
			// Converts the slash date to dash form and appends the current time of day after a
			// space, so the document is stamped with the moment of submission on the chosen day.
			request.depositDate = depositDateString.replace("/", "-") + " " + DateUtils.formatTime(new Date());
		}

		if (!TextUtils.isEmpty(validDateString)) {
			// The validity date becomes the last second of the chosen day, so the deposit stays
			// valid through that whole day.
			request.validTime = validDateString.replace("/", "-") + " 23:59:59";
		}

		if (payTypeInfo != null) {
			if (payTypeInfo.payTypeOption != null) {
				// A predefined option sends its own value. A custom pay type without an option
				// sends the fixed code "53" together with its customPayTypeId.
				request.payType = payTypeInfo.payTypeOption.getValue();
			}else{
				request.payType = "53";
				request.customPayTypeId=payTypeInfo.customPayTypeId;
			}
		}

		// Always set, even when empty, unlike the fields above.
		request.remark = remarkString;
		request.billId = billDetail.billId;
		return request;
	}

	public void submitDeposit() {
		// Nothing is sent when validation fails; validateInput has already shown the reason.
		if (validateInput()) {

			DepositAddTask task = new DepositAddTask(activity, new TaskListener<ResponseResult<DepositDetail>>() {

				@Override
				public void onPreExecute() {
					loadingLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onProgressUpdate(String... value) {

				}

				@Override
				public void onPostExecute(ResponseResult<DepositDetail> result) {
					loadingLayout.setVisibility(View.GONE);

					// This fallback is shown only when the result is null. Otherwise the server's
					// msg is shown on failure.
					String errorMsg = "收定金失败";
					boolean isSuccess = false;

					if (result != null) {
						errorMsg = result.msg;

						if (result.success) {
							isSuccess = true;

							DepositDetail deposit = result.resultObject;

							// 按接待设置打印定金单
							if (needPrintDeposit) {
								DepositPrinter.printDepositReceipt(activity, printer, deposit, billDetail);
							}

							Toast.makeText(activity, "收定金成功", Toast.LENGTH_SHORT).show();

							notifyRefresh();

							activity.finish();
						}
					}

					if (!isSuccess) {
						Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}

			});

			// The request is built and attached after the listener is created but before execute,
			// so the task sends the form contents at the moment of the click.
			DepositAddRequest request = buildDepositRequest();
			task.setRequest(request);
			task.execute();
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its toast and returns false. The
	 * amount, usage and document date are required, while the validity date is optional. Both
	 * dates are checked against today.
	 */
	private Boolean validateInput() {

		if (TextUtils.isEmpty(priceInput.getText().toString())) {
			Toast.makeText(activity, "收款金额不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(usageInput.getText().toString())) {
			Toast.makeText(activity, "定金用途不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(dateText.getText().toString())) {
			Toast.makeText(activity, "单据日期不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!TextUtils.isEmpty(dateText.getText().toString())) {
			// Rejects a document date later than today.
			if (!DateUtils.isTodayOrBefore(dateText.getText().toString())) {
				Toast.makeText(activity, "录入的单据日期不能大于当天", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (!TextUtils.isEmpty(validDateText.getText().toString())) {
			// Rejects a validity date earlier than today.
			if (!DateUtils.isTodayOrFuture(validDateText.getText().toString())) {
				Toast.makeText(activity, "录入的有效期不能小于当天", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (payTypeInfo == null) {
			Toast.makeText(activity, "支付方式不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Posts two EventBus messages, identified only by their action strings, so subscribers can
	 * reload reception data. It then finishes the hosting activity.
	 */
	public void notifyRefresh() {
		EventMessage eventMsg = new EventMessage();
		eventMsg.setAction("refresh_reception_record_condition_data");
		EventBus.getDefault().post(eventMsg);

		EventMessage eventMsg2 = new EventMessage();
		eventMsg2.setAction("reception_record_detail_goods_service_list_action");
		EventBus.getDefault().post(eventMsg2);

		activity.finish();
	}

	public void setPrinter(AidlPrinter printer) {
		this.printer = printer;
	}

	/**
	 * payTypeInfo must be non-null because it is dereferenced at once. The label comes from the
	 * option's description if there is one, otherwise from the custom pay type's name.
	 */
	public void setPayType(PayTypeInfo payTypeInfo) {
		this.payTypeInfo = payTypeInfo;

		if (payTypeInfo.payTypeOption != null) {
			payTypeText.setText(payTypeInfo.payTypeOption.getDesc());
		}else{
			payTypeText.setText(payTypeInfo.name);
		}
	}
	
	/**
	 * A null client leaves the header untouched.
	 */
	private void bindClient(final Client client) {
		if (client == null) {
			return;
		}

		if (client.clientLevelOption != null && !TextUtils.isEmpty(client.clientLevelOption.value)) {
			levelIcon.setVisibility(View.VISIBLE);

			// Level values "0", "1" and "2" map to tag_level_1 through tag_level_3. Any other
			// value, a missing option or an empty value hides the icon.
			if ("0".equals(client.clientLevelOption.value)) {
				levelIcon.setImageResource(R.drawable.tag_level_1);
			} else if("1".equals(client.clientLevelOption.value)) {
				levelIcon.setImageResource(R.drawable.tag_level_2);
			} else if("2".equals(client.clientLevelOption.value)){
				levelIcon.setImageResource(R.drawable.tag_level_3);
			} else {
				levelIcon.setVisibility(View.GONE);
			}
		} else {
			levelIcon.setVisibility(View.GONE);
		}

		nameText.setText(client.clientName);
		phoneText.setText(client.clientPhone);

		// Always shows one of two WeChat icons, chosen by whether the client has a bound WeChat
		// open id.
		if (client.isBindWechatOpenId) {
			wechatIcon.setImageResource(R.drawable.icon_wechat_2);
		} else {
			wechatIcon.setImageResource(R.drawable.icon_wechat_1);
		}

		if (client.genderOption != null) {
			// Gender "1" shows the male icon and "0" the female icon. Anything else, or no option,
			// hides the icon.
			if ("1".equals(client.genderOption.getValue())) {
				genderIcon.setVisibility(View.VISIBLE);
				genderIcon.setImageResource(R.drawable.icon_male);
			} else if ("0".equals(client.genderOption.getValue())) {
				genderIcon.setVisibility(View.VISIBLE);
				genderIcon.setImageResource(R.drawable.icon_female);
			} else {
				genderIcon.setVisibility(View.GONE);
			}
		} else {
			genderIcon.setVisibility(View.GONE);
		}

		// Replaces the fragment-wide listener from setListener so that dialing also passes the
		// client's name.
		phoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkUtils.dialPhone(activity, client.clientName, client.clientPhone);
			}
		});
	}

	private  void loadClientDetail(){
		String clientId = "";
		// An absent bill or client yields an empty id, which skips the query entirely.
		if (billDetail != null && billDetail.client != null) {
			clientId = billDetail.client.clientId;
		}

		if (!TextUtils.isEmpty(clientId)) {
			QueryClientDetailRequest queryClientDetailRequest = new QueryClientDetailRequest();
			queryClientDetailRequest.clientId = clientId;

			QueryClientDetailTask queryClientDetailTask = new QueryClientDetailTask(activity, new TaskListener<ResponseResult<Client>>() {

				@Override
				public void onPreExecute() {
					loadingLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onProgressUpdate(String... value) {

				}

				@Override
				public void onPostExecute(ResponseResult<Client> result) {
					loadingLayout.setVisibility(View.GONE);

					String errorMsg = activity.getString(R.string.warn_network_exception);
					boolean isSuccess = false;

					if (result != null) {
						errorMsg = result.msg;

						if (result.success) {
							isSuccess = true;

							// The form is revealed only after a successful client load.
							scrollView.setVisibility(View.VISIBLE);

							if (clientListener != null) {
								clientListener.onClientLoaded(result.resultObject);
							}

							bindClient(result.resultObject);
						}
					}

					if (!isSuccess) {
						if (clientListener != null) {
							// The listener is told null on failure, the same as when there is no
							// client id.
							clientListener.onClientLoaded(null);
						}

						Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});

			queryClientDetailTask.setRequest(queryClientDetailRequest);
			queryClientDetailTask.execute();
		} else {
			if (clientListener != null) {
				clientListener.onClientLoaded(null);
			}

			// Only this load's spinner state is affected. The settings task may still show
			// loadingLayout afterwards.
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a cancellable picker that starts on today. The picked string is parsed with
	 * parseDateMinute and written back in slash form into the given TextView, so both date fields
	 * keep one format.
	 */
	private void showDatePicker(final TextView target) {
		String defaultDate = DateUtils.todayDash();
		final DatePickerDialog datePicker = new DatePickerDialog(activity, defaultDate);
		datePicker.setCyclic(true);
		datePicker.setCancelable(true);

		datePicker.setOnPickListener(new PickerListener() {

			@Override
			public void onPicked(String date) {
				Date selectedDate = DateUtils.parseDateMinute(date);

				target.setText(DateUtils.formatSlashDate(selectedDate));

				datePicker.dismiss();
			}

			@Override
			public void onCancel() {
				datePicker.dismiss();
			}
		});

		datePicker.show();
	}

}
