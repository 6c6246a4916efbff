/*
 * Shows one staff member's profile, looked up by an id from the hosting activity's intent, and
 * lets the viewer remove or reinstate that member. initView finds the views, wires the click
 * handlers, reads the "userId" and "isActive" extras and then calls init(), which runs
 * UserDetailTask and switches between the progress, content and tappable retry layouts.
 * bindUserInfo fills the fields and picks the operate button's text. Tapping that button opens a
 * confirmation dialog, and the button's text decides whether restoreStaff or removeStaff runs.
 * Either task, on success, sets RESULT_OK and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Job;
import com.jalvonex.supercarstore.model.Role;
import com.jalvonex.supercarstore.model.SelectRoleAndJobResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import permission.UserSession;
import app.task2.InvalidateUserTask;
import app.task2.UserActivateTask;
import app.task2.UserDetailTask;

import java.util.ArrayList;
import java.util.List;

public class StaffDetailFragment extends BaseProgressFragment implements OnClickListener{
	private static final String TAG = StaffDetailFragment.class.getSimpleName();
	private LinearLayout retryLayout;
	private LinearLayout progressLayout;
	private LinearLayout emptyLayout;// 加载失败展示布局，点击重试
	private ScrollView contentScrollView;
	
	private RoundedImageView avatarImage;
	private TextView realNameText;
	private TextView phoneText;
	private TextView statusText;
	private LinearLayout operateLayout;
	private TextView operateText;
	private LinearLayout leaveLayout;
	private LinearLayout reinstateLayout;
	private TextView roleText;
	private TextView jobText;
	private ImageView statusIcon;
	private View firstDivider;
	private View secondDivider;
	private View thirdDivider;
	private View fourthDivider;
	private LinearLayout profileLayout;
	private FragmentActivity activity;
	/**
	 * Taken from the "userId" extra and sent to every task, so a missing extra sends null to each
	 * request.
	 */
	private String userId;
	/**
	 * "0" labels the button for removal and "1" for reinstatement. When empty, bindUserInfo uses
	 * userInfo.userStatus instead.
	 */
	private String activeState;
	/**
	 * Set only by a successful detail load; until then the avatar click does nothing.
	 */
	private UserInfo userInfo;
	/**
	 * bindUserInfo clears this list and then points it at the loaded user's own roles list, while
	 * appendRoles refills it in place.
	 */
	private List<Role> roleList = new ArrayList<Role>();
	private List<Job> jobList = new ArrayList<Job>();
	@Override
	protected int getContentView() {
		return R.layout.activity_staff_detail;
	}
	
	@Override
	protected void initView(View view) {
		// Captured first because loadIntentExtras, the tasks and the dialogs all read this field;
		// findViews must also run before setListener, and loadIntentExtras before init, which
		// executes with userId.
		activity = getActivity();
		findViews(view);
		setListener();
		loadIntentExtras();
		init();
	}
	
	private void findViews(View view) {
		retryLayout = (LinearLayout) view.findViewById(R.id.retry_layout);
		progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		contentScrollView = (ScrollView) view.findViewById(R.id.sv_activity_staff_detail_profile);
		avatarImage = (RoundedImageView) view.findViewById(R.id.emp_profile_image);
		realNameText = (TextView) view.findViewById(R.id.tv_item_safe_info_realName);
		phoneText = (TextView) view.findViewById(R.id.tv_item_safe_info_phone);
		statusText = (TextView) view.findViewById(R.id.emp_status);
		operateText = (TextView) view.findViewById(R.id.tv_item_safe_info_left);
		leaveLayout = (LinearLayout) view.findViewById(R.id.rl_activity_staff_detail_remove);
		reinstateLayout = (LinearLayout) view.findViewById(R.id.ll_activity_staff_detail_reinstate);
		operateLayout = (LinearLayout) view.findViewById(R.id.ll_item_safe_info_left);
		roleText = (TextView) view.findViewById(R.id.tv_activity_staff_detail_role);
		jobText = (TextView) view.findViewById(R.id.tv_activity_staff_detail_job);
		statusIcon = (ImageView) view.findViewById(R.id.iv_emp_status_icon);
		firstDivider = view.findViewById(R.id.staff_detail_divider_FIRST);
		secondDivider = view.findViewById(R.id.staff_detail_divider_SECOND);
		thirdDivider = view.findViewById(R.id.staff_detail_divider_THIRD);
		fourthDivider = view.findViewById(R.id.staff_detail_divider_FOURTH);
		profileLayout = (LinearLayout) view.findViewById(R.id.ll_activity_staff_detail_profile);
		
	}
	private void setListener() {
		avatarImage.setOnClickListener(this);
		emptyLayout.setOnClickListener(this);
		operateLayout.setOnClickListener(this);
	}
	private void loadIntentExtras(){
			userId = activity.getIntent().getStringExtra("userId");
			activeState = activity.getIntent().getStringExtra("isActive");
	}
	private void init() {
		// Also rerun from onClick when the retry layout is tapped, so each attempt starts a new
		// task.
		new UserDetailTask(activity, new TaskCallback<ResponseResult<UserInfo>>() {

			@Override
			public void onPreExecute() {
				contentScrollView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPostExecute(ResponseResult<UserInfo> result) {
				// Stays false unless a non-null result reports success. msg starts as the generic
				// data_exception string and is replaced by the server's msg whenever any result
				// arrives.
				boolean visibility = false;
				String msg = activity.getString(R.string.data_exception);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						visibility = true;
						// bind data
						userInfo = result.resultObject;
						bindUserInfo(userInfo);
						contentScrollView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
					}
				}
				if (!visibility) {
					// show toast
					Toast.makeText(activity, msg,
							Toast.LENGTH_SHORT).show();
					// display
					contentScrollView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}
		}).execute(userId);
	}
	/**
	 * action is the operate button's text. Only an exact match with the reinstate string
	 * runs restoreStaff(); any other text runs removeStaff().
	 */
	private void showConfirmDialog(final String action) {
		// A new dialog is built on every call, and its listener captures action for the branch in
		// onConfirm.
		ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity,
				new ConfirmDialog.ConfirmListener<Void>() {

					@Override
					public void onConfirm(Void... params) {
						if(activity.getString(R.string.reinstate).equals(action)){
							restoreStaff();
						}else{
							removeStaff();
						}
										
					}

					@Override
					public void onCancelClick() {

					}
				});
		
		// The prompt is "确定" followed by the button text, so the dialog names the same action the
		// user tapped.
		confirmDialog.setMessage("确定" + action + "？");
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}
	/**
	 * 复职
	 */
	private void restoreStaff() {
		// Runs UserActivateTask for userId. The progress dialog is dismissed before the result is
		// checked, so it closes on both success and failure.
		new UserActivateTask(activity, new TaskCallback<ResponseResult<Void>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean success = false;
				String msg = activity.getString(R.string.data_exception);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						// Returns RESULT_OK to an activity that started this one for a result,
						// then closes the screen; on failure the screen stays and the message is
						// toasted.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}
		}).execute(userId);
	}
	/**
	 * 删除员工
	 */
	private void removeStaff() {
		// Same flow as restoreStaff, but runs InvalidateUserTask.
		new InvalidateUserTask(activity, new TaskCallback<ResponseResult<Void>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean success = false;
				String msg = activity.getString(R.string.data_exception);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}
		}).execute(userId);
	}
	
	private void bindUserInfo(UserInfo userInfo) {
		// A null user leaves every view as it was, including the still-hidden content state from
		// onPreExecute.
		if(userInfo == null)
			return;
		// The placeholder is set before loadUrl so something shows while the remote avatar loads.
		avatarImage.setPlaceholder(R.drawable.default_emp_profile);
		String imgUrl = userInfo.headicon;
		if (!TextUtils.isEmpty(imgUrl)) {
			avatarImage.loadUrl(imgUrl);
		} else {
			avatarImage.setImageResource(R.drawable.default_emp_profile);
		}
		// 图片、真实姓名、用户状态，都没有数据，隐藏个人信息布局
		if(TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(userInfo.realName) && TextUtils.isEmpty(userInfo.userStatus)){
			profileLayout.setVisibility(View.GONE);
		}
		realNameText.setText(userInfo.realName);
		phoneText.setText(userInfo.phone);
		State userStatusOption = userInfo.userStatusOption;
		// Only a non-null userStatusOption with value "0" shows the working label in green; a null
		// option or any other value shows the leave label in red.
		if(userStatusOption != null && "0".equals(userStatusOption.getValue())){
			statusText.setText("在职");
			statusText.setTextColor(activity.getResources().getColor(R.color.green_light));
			statusIcon.setBackgroundResource(R.drawable.emp_working_icon);
		}else{
			statusText.setText("离职");
			statusText.setTextColor(activity.getResources().getColor(R.color.red_light));
			statusIcon.setBackgroundResource(R.drawable.emp_leave_icon);
		}
		UserInfo userInfoCurrent = UserSession.getUserInfo();
		// 如果查看自己不允许任何操作
		if(userInfoCurrent != null && userId != null && userId.equals(userInfoCurrent.userId)){
			operateLayout.setVisibility(View.GONE);
			secondDivider.setVisibility(View.GONE);
			thirdDivider.setVisibility(View.GONE);
			firstDivider.setVisibility(View.GONE);
			fourthDivider.setVisibility(View.GONE);
		}else{
			// The intent extra takes precedence. A non-empty value other than "0" or "1" leaves
			// the button's layout text unchanged, while an empty extra falls back to comparing
			// userStatus with "在职".
			if(!TextUtils.isEmpty(activeState)){
				if("0".equals(activeState)){
					operateText.setText(activity.getString(R.string.remove));
				}else if("1".equals(activeState)){
					operateText.setText(activity.getString(R.string.reinstate));
				}
			}else{
				if("在职".equals(userInfo.userStatus)){
					operateText.setText(activity.getString(R.string.remove));
				}else{
					operateText.setText(activity.getString(R.string.reinstate));
				}
			}
		}
		// 角色信息
		if (userInfo.roles != null && userInfo.roles.size() > 0) {
			roleList.clear();
			// Assigned by reference, so later changes through roleList also reach userInfo.roles.
			roleList = userInfo.roles;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < userInfo.roles.size(); i++) {
				Role role = userInfo.roles.get(i);
				if (role != null) {
					String userRole = role.name;
					if (i == 0) {
						if (!sb.toString().contains(userRole)) {
							sb.append(userRole);
						}
					} else {
						if (!sb.toString().contains(userRole)) {
							sb.append("，" + userRole);
						}
					}
				}
			}
			roleText.setText(sb.toString());
		}else{
			roleText.setText(activity.getString(R.string.nothing));
		}
		// 职务信息
		if (userInfo.jobs != null && userInfo.jobs.size() > 0) {
			jobList.clear();
			// Assigned by reference, so later changes through jobList also reach userInfo.jobs.
			jobList = userInfo.jobs;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < userInfo.jobs.size(); i++) {
				Job job = userInfo.jobs.get(i);
				if (job != null) {
					String userJob = job.name;
					if (i == 0) {
						if (!sb.toString().contains(userJob)) {
							sb.append(userJob);
						}
					} else {
						if (!sb.toString().contains(userJob)) {
							sb.append("，" + userJob);
						}
					}
				}
			}
			jobText.setText(sb.toString());
		}else{
			jobText.setText(activity.getString(R.string.nothing));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emp_profile_image:
			// Opens the large-image viewer with a one-item list at index 0, and only when a loaded
			// avatar URL exists.
			if (userInfo != null && !TextUtils.isEmpty(userInfo.headicon)) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(userInfo.headicon);
				ActivityNavigator.openMultiBigImage(activity, list, 0);
			}
			break;
		case R.id.ll_item_safe_info_left:
			// Passes the button's current text, which showConfirmDialog compares with the
			// reinstate string to choose the task.
			showConfirmDialog(operateText.getText().toString());
			break;
		case R.id.empty_layout:
			init();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Changes only the displayed text; jobList is left as it was.
	 */
	public void setJobsText(String jobsText) {
		jobText.setText(jobsText);
	}
	/**
	 * Replaces the list's contents rather than adding to them, and keeps the old contents when
	 * result.jobs is null or empty. result itself must not be null, because its field is read
	 * directly.
	 */
	public void appendJobs(SelectRoleAndJobResult result) {
		if(result.jobs != null && result.jobs.size()>0){
			jobList.clear();
			jobList.addAll(result.jobs);
		}
		
	}
	/**
	 * Changes only the displayed text; roleList is left as it was.
	 */
	public void setRolesText(String allRolesText) {
		roleText.setText(allRolesText);
	}
	/**
	 * Replaces roleList's contents with result.roles, and keeps the old contents when result.roles
	 * is null or empty. result must not be null.
	 */
	public void appendRoles(SelectRoleAndJobResult result) {
		if(result.roles != null && result.roles.size()>0){
			roleList.clear();
			roleList.addAll(result.roles);
		}
		
	}
}
