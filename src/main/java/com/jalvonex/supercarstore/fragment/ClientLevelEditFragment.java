/*
 * Adds or renames a client level. The host intent may carry a State under "ClientLevel"; its
 * description is prefilled and its value marks the request as an edit, and without it submit sends
 * a request for a new level. submit rejects an empty name and runs ClientLevelSaveTask behind a
 * progress dialog. On success it returns RESULT_OK and closes the activity; otherwise it toasts
 * the server message or a generic failure text.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ClientLevel;
import com.jalvonex.supercarstore.model.ClientLevelRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.ClientLevelSaveTask;

public class ClientLevelEditFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = ClientLevelEditFragment.class.getSimpleName();
	private Activity activity;
	private EditText descEdit;
	/**
	 * Level being edited, or null when a new level is being added.
	 */
	private State level;

	@Override
	protected int getContentView() {
		return R.layout.fragment_client_level_edit;
	}

	private void findViews(View v) {
		descEdit = (EditText) v.findViewById(R.id.et_level_name);
	}

	private void init() {
		level=(State) activity.getIntent().getSerializableExtra("ClientLevel");
		if(level!=null){
			descEdit.setText(level.getDesc());
		}
	}

	private void setListener() {

	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
	}
	
	public void submit(){
		String desc = descEdit.getText().toString();
		if (TextUtils.isEmpty(desc)) {
			Toast.makeText(activity, "请输入客户级别", Toast.LENGTH_SHORT).show();
			return;
		}
		ClientLevelRequest request = new ClientLevelRequest();
		// With a level, clientLevel carries its value and isEdit is true. Without one, both keep
		// their default values and only the name is sent.
		if(level!=null){
			request.clientLevel=level.getValue();
			request.isEdit=true;
		}
		request.clientLevelName = desc;
		ClientLevelSaveTask task = new ClientLevelSaveTask(activity,
				new TaskListener<ResponseResult<ClientLevel>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<ClientLevel> rsp) {
						dismissProgressDialog();
						String errMsg = activity.getString(
								R.string.common_failed);
						boolean isSuccess = false;
						if (rsp != null) {
							// The server message replaces the generic text as soon as a response
							// exists, so the generic text appears only for a null response.
							errMsg = rsp.msg;
							if (rsp.success) {
								isSuccess = true;
								// The result is set before finish so it reaches the activity that
								// started this one for a result.
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							} else
								isSuccess = false;
						}

						if (!isSuccess)
							Toast.makeText(activity, errMsg,
									Toast.LENGTH_SHORT).show();
					}
				});
		task.setRequest(request);
		task.execute();

	}

}
