/*
 * Loads the reception settings from the server, shows the stored plate prefix in an input field,
 * and on submit sends the edited prefix back. initView caches the activity, finds the views, wires
 * the submit button and then starts the load. The load callback stores the returned model and its
 * print flag in fields through static accessors. saveSetting reuses that model, or a fresh one if
 * nothing was loaded, writes the input and the flag back into it, and finishes the activity when
 * the save succeeds.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ReceptionSettingModel;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.ReceptionSettingSaveTask;
import app.task2.SettingDetailTask;

/**
 * 接车设置
 * 
 */
public class ReceptionSettingFragment extends BaseProgressFragment implements View.OnClickListener{
	public static final String TAG = ReceptionSettingFragment.class.getSimpleName();
	private Activity activity;
	private EditText preCarNumberInput;
	
	private Button submitButton;
	/**
	 * Model from the last successful load. It is null until then, and saveSetting edits it in
	 * place.
	 */
	private ReceptionSettingModel setting;
	/**
	 * Copied from the loaded model and written back on save. Nothing in this screen changes it,
	 * and it stays false if the load did not fill it.
	 */
	private boolean needPrint;
	
	private void findViews(View view){
		this.preCarNumberInput = (EditText)view.findViewById(R.id.pre_car_number_input);
		this.submitButton = (Button)view.findViewById(R.id.btn_submit);
	}
	
	/**
	 * Shows the progress dialog while the task runs. The fields and the input are updated only
	 * when the result is successful and both the result object and its model are non-null. Any
	 * other outcome leaves them untouched and shows no message.
	 */
	private void loadSetting(){
		SettingDetailTask task = new SettingDetailTask(activity, new TaskListener<ResponseResult<SettingDetailResult>>() {
			
			@Override
			public void onProgressUpdate(String... values) {
			}
			
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
			
			@Override
			public void onPostExecute(ResponseResult<SettingDetailResult> result) {
				dismissProgressDialog();
				String msg = ReceptionSettingFragment.getHostActivity(ReceptionSettingFragment.this).getString(R.string.err_msg);
				if(result != null && result.success){
					SettingDetailResult r = result.resultObject;
					if(r != null){
						ReceptionSettingModel s = r.receptionSettingModel;
						if(s != null){
							ReceptionSettingFragment.setSetting(ReceptionSettingFragment.this,s);
							// Copies the model's print flag into needPrint.
							if(ReceptionSettingFragment.getSetting(ReceptionSettingFragment.this).isNeedPrint){
								ReceptionSettingFragment.setNeedPrint(ReceptionSettingFragment.this,true);
							}else{
								ReceptionSettingFragment.setNeedPrint(ReceptionSettingFragment.this,false);
							}
							String preCarNumberStr = r.receptionSettingModel.preCarNumber;
							ReceptionSettingFragment.getPreCarNumberInput(ReceptionSettingFragment.this).setText(preCarNumberStr);
							// Moves the cursor to the end of the text. The null check is needed
							// because length() is called on the value.
							if(preCarNumberStr!=null){
								ReceptionSettingFragment.getPreCarNumberInput(ReceptionSettingFragment.this).setSelection(preCarNumberStr.length());
							}
						}
					}
				}
			}
		});
		task.execute();
	}
	
	private void init() {
		this.preCarNumberInput.setHint("例：广州请输入粤A");
		loadSetting();
	}

	private void setListener(){
		this.submitButton.setOnClickListener(this);
	}
	
	@Override
	protected void initView(View contentView) {
		this.activity = this.getActivity();
		this.findViews(contentView);
		this.setListener();
		this.init();
	}

	/**
	 * Creates a model when none was loaded, so saving works even after a failed load. The input is
	 * trimmed and upper-cased, so " a1 " is saved as "A1", and empty input is saved as an empty
	 * string. The model is wrapped in a SettingDetailResult to serve as the request body.
	 */
	public void saveSetting(){
		if(this.setting == null){
			this.setting = new ReceptionSettingModel();
		}
		String preCarNumberStr = this.preCarNumberInput.getText().toString().trim().toUpperCase();
		this.setting.preCarNumber = preCarNumberStr;
		this.setting.isNeedPrint = this.needPrint;
		SettingDetailResult request = new SettingDetailResult();
		request.receptionSettingModel = this.setting;
		ReceptionSettingSaveTask task = new ReceptionSettingSaveTask(activity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onProgressUpdate(String... values) {
			}
			
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
			
			// On success the activity finishes. Otherwise a toast shows the server's msg, or the
			// default error text if there was no result at all.
			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				String msg = ReceptionSettingFragment.getHostActivity(ReceptionSettingFragment.this).getString(R.string.err_msg);
				boolean success = false;
				if(result != null){
					msg = result.msg;
					success = result.success;
					if(success){
						ReceptionSettingFragment.getHostActivity(ReceptionSettingFragment.this).finish();
					}
				}
				if(!success){
					Toast.makeText(ReceptionSettingFragment.getHostActivity(ReceptionSettingFragment.this), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			saveSetting();
			break;
		}
	}

	/**
	 * These static accessors give the anonymous task listeners access to private state.
	 */
	static EditText getPreCarNumberInput(ReceptionSettingFragment receptionSettingFragment) {
		return receptionSettingFragment.preCarNumberInput;
	}
	
	static Activity getHostActivity(ReceptionSettingFragment receptionSettingFragment) {
		return receptionSettingFragment.activity;
	}

	static ReceptionSettingModel getSetting(ReceptionSettingFragment receptionSettingFragment) {
		return receptionSettingFragment.setting;
	}

	static void setNeedPrint(ReceptionSettingFragment receptionSettingFragment, boolean b) {
		receptionSettingFragment.needPrint = b;
	}

	static void setSetting(ReceptionSettingFragment receptionSettingFragment, ReceptionSettingModel s) {
		receptionSettingFragment.setting = s;
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_reception_setting;
	}

}
