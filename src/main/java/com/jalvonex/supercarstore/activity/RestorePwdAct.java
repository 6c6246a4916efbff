/*
 * Lets the user set a new password for the phone number passed in the launching intent's "phone"
 * extra. onCreate finds the views, wires the listeners and configures both password fields. A text
 * watcher on the confirmation field switches the OK button between clickable and not, depending on
 * whether both fields hold non-blank text. Tapping OK runs checkInput, then sends a
 * ModifyPwdRequest through ResetPasswordTask. On success it shows a toast and finishes; otherwise
 * it toasts the server message, or json_error when no result came back.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ModifyPwdRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import app.task2.ResetPasswordTask;

public class RestorePwdAct extends TitleActivity implements View.OnClickListener {
	private Activity activity;
	private ClearEditTextForSearch et_newPwd;
	private ClearEditTextForSearch et_confirmPwd;
	private Button btn_ok;
	private LinearLayout mLlErrorInfo;
	private View vwNewPwdLine;
	private View vwConfirmPwdLine;

	/**
	 * Read from the intent in setupViews and sent unchanged in the request; it is null when the
	 * extra is absent.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners can reach the context and its resources.
		activity = this;
		// findViews must run first, because bindListeners and setupViews dereference the fields it
		// assigns.
		findViews();
		bindListeners();
		setupViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.m_restorepwd_act;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			reSetPwd();
			break;
		}
	}

	private void findViews() {
		et_newPwd = (ClearEditTextForSearch) findViewById(R.id.et_newpwd);
		et_confirmPwd = (ClearEditTextForSearch) findViewById(R.id.et_confirmpwd);
		vwNewPwdLine = findViewById(R.id.vw_newpwd_line);
		vwConfirmPwdLine = findViewById(R.id.vw_confirmpwd_line);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		mLlErrorInfo = (LinearLayout) findViewById(R.id.ll_errorinfo);
	}

	private void bindListeners() {
		btn_ok.setOnClickListener(this);
		et_newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vwNewPwdLine.setBackgroundColor(activity.getResources()
							.getColor(R.color.m_blue));
				} else {
					vwNewPwdLine.setBackgroundColor(activity.getResources()
							.getColor(R.color.line_gray));
				}
			}
		});
		et_confirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vwConfirmPwdLine.setBackgroundColor(activity.getResources()
							.getColor(R.color.m_blue));
				} else {
					vwConfirmPwdLine.setBackgroundColor(activity.getResources()
							.getColor(R.color.line_gray));
				}
			}
		});
		// Only the confirmation field carries the watcher, so the button state is re-evaluated
		// only when that field's text changes.
		et_confirmPwd.getEditText().addTextChangedListener(textWatcher);
	}

	private void setupViews() {
		setTitle("修改密码");
		phone = activity.getIntent().getStringExtra("phone");
		// The button starts unclickable until the watcher sees both fields filled.
		btn_ok.setClickable(false);
		et_newPwd.setEditTextSize(14);
		et_newPwd.hideSearchIcon();
		et_newPwd.setBackgroundResource(android.R.color.transparent);
		et_newPwd.getEditText().setBackgroundColor(
				activity.getResources().getColor(cn.udesk.R.color.transparent));
		et_newPwd.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_TEXT
				| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_newPwd.getEditText().setHint("输入新密码");
		// Input here is capped at 16 characters. The confirmation field has no filter, so
		// checkInput's 6 to 16 range is what bounds it.
		et_newPwd.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(16) });
		et_confirmPwd.setEditTextSize(14);
		et_confirmPwd.hideSearchIcon();
		et_confirmPwd.getEditText().setBackgroundColor(
				activity.getResources().getColor(cn.udesk.R.color.transparent));
		et_confirmPwd.setBackgroundResource(android.R.color.transparent);
		et_confirmPwd.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_TEXT
				| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_confirmPwd.getEditText().setHint("再次输入新密码");
	}

	private void reSetPwd(){
		if(!checkInput()){
			return;
		}
		ModifyPwdRequest request = new ModifyPwdRequest();
		// The trimmed text is sent, matching the values checkInput compared.
		request.newPwd = et_newPwd.getInputText().toString().trim();
		request.phone = phone;
		ResetPasswordTask task = new ResetPasswordTask(activity, new TaskListener<ResponseResult<Void>>() {

			@Override
			public void onPreExecute() {
				showLoading();
			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				hideLoading();
				String msg = activity.getString(R.string.json_error);
				boolean success = false;
				// A null result keeps msg at json_error and success at false, so the branch below
				// shows that generic error.
				if (result != null) {
					msg = result.msg;
					success = result.success;
					if (success) {
						Toast.makeText(activity, "修改密码成功", Toast.LENGTH_SHORT).show();
						// The activity finishes only on success; on failure it stays open so the
						// user can try again.
						activity.finish();
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Checks run in a fixed order, each stopping at the first failure: an empty first field, an
	 * empty confirmation, a mismatch, then length. Both values are trimmed first, so "  abc" and
	 * "abc" count as equal. Example: "abc" typed in both passes the equality check but fails
	 * length because 3 < 6.
	 */
	private boolean checkInput() {
		String oldPwd = et_newPwd.getInputText().toString().trim();
		String confirmPwd = et_confirmPwd.getInputText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(activity, R.string.input_new_pwd, Toast.LENGTH_SHORT)
			.show();
			return false;
		}
		if (TextUtils.isEmpty(confirmPwd)) {
			Toast.makeText(activity, R.string.input_confirm_pwd,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!confirmPwd.equals(oldPwd)) {
			mLlErrorInfo.setVisibility(View.VISIBLE);
			// A Handler created on the UI thread posts to the main looper, so the error panel
			// hides itself 2000 ms later. Each failed attempt posts another hide.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mLlErrorInfo.setVisibility(View.GONE);
				}
			}, 2000);
			return false;
		}
		if (confirmPwd.length() < 6 || confirmPwd.length() > 16) {
			Toast.makeText(activity, "请输入6~16位的密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Uses the same trimmed reads as checkInput but shows no toasts, so it can run on every
	 * keystroke. Whitespace-only text counts as empty.
	 */
	private boolean checkFormFilled() {
		String oldPwd = et_newPwd.getInputText().toString().trim();
		String confirmPwd = et_confirmPwd.getInputText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			return false;
		}
		if (TextUtils.isEmpty(confirmPwd)) {
			return false;
		}
		return true;
	}

	/**
	 * As a field initializer this runs during construction, before onCreate, so it is non-null
	 * when bindListeners registers it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (checkFormFilled()) {
				btn_ok.setClickable(true);
				btn_ok.setBackgroundResource(R.drawable.m_btn_blue_selector);
			} else {
				btn_ok.setClickable(false);
				btn_ok.setBackgroundResource(R.drawable.bg_btn_circle_gray);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

}
