/*
 * Settings screen for a signed-in store account. It shows the phone number and version name,
 * switches for the floating ball, push and red-point display, links to other settings pages, and
 * the logout and leave-store actions. initView caches the activity, finds the views, registers
 * this fragment as their click listener and fills the switches from UserSession. onClick sends
 * each row to a navigator call, or to a toggle that updates both the icon and the stored flag.
 * Logout and leaving the store each pass through a confirm dialog, call the server, clear local
 * data in clearSession and open the login screen.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.RedPointSetting;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.VersionSetting;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import permission.UserSession;
import app.task2.LogoutTask;
import app.task2.RedPointSettingTask;
import app.task2.ResignUserTask;
import app.util3.FloatBallHelper;
import app.util3.NetworkUtils;
import permission.AccountStore;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.android.tools.Toast.ToastUtils;

@SuppressWarnings("ALL")
public class LogoutFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = LogoutFragment.class.getSimpleName();
	private ScrollView scrollView;
	//车牌设置
	private LinearLayout carLayout;
	//电话
	private TextView phoneText;
	private LinearLayout storeInfoLayout;
	//版本
	private TextView versionText;
	//打印设置
	private LinearLayout managementLayout;
	private LinearLayout messageLayout;
	//语音设置
	private LinearLayout helpLayout;
	private LinearLayout permissionLayout;
	private LinearLayout locationLayout;
	private ImageView locationSwitch;
	private ImageView pushSwitch;
	//红点显示
	private LinearLayout redPointLayout;
	private ImageView redPointSwitch;
	//推送权限
	private LinearLayout pushLayout;
	//隐私清单
	private LinearLayout bindLayout;
	//协议
	private LinearLayout agreementLayout;
	//更多
	private LinearLayout shareLayout;
	private LinearLayout logoutLayout;
	//退出登录
	private Button logoutButton;
	/**
	 * Last known version setting. It is read from UserSession in init, replaced by the
	 * "version_setting" event, and passed to the version picker. It may be null.
	 */
	private VersionSetting versionSetting;
	/**
	 * Holds the popup from showMorePopup. Each new popup replaces this reference, and the popup's
	 * listeners dismiss whichever popup the field holds while it is showing.
	 */
	private PopupWindow popupWindow;
	private Activity activity;
	/**
	 * Runs when logout is confirmed. It first turns the push channel off and ignores the result.
	 * Then it either clears the session offline or calls the logout service.
	 */
	private ConfirmDialog.ConfirmListener<Void> logoutCallback = new ConfirmDialog.ConfirmListener<Void>() {
		@Override
		public void onConfirm(Void... result) {
			PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
				@Override
				public void onSuccess(String s) {

				}

				@Override
				public void onFailed(String s, String s1) {

				}
			});
			// When offline, the server call is skipped, the session is cleared and login opens at
			// once.
			if (!NetworkUtils.isNetworkConnected(activity)) {
				clearSession();
				ActivityNavigator.logoutAndOpenLogin(activity);
				return;
			}

			// Login opens 500 ms after the request starts, from onPreExecute, so the screen change
			// does not wait for the server reply.
			new LogoutTask(activity, new TaskListener<ResponseResult<Void>>() {
				@Override
				public void onPreExecute() {
					UserSession.getUserInfo();
					navigateToHomeDelayed();
				}

				@Override
				public void onProgressUpdate(String... values) {

				}

				@Override
				public void onPostExecute(ResponseResult<Void> result) {
					// Local session data is cleared whatever the response, since login is
					// already opened.
					clearSession();
				}
			}) {}.execute();
		}

		@Override
		public void onCancelClick() {
		}
	};

	private void findViews(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		phoneText = (TextView) view.findViewById(R.id.txt_phone_number);
		carLayout = (LinearLayout) view.findViewById(R.id.layout_car_number_setting);
		storeInfoLayout = (LinearLayout) view.findViewById(R.id.layout_store_info);
		versionText = (TextView) view.findViewById(R.id.txt_current_version);
		managementLayout = (LinearLayout) view.findViewById(R.id.layout_management);
		messageLayout = (LinearLayout) view.findViewById(R.id.layout_message);
		helpLayout = (LinearLayout) view.findViewById(R.id.layout_help);
		locationLayout = (LinearLayout) view.findViewById(R.id.layout_location);
		locationSwitch = (ImageView) view.findViewById(R.id.img_location_setting);
		redPointLayout = (LinearLayout) view.findViewById(R.id.layout_red_point);
		redPointSwitch = (ImageView) view.findViewById(R.id.img_red_point_setting);
		pushSwitch = (ImageView) view.findViewById(R.id.img_push_setting);
		pushLayout = (LinearLayout) view.findViewById(R.id.layout_push);
		bindLayout = (LinearLayout) view.findViewById(R.id.layout_bind_account);
		agreementLayout = (LinearLayout) view.findViewById(R.id.layout_agreement);
		shareLayout = (LinearLayout) view.findViewById(R.id.layout_share);
		logoutLayout = (LinearLayout) view.findViewById(R.id.layout_logout);
		logoutButton = (Button) view.findViewById(R.id.btn_logout);
		permissionLayout = (LinearLayout) view.findViewById(R.id.layout_permission);
	}

	/**
	 * Fills the screen from stored state. The float-ball switch shows on only if the device allows
	 * the floating ball and the user has enabled it. When the ball is not allowed, the stored flag
	 * is forced to false so later reads match the off icon.
	 */
	private void init() {
		UserInfo userInfo = UserSession.getUserInfo();
		if (userInfo != null) {
			phoneText.setText(userInfo.phone);
		}
		// This removes only the floating-ball row from the layout. Its switch icon and stored flag
		// are still set below.
		if (NetworkUtils.shouldHideFloatBall(activity)) {
			locationLayout.setVisibility(View.GONE);
		}
		//红点展示设置
		if (UserSession.getShowRedPoint()) {
			redPointSwitch.setImageResource(R.drawable.setting_switch_on_ic);
		} else {
			redPointSwitch.setImageResource(R.drawable.setting_switch_off_ic);
		}
		updateManagementVisibility();
		if (FloatBallHelper.canShowFloatBall(activity)) {
			if (UserSession.getShowOnlineBall()) {
				locationSwitch.setImageResource(R.drawable.setting_switch_on_ic);
			} else {
				locationSwitch.setImageResource(R.drawable.setting_switch_off_ic);
			}
		} else {
			locationSwitch.setImageResource(R.drawable.setting_switch_off_ic);
			UserSession.setShowOnlineBall(false);
		}

		if (UserSession.getPushable()) {
			pushSwitch.setImageResource(R.drawable.setting_switch_on_ic);
		} else {
			pushSwitch.setImageResource(R.drawable.setting_switch_off_ic);
		}
		if(UserSession.getShowRedPoint()){
			redPointSwitch.setImageResource(R.drawable.setting_switch_on_ic);
		}else{
			redPointSwitch.setImageResource(R.drawable.setting_switch_off_ic);
		}
		versionSetting = UserSession.getVersionSetting();
		if(versionSetting!=null){
			versionText.setText(versionSetting.name);
		}
	}

	/**
	 * Asks the server whether red points may be shown and copies the answer into UserSession and
	 * the switch icon. A null result or success=false turns the setting off. A successful result
	 * with a null resultObject leaves both the flag and the icon unchanged.
	 */
	private void refreshRedPoint() {
		new RedPointSettingTask(activity, new TaskListener<ResponseResult<RedPointSetting>>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<RedPointSetting> result) {
				activity.getString(R.string.server_request_failed);
				boolean success = false;
				if (result != null && result.success) {
					success = true;
					RedPointSetting redPointSetting = result.resultObject;
					if (redPointSetting != null) {
						boolean canShowRedPoint = redPointSetting.canShowRedPoint;
						UserSession.setShowRedPoint(canShowRedPoint);
						if (canShowRedPoint) {
							redPointSwitch.setImageResource(R.drawable.setting_switch_on_ic);
						} else {
							redPointSwitch.setImageResource(R.drawable.setting_switch_off_ic);
						}
					}
				}
				if (!success) {
					UserSession.setShowRedPoint(false);
					redPointSwitch.setImageResource(R.drawable.setting_switch_off_ic);
				}
			}
		}).execute();
	}

	/**
	 * 清除session数据
	 */
	private void clearSession() {
		// Logs out of the instant-messaging client and wipes the stored account, user data, cached
		// function results, refresh times and tab images. Both the logout path and the leave-store
		// path call this.
		NIMClient.getService(AuthService.class).logout();
		AccountStore.clear();
		UserSession.clearUserData();
		UserSession.clearFunctionResult();
		UserSession.clearRefreshConsoleRedPointTime();
		UserSession.clearRefreshMoreFunctionRedPointTime();
		UserSession.setFileIndexTabImages(null);

		// subFunctionItems on the application may be null, so the list is cleared only when it
		// exists.
		if ((((ScsApplication) activity.getApplication()).subFunctionItems) != null) {
			((ScsApplication) activity.getApplication()).subFunctionItems.clear();
		}
	}

	private void updateManagementVisibility() {
		// The management row is visible only when the user's ACL set contains the code "40". The
		// check is made once, in init.
		boolean isDisplayed = UserSession.getAclSet().contains("40");
		if (isDisplayed) {
			managementLayout.setVisibility(View.VISIBLE);
		} else {
			managementLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Tells the server that the current account has left the current store. On success it shows a
	 * toast with the store name when the company is known, clears the session and opens login
	 * after the delay. On failure it shows the server message, or the generic request-failed text
	 * when the result is null.
	 */
	private void leaveStore() {
		//提交当前公司当前账号的离职信息
		new ResignUserTask(activity, new TaskListener<ResponseResult<Void>>() {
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
				String errorMsg = activity.getString(R.string.server_request_failed);
				if (result != null) {
					errorMsg = result.msg;
					success = result.success;
					if (success) {
						UserInfo userInfo = UserSession.getUserInfo();
						if (userInfo != null && userInfo.curCompany != null) {
							ToastUtils.showSampleToast(activity, "已注销门店[" + userInfo.curCompany.companyName + "]");
						} else {
							ToastUtils.showSampleToast(activity, "已注销门店");
						}
						clearSession();
						navigateToHomeDelayed();
					}
				}
				if (!success) {
					ToastUtils.showSampleToast(activity, errorMsg);
				}
			}
		}).execute();

	}

	private void navigateToHomeDelayed() {
		// A Handler created with no arguments binds to the calling thread's Looper. Login
		// therefore opens 500 ms later on the thread that called this method.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityNavigator.logoutAndOpenLogin(activity);
			}
		}, 500);
	}

	private void setListener() {
		carLayout.setOnClickListener(this);
		storeInfoLayout.setOnClickListener(this);
		managementLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		locationSwitch.setOnClickListener(this);

		redPointLayout.setOnClickListener(this);
		redPointSwitch.setOnClickListener(this);

		pushSwitch.setOnClickListener(this);
		pushLayout.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		agreementLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		permissionLayout.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_logout;
	}

	@Override
	protected void initView(View contentView) {
		// activity must be set before init runs, because init passes it to NetworkUtils and
		// FloatBallHelper.
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	public void showLogoutDialog() {
		// The title is empty. logoutCallback does the work when the user confirms.
		ConfirmDialog confirmDialog = new ConfirmDialog<Void>(activity, "", logoutCallback, new Void[0]);
		confirmDialog.setMessage("确定退出登录？");
		confirmDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_car_number_setting:
				ActivityNavigator.openCarNumberSetting(activity);
				break;
			case R.id.layout_store_info:
				ActivityNavigator.openSelectVersionSetting(activity, versionSetting);
				break;
			case R.id.layout_management:
				ActivityNavigator.openPrinterSetting(activity);
				break;
			case R.id.layout_message:
				ActivityNavigator.openAccountSecurity(activity);
				break;
			case R.id.layout_help:
				ActivityNavigator.openVoiceSetting(activity);
				break;
			case R.id.layout_permission:
				ActivityNavigator.openPermissionSetting(activity);
				break;
			// The float-ball row and its switch share one handler. When the ball is allowed, a tap
			// flips the stored flag and the icon. When it is not allowed, the flag is forced off
			// and FloatBallHelper shows its settings dialog.
			case R.id.img_location_setting:
			case R.id.layout_location:
				if (FloatBallHelper.canShowFloatBall(activity)) {
					if (UserSession.getShowOnlineBall()) {
						locationSwitch.setImageResource(R.drawable.setting_switch_off_ic);
						UserSession.setShowOnlineBall(false);
						FloatBallHelper.startFloatService(activity);
					} else {
						locationSwitch.setImageResource(R.drawable.setting_switch_on_ic);
						UserSession.setShowOnlineBall(true);
						FloatBallHelper.requestOverlayPermission(activity);
					}

				} else {
					locationSwitch.setImageResource(R.drawable.setting_switch_off_ic);
					UserSession.setShowOnlineBall(false);
					FloatBallHelper.showSettingsDialog(activity);
				}
				break;
			case R.id.img_push_setting:
			case R.id.layout_push:
				// Offline taps do nothing: the icon, the stored flag and the push channel all stay
				// as they are.
				if (!NetworkUtils.isNetworkConnected(activity)) {
					return;
				}
				// The icon and the stored flag flip at once, without waiting for the push channel
				// call. The callbacks of that call are empty.
				if (UserSession.getPushable()) {
					pushSwitch.setImageResource(R.drawable.setting_switch_off_ic);
					UserSession.setPushable(false);
					PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
						@Override
						public void onSuccess(String s) {

						}

						@Override
						public void onFailed(String s, String s1) {

						}
					});
				} else {
					pushSwitch.setImageResource(R.drawable.setting_switch_on_ic);
					UserSession.setPushable(true);
					PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
						@Override
						public void onSuccess(String s) {

						}

						@Override
						public void onFailed(String s, String s1) {

						}
					});
				}
				break;
			case R.id.layout_agreement:
				// Opens the in-app web page that lists third-party SDK sharing.
				WebDetail webDetail = new WebDetail();
				webDetail.title = "第三方合作SDK共享清单";
				webDetail.detailURL = "https://docs.example/agreement/sdk.html";
				ActivityNavigator.openWebDetail(activity, webDetail);
				break;
			case R.id.layout_bind_account:
				ActivityNavigator.openCollectedPersonalInfoList(activity);
				break;
			case R.id.layout_share:
				showMorePopup(activity, scrollView);
				break;
			case R.id.btn_logout:
			case R.id.layout_logout:
				showLogoutDialog();
				break;
			// Tapping the red-point row does not flip the switch locally. refreshRedPoint reloads
			// the value from the server instead.
			case R.id.layout_red_point:
			case R.id.img_red_point_setting:
				refreshRedPoint();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration runs from onCreate to onDestroy, so onEventMainThread can receive version
		// events for the fragment's whole life.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage eventMessage) {
		if (eventMessage == null) {
			return;
		}

		if (eventMessage.getAction().equals("version_setting")) {
			VersionSetting versionSetting = (VersionSetting) eventMessage.getObject("selectType");
			this.versionSetting=versionSetting;
			if(versionSetting!=null){
				versionText.setText(versionSetting.name);
			}
		}
	}

	/**
	 * Shows a confirm dialog for leaving the store. leaveStore runs only if the user confirms.
	 */
	public void showLeaveStoreDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog<Void>(activity, "", new ConfirmDialog.ConfirmListener<Void>() {
			@Override
			public void onConfirm(Void... result) {
				leaveStore();
			}

			@Override
			public void onCancelClick() {

			}
		}, new Void[0]);
		confirmDialog.setMessage("已从该门店离职，点击确定后续不再进入该店");
		confirmDialog.show();
	}

	/**
	 * Popup the overflow menu.
	 */
	public void showMorePopup(Activity activity, View parentView) {
		// Builds a full-screen, focusable popup from layout_logout_popup and shows it at the
		// bottom of parentView. The back key dismisses it. A touch that reaches the root view also
		// dismisses it.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.layout_logout_popup, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		// 监听返回键
		popupView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是返回键且正在显示
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& popupWindow != null
						&& popupWindow.isShowing()) {
					popupWindow.dismiss();// 如果已经在显示立即消失
					return true;
				}
				return false;
			}
		});
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		TextView blankView = (TextView) popupView.findViewById(R.id.blank);
		LinearLayout content = (LinearLayout) popupView.findViewById(R.id.content);
		TextView txtLeave = (TextView) popupView.findViewById(R.id.txt_leave);
		TextView txtExit = (TextView) popupView.findViewById(R.id.txt_exit);
		TextView txtCancel = (TextView) popupView.findViewById(R.id.txt_cancel);

		// The content area and the blank area each get their own animation. They are attached with
		// setAnimation instead of being started directly.
		Animation animColum = AnimationUtils.loadAnimation(activity,
				R.anim.layout_p_out);
		Animation animCancel = AnimationUtils.loadAnimation(activity,
				R.anim.alpha_p_out);
		content.setAnimation(animColum);
		blankView.setAnimation(animCancel);
		// Leave and exit each open their confirm dialog and then dismiss the popup. Cancel only
		// dismisses the popup.
		txtLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeaveStoreDialog();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		txtExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
}
