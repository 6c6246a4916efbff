/*
 * Collects one piece of profile data or a membership card number in a single text field, with the
 * kind of value chosen by the "modifyType" intent extra. initView looks up the field and attaches
 * a watcher, then init sets the hint and input type and prefills the "initContent" extra. On
 * submit the matching validator runs. A profile value is then sent to the server through
 * EditUserBasicInfoTask, while a card number goes straight back to the calling activity as the
 * "cardNumber" extra.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.EditUserBasicInfoTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

@SuppressLint("UseSparseArrays")
public class CardInputFragment extends BaseProgressFragment {
	private static final String TAG = CardInputFragment.class.getSimpleName();
	private Activity activity;
	/**
	 * Selects the edited value: 0 is real name, 1 nickname, 2 QQ and 4 phone; any other value,
	 * such as 3, falls through to the card number branch in submit.
	 */
	private int modifyType=0;
	private EditText inputField;
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private String initialContent;//传递过来的初始值
	/**
	 * Reached only for modify types other than 0, 1, 2 and 4.
	 */
	private boolean validateCardNumber() {
		// The text is trimmed, so whitespace alone is rejected.
		if (TextUtils.isEmpty(inputField.getText().toString().trim())) {
			Toast.makeText(activity, "请输入会员卡号", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
	private boolean validatePhone() {
		String phone=inputField.getText().toString().trim();
		if (!TextFormatUtils.isPhoneNumber(phone)) {
			Toast.makeText(activity, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Replaces the field text with the number minus its country code, so submit, which
			// reads the field after validating, sends the shortened form.
			inputField.setText(TextFormatUtils.removeCountryCode(phone));
			return true;
		}
	}
	private boolean validateNickName() {
		String nickname=inputField.getText().toString().trim();
		// Any text is accepted, empty included.
		return true;
	}
	private boolean validateQq() {
		String qq=inputField.getText().toString().trim();
		// Only the length is checked: up to 12 characters pass, and an empty value passes too.
		if(qq.length()>12){
			Toast.makeText(activity, "请输入正确的QQ号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * validate realname
	 * 
	 * @return true if realname is valid, false otherwise.
	 */
	private boolean validateRealName() {
		String name=inputField.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(activity, "请输入姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	private void init(){
		modifyType=activity.getIntent().getIntExtra("modifyType",0);
		initialContent=activity.getIntent().getStringExtra("initContent");
		// Other types, including the card number case, keep the hint and input type from the
		// layout.
		if(modifyType==0){
			//name
			inputField.setHint("请输入姓名");
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			inputField.setSingleLine();
			inputField.setLines(1);
		}else if(modifyType==1){
			//nickname
			inputField.setHint("请输入昵称");
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			inputField.setSingleLine();
			inputField.setLines(1);
		}else if(modifyType==2){
			//qq
			inputField.setHint("请输入QQ号码");
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputField.setSingleLine();
			inputField.setLines(1);
		}else if(modifyType==4){
			//phone
			inputField.setHint("请输入电话号码");
			inputField.setInputType(InputType.TYPE_CLASS_PHONE);
			inputField.setSingleLine();
			inputField.setLines(1);
		}
		// The cursor is placed after the prefilled text so typing appends to it.
		if(!TextUtils.isEmpty(initialContent)){
			inputField.setText(initialContent);
			inputField.setSelection(initialContent.length());
		}
	}
	private void submitUserInfo(UserInfo userInfo){
		EditUserBasicInfoTask task = new EditUserBasicInfoTask(activity,
				new TaskListener<ResponseResult<UserInfo>>() {
					@Override
					public void onProgressUpdate(String... values) {

					}
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}
					@Override
					public void onPostExecute(ResponseResult<UserInfo> result) {
						dismissProgressDialog();
						boolean success = false;
						// Default message for when the task yields no result; a non-null result
						// replaces it with its msg even when the call failed.
						String failReason = activity.getString(R.string.operation_fail);
						if (result != null) {
							failReason = result.msg;
							if (result.success) {
								success = true;
								SoftKeyboardUtils.hideKeyboard(inputField,activity);
								// On success the submitted text goes back to the caller as
								// "modifyContent", a USER_INFO_CHANGED broadcast is sent, and the
								// activity closes.
								Intent intent=new Intent();
								intent.putExtra("modifyContent",inputField.getText().toString());
								Intent newIntent = new Intent(Actions.USER_INFO_CHANGED);
								activity.sendBroadcast(newIntent);
								activity.setResult(Activity.RESULT_OK, intent);
								activity.finish();
							}
						}
						if (!success) {
							Toast.makeText(activity, failReason, Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.setUserInfo(userInfo);
		task.execute();
	}
	@Override
	protected int getContentView() {
		return R.layout.fragment_car_input;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		// init must run after findViews because it configures inputField.
		init();
	}

	private void findViews(View view) {
		inputField = (EditText) view.findViewById(R.id.et_input);
	}

	private void setListener() {
		inputField.addTextChangedListener(textWatcher);
	}


	/**
	 * 提交用户信息
	 */
	public void submit() {
		if (modifyType ==0) {
			//提交姓名
			if (validateRealName()) {
				UserInfo userInfo=new UserInfo();
				userInfo.realName=inputField.getText().toString();
				submitUserInfo(userInfo);
			}
		}else if (modifyType ==1) {
			//提交昵称
			if (validateNickName()) {
				UserInfo userInfo=new UserInfo();
				userInfo.nickName=inputField.getText().toString();
				submitUserInfo(userInfo);
			}
		}else if (modifyType ==2) {
			//提交qq号码
			if (validateQq()) {
				UserInfo userInfo=new UserInfo();
				userInfo.qq=inputField.getText().toString();
				submitUserInfo(userInfo);
			}
		}else if (modifyType ==4) {
			//提交手机号码
			if (validatePhone()) {
				UserInfo userInfo=new UserInfo();
				userInfo.phone=inputField.getText().toString();
				submitUserInfo(userInfo);
			}
		}else{
			//提交会员卡
			if (validateCardNumber()) {
				// The card number is returned untrimmed and without any server call.
				String cardNumber = inputField.getText().toString();
				Intent intent=new Intent();
				intent.putExtra("cardNumber", cardNumber);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		}
	}
}
