/*
 * Shows the logged-in user's avatar, name, phone and gender. init takes only the userId from the
 * locally stored UserInfo, passes it to UserDetailTask and fills the views from the result. A
 * failed request shows a toast and the avatar placeholder. Empty fields show "未设置" in the gray
 * color, and set fields use the dark color.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;

import app.task2.UserDetailTask;
import permission.LocalStore;

/**
 * 个人主页 Fragment，展示当前登录用户的头像、姓名、手机号（中间部分以星号遮盖）和性别。
 * 进入页面时以本地保存的用户 ID 请求用户详情（UserDetailTask）并填充到界面。
 */
public class UserProfileFragment extends BaseProgressFragment {
	private static final String TAG = UserProfileFragment.class.getSimpleName();
	private Activity activity;

	private RoundedImageView avatarView;
	private TextView avatarPlaceholder;
	private TextView nameText;
	private TextView phoneText;
	private TextView genderText;

	@Override
	protected int getContentView() {
		return R.layout.collected_personal_info_list_frag;
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View rootView) {
		avatarView = (RoundedImageView) rootView.findViewById(R.id.iv_avatar);
		avatarPlaceholder = (TextView) rootView.findViewById(R.id.tv_avatar_placeholder);
		nameText = (TextView) rootView.findViewById(R.id.tv_name);
		phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
		genderText = (TextView) rootView.findViewById(R.id.tv_gender);
	}

	private void fillProfile(UserInfo userInfo) {
		// A successful response with a null result object leaves the views untouched.
		if (userInfo == null) return;
		avatarView.setDefaultImage(R.drawable.default_header);
		// Without a headicon URL, the image view is hidden and the placeholder is shown instead.
		if (!TextUtils.isEmpty(userInfo.headicon)) {
			avatarView.setVisibility(View.VISIBLE);
			avatarView.loadImage(userInfo.headicon);
			avatarPlaceholder.setVisibility(View.GONE);
		} else {
			avatarView.setVisibility(View.GONE);
			avatarPlaceholder.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(userInfo.realName)) {
			nameText.setText(userInfo.realName);
			nameText.setTextColor(getResources().getColor(R.color.color_32393f));
		} else {
			nameText.setText("未设置");
			nameText.setTextColor(getResources().getColor(R.color.color_878588));
		}
		if (!TextUtils.isEmpty(userInfo.phone)) {
			setMaskedPhone(phoneText, userInfo.phone);
			phoneText.setTextColor(getResources().getColor(R.color.color_32393f));
		} else {
			phoneText.setText("未设置");
			phoneText.setTextColor(getResources().getColor(R.color.color_878588));
		}
		// Any value other than "0" or "1", including null, shows as unset.
		if ("0".equals(userInfo.gender)) {//男
			genderText.setText("男");
			genderText.setTextColor(getResources().getColor(R.color.color_32393f));
		} else if ("1".equals(userInfo.gender)) {//女
			genderText.setText("女");
			genderText.setTextColor(getResources().getColor(R.color.color_32393f));
		} else {
			genderText.setText("未设置");
			genderText.setTextColor(getResources().getColor(R.color.color_878588));
		}
	}

	private void init() {
		final UserInfo userInfo = LocalStore.getUserInfo();
		UserDetailTask task = new UserDetailTask(activity, new TaskListener<ResponseResult<UserInfo>>() {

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
				// Stays false when there is no result or success is false; both cases take the
				// toast-and-placeholder path below.
				boolean flag = false;
				String msg = activity.getString(R.string.common_request_failed);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						flag = true;
						fillProfile(result.resultObject);
					} else {
						flag = false;
					}
				}
				if (!flag) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					avatarView.setVisibility(View.GONE);
					avatarPlaceholder.setVisibility(View.VISIBLE);
				}
			}
		});
		// The stored user's id is the task's only argument.
		task.execute(new String[]{userInfo.userId});
	}
	
	private void setListener() {
		//do nothing
	}
	
	/**
	 * Appends s the given number of times; a count of zero or less gives "".
	 */
	private String repeatString(String s, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Null numbers, or numbers of six characters or fewer, are shown as they are. Otherwise the
	 * first three characters and everything from index 7 on are kept, with length minus 7 stars
	 * between them: "12345678901" (11 characters) becomes "123" + "****" + "8901", that is
	 * "123****8901".
	 */
	private void setMaskedPhone(TextView phoneView, String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() <= 6) {
			phoneView.setText(phoneNumber);
		} else {
			String head = phoneNumber.substring(0, 3);
			String tail = phoneNumber.substring(7);
			String masked = head + repeatString("*", phoneNumber.length() - 7) + tail;
			SpannableString ss = new SpannableString(masked);
			phoneView.setText(ss);
		}
	}
}
