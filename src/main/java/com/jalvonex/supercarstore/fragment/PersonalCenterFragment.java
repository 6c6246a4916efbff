/*
 * Builds the personal-center page: user and company details, version and expiry, and rows that
 * open other screens. initView looks up the views, attaches click handling and calls init. init
 * sets row visibility from the LocalStore ACL keys and a DensityUtils flag, registers a broadcast
 * receiver and binds the cached UserInfo. The receiver reacts to either refresh action by fetching
 * user details, storing the returned company in the cached UserInfo and rebinding. Version and
 * expiry are recomputed on every onStart, and the receiver is unregistered in onDestroy.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyVersionInfo;
import com.jalvonex.supercarstore.model.QueryAuthMarkResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.List;
import java.util.Set;

import permission.LocalStore;
import app.task2.UserDetailTask;
import app.util3.DateUtils;
import app.util3.DensityUtils;

/**
 * 个人中心页面
 */

public class PersonalCenterFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = PersonalCenterFragment.class.getSimpleName();
	/**
	 * Broadcasting either of these public action strings makes refreshReceiver fetch the user
	 * details again.
	 */
	public static String refreshUserInfoAction="refresh_find_frag_user_info_action";
	public static String refreshRolesAction="refresh_find_frag_roles_action";
	private Activity activity;
	private ScrollView scrollView;
	private RoundedImageView avatarImage;
	private TextView phoneText,versionNameText;
	private TextView realNameText,rolesText;
	private TextView expiryText,companyText;

	private TextView companyNameText;
	private TextView companyIdText;


	private LinearLayout userInfoLayout;
	private LinearLayout layoutItem1;
	private LinearLayout layoutItem2;
	private LinearLayout layoutItem3;
	private LinearLayout layoutItem4;
	private LinearLayout layoutItem5;
	private View dividerView;
	private LinearLayout layoutItem6;
	private LinearLayout layoutItem7;
	/**
	 * Kept in a field so that the dialog's own callbacks can dismiss it.
	 */
	private MessageDialog permissionDialog;
	/**
	 * Both refresh actions lead to the same fetchUserInfo call, and any other action is ignored.
	 */
	private BroadcastReceiver refreshReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(refreshUserInfoAction.equals(action) || refreshRolesAction.equals(action)){
				fetchUserInfo();
			}
		}
	};
	private void findViews(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.scroll);
		avatarImage = (RoundedImageView) view.findViewById(R.id.head_image);
		phoneText= (TextView) view.findViewById(R.id.tv_phone);
		rolesText= (TextView) view.findViewById(R.id.tv_roles);
		realNameText=(TextView) view.findViewById(R.id.realname);
		versionNameText=(TextView)view.findViewById(R.id.version_name);

		expiryText=(TextView) view.findViewById(R.id.tv_version_expiry_date);

		companyIdText=(TextView) view.findViewById(R.id.tv_compay_id);
		companyNameText = (TextView) view.findViewById(R.id.tv_compay_name);

		userInfoLayout = (LinearLayout) view.findViewById(R.id.layout_user_info);
		layoutItem1 = (LinearLayout) view.findViewById(R.id.layout_item_1);
		layoutItem2 = (LinearLayout) view.findViewById(R.id.layout_item_2);
		layoutItem3 = (LinearLayout) view.findViewById(R.id.layout_item_3);
		layoutItem4 = (LinearLayout) view.findViewById(R.id.layout_item_4);
		layoutItem5 = (LinearLayout) view.findViewById(R.id.layout_item_5);
		dividerView = view.findViewById(R.id.divider);
		layoutItem6 = (LinearLayout) view.findViewById(R.id.layout_item_6);
		layoutItem7 = (LinearLayout) view.findViewById(R.id.layout_item_7);
		companyText=(TextView)view.findViewById(R.id.tv_compay);
	}



	/**
	 * Opens web login at once when camera permission is already granted; otherwise it first shows
	 * a dialog explaining the camera use.
	 */
	private void checkCameraPermission() {
		/**
		 * 判断程序是否获取相机权限
		 */
		boolean storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		if (storagePermission) {
			ActivityNavigator.openWebLogin(activity);
		} else {
			showCameraPermissionDialog();
		}
	}
	/**
	 * Runs after findViews, because it writes to companyText, layoutItem5, layoutItem7 and
	 * dividerView.
	 */
	private void init(){
		companyText.setText(DensityUtils.getCompanyName(activity));
		Set<String> localACL = LocalStore.getAclKeys();
		// When DensityUtils reports this flag, the about row is hidden; nothing here shows it
		// again.
		if(DensityUtils.isAboutEntryHidden(activity)) {
			layoutItem7.setVisibility(View.GONE);
		}
		// Row 5 and its divider are shown together only when the ACL key set contains "38", and
		// they are hidden together otherwise.
		boolean localStoreSettingResult = localACL.contains("38");
		if(localStoreSettingResult){
			layoutItem5.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		}else {
			layoutItem5.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
		registerRefreshReceivers();
		bindUserInfo();
	}
	/**
	 * Registers the single receiver twice, once for each action filter.
	 */
	private void registerRefreshReceivers(){
		IntentFilter userInfoFilter=new IntentFilter(refreshUserInfoAction);
		IntentFilter rolesFilter=new IntentFilter(refreshRolesAction);
		activity.registerReceiver(refreshReceiver,userInfoFilter);
		activity.registerReceiver(refreshReceiver,rolesFilter);
	}
	/**
	 * The default image is set first, so it appears until the URL image loads or in place of it.
	 */
	private void loadAvatar(String avatarUrl){
		avatarImage.setDefaultImage(R.drawable.me_image_default);
		avatarImage.setImageUrl(avatarUrl);
	}
	/**
	 * Does nothing unless a cached user with a userId exists. Only the company is taken from the
	 * response, and a failed or company-less response changes nothing and shows no message.
	 */
	private void fetchUserInfo(){
		UserInfo userInfo = LocalStore.getUserInfo();
		if (userInfo == null || userInfo.userId == null) {
			return;
		}

		UserDetailTask userDetailTask = new UserDetailTask(activity, new TaskListener<ResponseResult<UserInfo>>() {

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(ResponseResult<UserInfo> result) {
				String errMsg = activity.getString(R.string.tip_loading_failure);
				if (result != null && result.success && result.resultObject != null) {
					UserInfo curUserInfo = result.resultObject;
					Company company = curUserInfo.companyInfo;
					if (company != null) {
						// Re-reads the cache after the request instead of reusing the earlier
						// userInfo, so only curCompany is replaced on the latest cached object
						// before rebinding.
						UserInfo newUserInfo = LocalStore.getUserInfo();
						if (newUserInfo != null) {
							newUserInfo.curCompany = company;
							LocalStore.setUserInfo(newUserInfo);
						}
						bindUserInfo();
					}

				}

			}
		});
		userDetailTask.execute(userInfo.userId);
	}
	/**
	 * 更新版本信息
	 */
	private void refreshVersionInfo(){
		// Stays false when there is no cached user or no version info, and the block at the end
		// then hides the version name and clears the expiry text.
		boolean showVersionInfo=false;
		UserInfo userInfo = LocalStore.getUserInfo();
		if (userInfo != null) {
			CompanyVersionInfo versionInfo = userInfo.versionInfo;
			if (versionInfo != null) {
				showVersionInfo=true;
				versionNameText.setVisibility(View.VISIBLE);
				versionNameText.setText(versionInfo.versionName);

				BaseState signTypeOption = versionInfo.signTypeOption;
				// Chooses the expiry text in order: a signTypeOption value of "1" shows its desc,
				// then validForever shows the permanent label, then a non-empty expiredTime is
				// formatted. If none of these applies, the expiry text keeps its previous value.
				if(signTypeOption!=null && "1".equals(signTypeOption.value)) {
					expiryText.setText(versionInfo.signTypeOption.desc);
				}else if(versionInfo.validForever) {
					expiryText.setText("永久有效");
				}else if(!TextUtils.isEmpty(versionInfo.expiredTime)){
				String today = DateUtils.todayDash();
				// Keeps only the part before the first space, which drops any time-of-day suffix
				// before the date is formatted.
				String date = versionInfo.expiredTime.split(" ")[0];
				String dotDate = DateUtils.formatDotDateFromDate(date);
				// When DateUtils.isDateAfterAlt returns true for today against the expiry date,
				// the dotted date is shown in red with an expired suffix. Otherwise it is shown in
				// gray with a due suffix.
				boolean isExpired = DateUtils.isDateAfterAlt(today,date);
				if(isExpired) {
					expiryText.setText(dotDate+"已到期");
					expiryText.setTextColor(Color.parseColor("#FF7878"));
				}else {
					expiryText.setText(dotDate + "到期");
					expiryText.setTextColor(activity.getResources().getColor(R.color.gray_x));
				}
			}
			}
		}
		if(!showVersionInfo){
			versionNameText.setVisibility(View.GONE);
			expiryText.setText("");
		}
	}


	/**
	 * The confirm button requests the camera permission and closes the dialog; cancel only closes
	 * it.
	 */
	private void showCameraPermissionDialog(){
		permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
			@Override
			public void onCancelClick() {
				permissionDialog.dismiss();
			}

			@Override
			public void onConfirmClick() {
				requestPermission();
				permissionDialog.dismiss();
			}
		});
		permissionDialog.setFinishOnBack(true);
		String titleCourseware = "相机权限使用说明";
		permissionDialog.setTitleText(titleCourseware);
		String messageTip = "使用手机相机，扫描系统登录二维码登录网页版";
		permissionDialog.setMessage(messageTip);
		String confirmTextSet = "去设置";
		permissionDialog.setConfirmText(confirmTextSet);
		permissionDialog.setCancelVisible(true);
		permissionDialog.setConfirmEnabled(true);
		permissionDialog.show();
	}
	/**
	 * Fills all profile text from the cached UserInfo. A missing user, role mark or company is
	 * shown as empty text, and without a user only the default avatar image is set.
	 */
	private void bindUserInfo(){
		UserInfo userInfo = LocalStore.getUserInfo();
		if (userInfo != null) {
			realNameText.setText(userInfo.realName);
			phoneText.setText(userInfo.phone);

			QueryAuthMarkResult authMark = userInfo.authMark;
			if(authMark!=null){
				rolesText.setText(authMark.roles);
			}else{
				rolesText.setText("");
			}
			if (userInfo.curCompany != null) {
				companyNameText.setText(userInfo.curCompany.companyName);
				companyIdText.setText(userInfo.curCompany.companyId);
			}else{
				companyNameText.setText("");
				companyIdText.setText("");
			}
			loadAvatar(userInfo.headicon);
		}else{
			realNameText.setText("");
			phoneText.setText("");
			rolesText.setText("");
			companyNameText.setText("");
			companyIdText.setText("");
			avatarImage.setDefaultImage(R.drawable.me_image_default);
		}
	}
	/**
	 * Requests CAMERA through Acp: a grant opens web login, and a denial does nothing.
	 */
	private void requestPermission() {
		String permission = Manifest.permission.CAMERA;

		Acp.getInstance(activity).request(new AcpOptions.Builder().setPermissions(permission).build(),
				new AcpListener() {
					@Override
					public void onGranted() {
						ActivityNavigator.openWebLogin(activity);
					}

					@Override
					public void onDenied(List<String> permissions) {
					}
				});
	}

	private void setListener() {
		userInfoLayout.setOnClickListener(this);
		layoutItem1.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		layoutItem3.setOnClickListener(this);
		layoutItem4.setOnClickListener(this);
		layoutItem7.setOnClickListener(this);
		layoutItem5.setOnClickListener(this);
		layoutItem6.setOnClickListener(this);
		layoutItem2.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_user_profile2;
	}

	@Override
	protected void initView(View view) {
		this.activity = getActivity();
		findViews(view);
		setListener();
		init();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_user_info:
			// Tapping the avatar does the same as tapping the user info row.
			case R.id.head_image:
				ActivityNavigator.openPersonalSetting(activity);
				break;
			case R.id.layout_item_1:
				ActivityNavigator.openCompanyInfoDetail(activity);
				break;
			case R.id.layout_item_2:
				  ActivityNavigator.openVipFeaturePackageList(activity);
				break;
			case R.id.layout_item_3:
				ActivityNavigator.openVersionOrIntroduce(activity);
				break;
			case R.id.layout_item_4:
				// Runtime permission checks apply from API 23 on; on earlier versions web login
				// opens directly.
				if (Build.VERSION.SDK_INT >= 23) {
					checkCameraPermission();
				} else {
					ActivityNavigator.openWebLogin(activity);
				}
				break;
			case R.id.layout_item_5:
				ActivityNavigator.openGeneral(activity);
				break;
			case R.id.layout_item_6:
				ActivityNavigator.openFeedback(activity);
				break;
			case R.id.layout_item_7:
				ActivityNavigator.openAbout(activity);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(refreshReceiver!=null){
			// Unregisters from the same activity that init registered it on.
			activity.unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to this page shows any version info written to the
		// cache in the meantime.
		refreshVersionInfo();
	}
}
