/*
 * Form for a source type with a name field and two on/off rows, active and share. init reads a
 * SourceTypeInfo extra from the hosting activity's intent and, when one is present, prefills the
 * name and both flags. onClick flips the flags and their icons. save() validates the name, sends
 * name, flags and any existing id through SaveSourceTypeTask, and on success posts an EventBus
 * message and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.EditSourceTypeRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import app.task2.SaveSourceTypeTask;
import app.util3.CompanyUtils;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 添加/编辑来源类型界面
 *
 */
public class SourceTypeEditFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = BillSettingFragment.class.getSimpleName();
	private Activity activity;
	private EditText nameInput;
	private LinearLayout activeLayout;
	private ImageView activeIcon;
	private LinearLayout shareLayout;
	private ImageView shareIcon;
	/**
	 * Comes from the intent extra; when it is null the fields keep their defaults and save sends
	 * no billSourceTypeId.
	 */
	private SourceTypeInfo sourceType;
	/**
	 * Both flags start as true for a blank form and are overwritten by an incoming source type.
	 */
	private boolean isActive = true;
	private boolean isShare = true;

	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.edit_source_type_frag;
	}

	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	private void findViews(View contentView) {
		nameInput = (EditText) contentView.findViewById(R.id.sourcetype_name);
		activeLayout = (LinearLayout) contentView.findViewById(R.id.ll_state);
		activeIcon = (ImageView) contentView.findViewById(R.id.iv_activestate);
		shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_share);
		shareIcon = (ImageView) contentView.findViewById(R.id.iv_share);
	}

	private void init() {
		// Reads the extra stored under the key "SourceTypeInfo" in the hosting activity's intent.
		sourceType = (SourceTypeInfo) activity.getIntent().getSerializableExtra("SourceTypeInfo");
		// The share row is shown only to a central company; for other companies isShare is still
		// sent, unchanged from its default or prefilled value.
		if (CompanyUtils.isCentralCompany()) {
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}

		if (sourceType != null) {
			nameInput.setText(sourceType.name);
			// Puts the cursor after the prefilled name.
			nameInput.setSelection(nameInput.length());
			isActive = sourceType.isActive;
			isShare = sourceType.isShare;
			if (isActive) {
				activeIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.setting_true);
			} else {
				activeIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.setting_false);
			}
			if (isShare) {
				shareIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.setting_true);
			} else {
				shareIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.setting_false);
			}
		}
	}

	private void setListener() {
		activeLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
	}

	public void save() {
		EditSourceTypeRequest request = new EditSourceTypeRequest();
		if (sourceType != null) {
			request.billSourceTypeId = sourceType.billSourceTypeId;
		}
		String name = nameInput.getText().toString();
		// Validation stops before any request is made: an empty name, or one longer than 10
		// characters, is rejected with a toast; an 11-character name fails and a 10-character one
		// passes.
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showSampleToast(activity, "请输入来源名称");
			return;
		} else if (name.length() > 10) {
			ToastUtils.showSampleToast(activity, "来源名称不能超过10个字");
			return;
		}
		request.name = name;
		request.isActive = isActive;
		request.isShare = isShare;
		SaveSourceTypeTask saveSourceTypeTask = new SaveSourceTypeTask(activity, new TaskCallback<ResponseResult<Void>>() {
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
				String errString = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				if (result != null) {
					errString = result.msg;
					if (result.success) {
						success = true;
						ToastUtils.showSampleToast(activity, "操作成功");
						EventMessage eventMessage = new EventMessage();
						// On success the "select_source_type" message is posted on the default
						// EventBus before the activity is finished.
						eventMessage.setAction("select_source_type");
						EventBus.getDefault().post(eventMessage);
						activity.finish();
					}
				}
				if (!success) {
					ToastUtils.showSampleToast(activity, errString);
				}
			}
		});
		saveSourceTypeTask.setRequest(request);
		saveSourceTypeTask.execute();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// Tapping a row flips its flag and sets the matching icon; the new value is sent only when
		// save runs.
		case R.id.ll_state:
			if (isActive) {
				isActive = false;
				activeIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.setting_false);
			} else {
				isActive = true;
				activeIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.setting_true);
			}
			break;
		case R.id.ll_share:
			if (isShare) {
				isShare = false;
				shareIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.setting_false);
			} else {
				isShare = true;
				shareIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.setting_true);
			}
			break;
		default:
			break;
		}
	}
}
