/*
 * Drives the login screen. It checks the phone, password and agreement box, then runs LoginTask; a
 * successful result goes through handleLoginInfo, which either opens the company switch screen or
 * calls loginWithCompany, and that call saves the user and opens the index. The reset-password,
 * trial and register buttons all open a PhoneVerifyPopup, whose onVerified callback routes by
 * action string to the restore-password screen, requestTrial or checkRegister. Trial info gathered
 * on another screen comes back through an EventBus message into loginWithTrial, and an activity
 * result with request code 12 brings back a chosen company. SMS sender events reach the listener
 * registered in initViews and are handled on the main thread; both registrations are released in
 * onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CheckResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.LoginRequest;
import com.jalvonex.supercarstore.model.RegisterRequest;
import com.jalvonex.supercarstore.model.TrialInfo;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.RoundedImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import sms.ResultListener;
import sms.SmsSender;

import java.util.ArrayList;

import app.reminder.SmsErrorMessages;
import app.verify.PhoneVerifyPopup;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;
import org.java.tools.string.StringUtils;

import app.task2.LoginTask;
import app.task2.QueryTrialLogTask;
import app.task2.RegisteredCompanyCheckTask;
import app.task2.SwitchCompanyTask;
import app.task2.TrialLoginTask;

import app.util3.FloatBallHelper;
import app.util3.Logger;
import app.util3.NetworkUtils;
import app.util3.UpdateChecker;

public class LoginAct extends BaseFragAct implements View.OnClickListener {
	private static final String TAG = LoginAct.class.getSimpleName();
	private static int currentIndex = 0;
	private static String titleText = "登录";
	private static int selectedIndex = 0;
	/**
	 * Set to this in onCreate; the anonymous listeners and tasks use it as their Context, so it is
	 * null until onCreate has run.
	 */
	private Activity activity;
	private RoundedImageView headIcon;
	private ClearEditTextForSearch phoneInput;
	private View phoneLine;
	private ClearEditTextForSearch passwordInput;
	private View passwordLine;
	private Button loginButton;
	private Button trialButton;
	private TextView registerText;
	private TextView resetPasswordText;
	private TextView versionText;
	//条款的check框
	private CheckBox agreeCheckBox;
	//用户协议
	private TextView agreementText;

	/**
	 * Holds the popup most recently opened by showActionDialog; the SMS listener and
	 * dismissLoadingDelayed act on whichever popup it points to at that moment, and it stays null
	 * until the first button press.
	 */
	private PhoneVerifyPopup actionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base class's onCreate runs, and findViews,
		// setListeners and initViews must follow in that order because each uses fields filled by
		// the one before.
		setContentView(R.layout.login_act);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		setListeners();
		initViews();
	}

	private void findViews() {
		headIcon = (RoundedImageView) findViewById(R.id.head_icon);
		phoneInput = (ClearEditTextForSearch) findViewById(R.id.phone_input);
		passwordInput = (ClearEditTextForSearch) findViewById(R.id.password_input);
		phoneLine = findViewById(R.id.v_line_1);
		passwordLine = findViewById(R.id.v_line_2);
		loginButton = (Button) findViewById(R.id.login_button);
		trialButton = (Button) findViewById(R.id.trial_button);
		registerText = (TextView) findViewById(R.id.register_text);
		resetPasswordText = (TextView) findViewById(R.id.tv_reset_password);
		versionText = (TextView) findViewById(R.id.version);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_check_box);
		agreementText = (TextView) findViewById(R.id.tv_agreement);
	}

	private void setListeners() {
		headIcon.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		trialButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		resetPasswordText.setOnClickListener(this);
		versionText.setOnClickListener(this);
	}

	private void initViews() {
		// Both registrations here are undone in onDestroy; SmsSender events go to actionListener,
		// and EventBus delivers EventMessage to onEventMainThread.
		SmsSender.registerEventHandler(actionListener);
		EventBus.getDefault().register(this);
		phoneInput.setEditTextSize(14);
		phoneInput.hideSearchIcon();
		phoneInput.setBackgroundResource(android.R.color.transparent);
		phoneInput.getEditText().setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
		phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.getEditText().setHint("手机号");
		// Caps typed input at 11 characters, matching the exact-length check in login.
		phoneInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		// The underline below each field turns blue while that field has focus and returns to the
		// divider colour when focus leaves.
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneLine.setBackgroundColor(activity.getResources().getColor(R.color.color_157efb));
				} else {
					phoneLine.setBackgroundColor(activity.getResources().getColor(R.color.common_divider_color));
				}
			}
		});
		passwordInput.setEditTextSize(14);
		passwordInput.hideSearchIcon();
		passwordInput.getEditText().setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
		passwordInput.setBackgroundResource(android.R.color.transparent);
		passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.getEditText().setHint("密码");
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordLine.setBackgroundColor(activity.getResources().getColor(R.color.color_157efb));
				} else {
					passwordLine.setBackgroundColor(activity.getResources().getColor(R.color.common_divider_color));
				}
			}
		});
		//设置用户协议
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("我已阅读并同意超级车店《用户协议》及《隐私政策》");
		ClickableSpan useAgreementClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				ActivityNavigator.openUserAgreement(activity);
			}
		};
		ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				ActivityNavigator.openPrivacyPolicy(activity);
			}
		};
		// Offsets index the agreement string. The brackets around 用户协议 sit at 11 and 16, so 11 to
		// 17 (end exclusive) covers 《用户协议》, and 18 to 24 covers 《隐私政策》 up to the last character at
		// 23; editing the text means recomputing all four ranges.
		builder.setSpan(useAgreementClickableSpan,11,17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(privacyPolicyClickableSpan,18,24,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_888C90)), 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_888C90)), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the ClickableSpan objects would not receive taps.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(builder);

		setTitle(getString(R.string.login_title));
		restoreSavedUser();
		versionText.setText(NetworkUtils.getVersionName(activity));
		// The periodic check runs only when UpdateChecker reports that it is due; the login
		// failure path can start a check regardless.
		if (UpdateChecker.isUpdateTimeDue()) {
			UpdateChecker.checkForUpdate(activity);
		}
		turnOnPushChannel2();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FloatBallHelper.startFloatService(activity);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reset_password:
			showActionDialog("ResetPassword", "");
			break;
		case R.id.login_button:
			login();
			break;
		case R.id.trial_button:
			LocalStore.setUseTrialUrl(true);
			showActionDialog("TrialRequest", "");
			break;
		case R.id.register_text:
			showActionDialog("Reg", "0");
			break;
		}
	}

	private void restoreSavedUser() {
		headIcon.setDefaultImage(R.drawable.default_header);
		// When a user is saved, the phone and avatar are prefilled, and the focus calls that
		// follow leave the cursor in the password field.
		UserInfo userInfo = LocalStore.getLoginUserInfo();
		if (userInfo != null) {
			phoneInput.setInputText(userInfo.phone);
			headIcon.loadImage(userInfo.headicon);
			phoneInput.getEditText().requestFocus();
			phoneInput.getEditText().clearFocus();// 默认不获取焦点
			passwordInput.getEditText().requestFocus();
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// Checks run in order and stop at the first failure with a toast: empty phone, phone not
		// exactly 11 characters (a 10-digit number gives the 11-digit prompt), empty password, and
		// finally an unchecked agreement box, which also hides the keyboard.
		String phone = phoneInput.getInputText();
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.showSampleToast(activity, "请输入手机号");
			return;
		} else if (phone.length() != 11){
			ToastUtils.showSampleToast(activity, "请输入11位的手机号");
			return;
		}
		String password = passwordInput.getInputText();
		if (StringUtils.isEmpty(password)) {
			ToastUtils.showSampleToast(activity, "请输入密码");
			return;
		}
		if (!agreeCheckBox.isChecked()) {
			ToastUtils.showSampleToast(activity, "请勾选阅读并同意用户协议及隐私政策");
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
			return;
		}
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.phone = phone;
		loginRequest.password = password;
		LoginTask loginTask = new LoginTask(activity, new TaskListener<ResponseResult<UserInfo>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<UserInfo> result) {
				// The progress dialog opened in onPreExecute is closed first on every outcome. The
				// message starts as the generic failure text and is replaced by the server's msg
				// whenever a result arrives, so a null result toasts the generic text and a failed
				// one toasts the server's.
				dismissProgressDialog();
				boolean success = false;
				String message = getString(R.string.common_request_failed);
				String code = "";
				if (result != null) {
					message = result.msg;
					code = result.code;
					if (result.success) {
						success = true;
						UserInfo userInfo = result.resultObject;
						handleLoginInfo(userInfo);
					}
				}
				if (!success) {
					// 特殊的code做特殊处理
					if ("ESM99997".equals(code)) {
						UpdateChecker.checkForUpdate(activity);
					}
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		loginTask.setRequest(loginRequest);
		loginTask.execute();
	}

	/**
	 * Picks the next step from the company count: more than one opens the switch-company screen,
	 * exactly one logs straight into that company, and a null or empty list does nothing, leaving
	 * the user on this screen with no message.
	 */
	private void handleLoginInfo(UserInfo loginInfo){
		ArrayList<Company> companyList = loginInfo.companyInfoList;
		if (companyList != null && companyList.size() > 1) {
			ActivityNavigator.openSwitchCompany(activity);
		} else if (companyList != null && companyList.size() == 1) {
			Company company = companyList.get(0);
			loginWithCompany(company);
		}
	}

	/**
	 * 选择公司之后登录
	 */
	private void loginWithCompany(Company company) {
		// Sends the company id to SwitchCompanyTask. On success the returned user, with curCompany
		// set to the chosen company, is saved to LocalStore before the index screen opens and this
		// activity finishes.
		new SwitchCompanyTask(activity, new TaskListener<ResponseResult<UserInfo>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<UserInfo> result) {
				dismissProgressDialog();
				boolean success = false;
				String message = getString(R.string.common_request_failed);
				if (result != null) {
					message = result.msg;
					if (result.success) {
						success = true;
						UserInfo userInfo = result.resultObject;
						// 更新登录的公司信息
						if (company != null) {
							userInfo.curCompany = company;
							LocalStore.setUserInfo(userInfo);
						}
						// 跳转到首页
						ActivityNavigator.openIndex(activity);
						finish();
					}
				}
				if (!success) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute(company.companyId);
	}

	private void requestTrial() {
		// If no trial info comes back, or it lacks the company name or real name, the trial info
		// screen opens to collect it, and that data returns later through onEventMainThread.
		// Otherwise the trial login starts at once. Either success branch also dismisses the
		// verify popup.
		QueryTrialLogTask trialTask = new QueryTrialLogTask(activity, new TaskListener<ResponseResult<TrialInfo>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<TrialInfo> result) {
				dismissProgressDialog();
				boolean success = false;
				String message = getString(R.string.common_request_failed);
				if (result != null) {
					message = result.msg;
					if (result.success) {
						success = true;
						TrialInfo trialInfo = result.resultObject;
						if (trialInfo == null || trialInfo.companyName == null || trialInfo.realName == null) {
							ActivityNavigator.openTrialInfo(activity);
						} else {
							loginWithTrial(trialInfo);
						}
						dismissLoadingDelayed();
					}
				}
				if (!success) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		trialTask.execute();
	}

	private void loginWithTrial(TrialInfo trialInfo) {
		// Sends the trial info through TrialLoginTask and hands a successful user to
		// handleLoginInfo, so a trial login branches on companies the same way a normal login
		// does.
		TrialLoginTask loginTask = new TrialLoginTask(activity, new TaskListener<ResponseResult<UserInfo>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<UserInfo> result) {
				dismissProgressDialog();
				boolean success = false;
				String message = getString(R.string.common_request_failed);
				if (result != null) {
					message = result.msg;
					if (result.success) {
						success = true;
						UserInfo info = result.resultObject;
						handleLoginInfo(info);
					}
				}
				if (!success) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		loginTask.setTrialInfo(trialInfo);
		loginTask.execute();
	}

	/**
	 * Each call packs event, result and data into a Message and hands it to a new Handler on the
	 * main looper, so the popup and toasts are touched only on the main thread, whichever thread
	 * SmsSender calls from.
	 */
	private ResultListener actionListener = new ResultListener() {
		@Override
		public void onResult(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			new Handler(Looper.getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					int event = msg.arg1;
					int result = msg.arg2;
					Object data = msg.obj;
					// Event 2 with result -1 is only logged; with result 0 the popup's send button
					// is reset and, when data is a Throwable, the text from SmsErrorMessages is
					// toasted. Event 3 with any result other than -1 prints the Throwable's stack
					// trace. Other events are ignored.
					if (event == 2) {
						if (result == -1) {
							Logger.verbose(TAG, "@@...scs...短信注册结果成功result = " + result);
						} else if (result == 0) {
							if (null != getActionDialog()) {
								getActionDialog().resetSendButton();
							}
							if (data instanceof Throwable) {
								Throwable throwable = (Throwable) data;
								ToastUtils.showSampleToast(getHostActivity(), SmsErrorMessages.smsErrorMessage(throwable));
							}
						}
					} else if (event == 3) {
						if (result != -1) {
							Throwable throwable = (Throwable) data;
							throwable.printStackTrace();
						}
					}
					return false;
				}
			}).sendMessage(msg);
		}
	};
	
	/**
	 * Turns on the cloud push service's channel; both callbacks are empty, so success and failure
	 * leave no trace here.
	 */
	private void turnOnPushChannel2() {
      	(PushServiceFactory.getCloudPushService()).turnOnPushChannel(new CommonCallback() {
      		@Override
			public void onSuccess(String response) {}
      		@Override
			public void onFailed(String errorCode, String errorMessage) {}      		
          }); 
    }

	private void showActionDialog(String action, String type) {
		// Each call replaces actionDialog with a new popup for the given action and type. After
		// verification the callback gets back the action, the type and the verified phone; an
		// action other than the three names checked is ignored.
		actionDialog = new PhoneVerifyPopup(activity, action, type);
		actionDialog.setCallback(new PhoneVerifyPopup.OnVerifiedListener() {
			@Override
			public void onVerified(String action, String type, String phone) {
				if ("TrialRequest".equals(action)) {
					requestTrial();
				} else if ("ResetPassword".equals(action)) {
					ActivityNavigator.openRestorePassword(getHostActivity(), phone);
					dismissLoadingDelayed();
				} else if ("Reg".equals(action)) {
					checkRegister(type, phone);
				}
			}
		});
		actionDialog.showAtBottom(findViewById(com.netease.nim.uikit.R.id.ll_root));
	}

	private void checkRegister(String from,String phone){
		// Asks whether the phone already belongs to a registered company. For from "0", an
		// existing one opens the company registration screen with the check result, and otherwise
		// the info registration screen opens. For from "1", only a missing record opens the info
		// screen. Any other from value navigates nowhere but still dismisses the popup.
		RegisterRequest registerRequest = new RegisterRequest();
		registerRequest.phone = phone;
		RegisteredCompanyCheckTask registTask = new RegisteredCompanyCheckTask(activity, new TaskListener<ResponseResult<CheckResult>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<CheckResult> result) {
				dismissProgressDialog();
				boolean success = false;
				String message = getString(R.string.common_request_failed);
				if (result != null) {
					message = result.msg;
					if (result.success) {
						success = true;
						if ("0".equals(from)) {
							if (result.resultObject != null && result.resultObject.exist) {
								ActivityNavigator.openRegisterCompany(getHostActivity(), phone, result.resultObject);
							} else {
								ActivityNavigator.openRegisterInfo(getHostActivity(), phone, from);
							}
						} else if ("1".equals(from)) {
							if (result.resultObject == null || !result.resultObject.exist) {
								ActivityNavigator.openRegisterInfo(getHostActivity(), phone, from);
							}
						}
						dismissLoadingDelayed();
					}
				}
				if (!success) {
					Toast.makeText(getHostActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		registTask.setRegisterRequest(registerRequest);
		registTask.execute();
	}

	private void dismissLoadingDelayed() {
		// Waits 800 ms on the calling thread's looper, then dismisses whatever popup actionDialog
		// holds at that moment.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getActionDialog().dismiss();
			}
		}, 800);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; request code 12 must carry a serializable Company
		// under the "Company" key, which is then used to log in through loginWithCompany.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		case 12:
			this.loginWithCompany((Company) data.getSerializableExtra("Company"));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the two registrations made in initViews, so this activity stops receiving SMS
		// and EventBus callbacks.
		SmsSender.unregisterEventHandler(actionListener);
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		// Runs on the main thread; only the trial-info action is handled, and its trialInfo object
		// goes straight into loginWithTrial.
		if (null == msg) {
			return;
		}
		String action = msg.getAction();
		if ("input_trial_info_action".equals(action)) {
			TrialInfo info = (TrialInfo) msg.getObject("trialInfo");
			loginWithTrial(info);
		}
	}

	private PhoneVerifyPopup getActionDialog() {
		return actionDialog;
	}

	private Activity getHostActivity() {
		return activity;
	}
}
