/*
 * Runs a two-step flow for adding an employee by phone number, driven by the `step` field and the
 * next button. At step 0 the trimmed phone is validated locally and sent to the server to check
 * registration. The result in `checkResult` decides the outcome: a joined hint with a disabled
 * button, a jump to the edit-employee screen, or a move to step 1 that shows the password section.
 * At step 1 the phone and password are sent as a join request, and success opens the edit screen
 * and closes the host activity. The action link opens the edit screen with the last checked
 * account id, gated by an ACL entry.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CheckPhoneRegisterRequest;
import com.jalvonex.supercarstore.model.CheckPhoneRegisterResult;
import com.jalvonex.supercarstore.model.JoinCompanyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;

import permission.UserSession;
import app.task2.CheckPhoneRegisterTask;
import app.task2.JoinCompanyTask;

public class PhoneRegisterFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = PhoneRegisterFragment.class.getSimpleName();

	private Activity activity;

	private TextView tvStepOne, tvStepTwo, tvStepThree, tvStepFour;
	private LinearLayout  layoutStepOne, layoutStepTwo, layoutJoined;
	private EditText etPhone, etPassword;
	private TextView tvAction, tvJoinedHint, tvRegisterTip, tvNextTip;
	private View dividerView;
	private Button btnNext;

	// 手机号校验结果
	private CheckPhoneRegisterResult checkResult;

	/**
	 *  0:校验手机号
	 *  1:加入
	 */
	private int step = 0;

	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.add_chain_employee_frag;
	}

	@Override
	protected void initView(View view) {
		// The activity is cached here because the task callbacks reach it through getHostActivity,
		// so initView must run before any button can trigger a request.
		activity = getActivity();
		// 初始化控件
		findViews(view);
		// 设置监听器
		setListener();
		// 初始化数据
		init();
	}

	private void findViews(View view) {
		tvStepOne = view.findViewById(R.id.tv_step_one);
		tvStepThree = view.findViewById(R.id.tv_step_three);
		tvStepTwo = view.findViewById(R.id.tv_step_two);
		tvStepFour = view.findViewById(R.id.tv_step_four);
		layoutJoined = view.findViewById(R.id.layout_joined);
		tvJoinedHint = view.findViewById(R.id.tv_joined_hint);
		tvNextTip = view.findViewById(R.id.tv_next_tip);
		tvRegisterTip = view.findViewById(R.id.tv_register_tip);
		dividerView = view.findViewById(R.id.divider);
		tvAction = view.findViewById(R.id.tv_action);
		etPhone = view.findViewById(R.id.et_phone);
		etPassword = view.findViewById(R.id.et_password);
		layoutStepOne = view.findViewById(R.id.layout_step_one);
		layoutStepTwo = view.findViewById(R.id.layout_step_two);
		btnNext = view.findViewById(R.id.btn_next);
	}

	private void setListener() {
		tvAction.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	private void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// The same button sends different requests depending on `step`; only a non-existing
			// account in the check response advances it from 0 to 1, and nothing moves it back.
			if (step == 0) {
				submitPhoneCheck();
			} else if (step == 1) {
				submitJoinCompany();
			}
			break;

		case R.id.tv_action:
			// The ACL set from UserSession must contain "13"; otherwise a toast is shown and no
			// navigation happens.
			if (!UserSession.getAclSet().contains("13")) {
				ToastUtils.showSampleToast(activity, "权限不足");
				return;
			}
			// 当前编辑的手机号
			String editPhoneNumber = etPhone.getText().toString();
			// Before any successful check, or when the check returned no result object, the edit
			// screen is opened with an empty id; afterwards it gets the checked account's
			// accountUserId, which may itself be empty.
			String id = "";
			if(checkResult != null){
				id = checkResult.accountUserId;
			}
			// The phone passed here is the raw field text without trimming, unlike the request
			// paths, and the host activity is finished right after navigating.
			ActivityNavigator.openEditChainEmployee(activity, id, true, editPhoneNumber, "0");
			activity.finish();
			break;
		}
	}

	/**
	 * 提交手机号检查信息
	 */
	private void submitPhoneCheck() {
		CheckPhoneRegisterRequest req = new CheckPhoneRegisterRequest();
		// Surrounding spaces are trimmed before validation and before sending; submitJoinCompany
		// trims the field the same way.
		final String phone = etPhone.getText().toString().trim();
		// Emptiness is tested after trimming, so a field holding only spaces is rejected with the
		// empty-number toast rather than the format toast.
		if(TextUtils.isEmpty(phone)){
			ToastUtils.showSampleToast(activity, "手机号不能为空");
			return;
        }
		if(!isValidPhone(phone)) {
			ToastUtils.showSampleToast(activity, "请输入正确的手机号码");
			return;
		}
		req.phone = phone;
		CheckPhoneRegisterTask task = new CheckPhoneRegisterTask(activity, new TaskListener<ResponseResult<CheckPhoneRegisterResult>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<CheckPhoneRegisterResult> result) {
				dismissProgressDialog();
				boolean success = false;
				// The generic failure text covers a null result; for a non-null result it is
				// replaced by the server's msg, which is shown only when success is false.
				String errMsg = getHostActivity().getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				if (result != null) {
					errMsg = result.msg;
					success = result.success;
					if (result.success) {
						// A successful response with a null resultObject changes nothing and shows
						// no toast, leaving the screen at step 0.
						if (result.resultObject != null) {
							checkResult = result.resultObject;
							// An existing account with a non-empty accountUserId is treated as
							// already joined. Any other existing account opens the edit screen
							// directly without finishing this activity or changing `step`.
							if (checkResult.exist) {
								// 账号已存在
								if (!TextUtils.isEmpty(checkResult.accountUserId)) {
									// 已加入
									layoutJoined.setVisibility(View.VISIBLE);
									tvJoinedHint.setText("手机号" + phone + "已加入, 如需修改请点击");
									btnNext.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.grey_btn_selector);
									// Disabling the button stops further checks from this screen;
									// the phone can then only be changed through the action link
									// shown in the joined layout.
									btnNext.setEnabled(false);
								} else {
									ActivityNavigator.openEditChainEmployee(getHostActivity(), "", false, phone, "0");
								}
							} else {
								// 账号不存在
								step = 1;
								// The step indicators are recoloured so the second one looks
								// active, the first section is hidden and the password section
								// plus the tips are shown.
								tvStepTwo.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.circle_blue_solid_bg);
								tvStepTwo.setTextColor(getHostActivity().getResources().getColor(com.jalvonex.supercarstore.R.color.color_ffffff));
								tvStepOne.setTextColor(getHostActivity().getResources().getColor(com.jalvonex.supercarstore.R.color.color_888C90));
								tvStepFour.setTextColor(getHostActivity().getResources().getColor(com.jalvonex.supercarstore.R.color.color_32393f));
								tvStepOne.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.circle_grey_solid_bg);
								tvStepThree.setTextColor(getHostActivity().getResources().getColor(com.jalvonex.supercarstore.R.color.color_888C90));
								layoutStepOne.setVisibility(View.GONE);
								layoutStepTwo.setVisibility(View.VISIBLE);
								tvRegisterTip.setVisibility(View.VISIBLE);
								dividerView.setVisibility(View.GONE);
								tvNextTip.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				// Every failed or null response ends here with a single short toast, after the
				// progress dialog has already been dismissed.
				if (!success) {
					Toast.makeText(getHostActivity(), errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(req);
		task.execute();
	}

	/**
	 * 加入公司
	 */
	private void submitJoinCompany() {
		JoinCompanyRequest req = new JoinCompanyRequest();
		// The phone is read and validated again because this request takes its value from the
		// field, not from the earlier check.
		final String phone = etPhone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!isValidPhone(phone)) {
			ToastUtils.showSampleToast(activity, "请输入正确的手机号码");
			return;
		}
		req.phone = phone;
		// The password is not trimmed, so surrounding spaces are sent as typed; only a completely
		// empty password is rejected.
		String password = etPassword.getText().toString();
		if (!TextUtils.isEmpty(password)) {
			req.password = password;
		} else {
			Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		JoinCompanyTask task = new JoinCompanyTask(activity, new TaskListener<ResponseResult<Void>>() {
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
				String errMsg = getHostActivity().getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				if (result != null) {
					errMsg = result.msg;
					success = result.success;
					if (result.success) {
						// After a successful join, the edit screen gets an empty id and the false
						// flag, and the host activity is finished, so the user cannot come back to
						// this form.
						ActivityNavigator.openEditChainEmployee(getHostActivity(), "", false, phone, "0");

						getHostActivity().finish();
					}
				}
				if (!success) {
					Toast.makeText(getHostActivity(), errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(req);
		task.execute();
	}


	/**
	 * 校验手机号
	 */
	private boolean isValidPhone(String phone){
		// The rule requires exactly 11 characters, a leading "1" and a second digit above 2. For
		// example, "13812345678" passes because its second digit is 3, while "12812345678" fails
		// because 2 is not greater than 2.
		int length = phone.length();
		if(length != 11){
			// 长度不对
			return false;
		}
		boolean isStartWithOne = phone.startsWith("1");
		// 第2位的数字应从3-9
		int secondNumber = Character.digit(phone.charAt(1), 10);
		// Character.digit returns -1 for a non-digit, so a second character such as a letter also
		// makes the result false.
		return secondNumber > 2 ? isStartWithOne : false;
	}

	private Activity getHostActivity() {
		return activity;
	}
}
