/*
 * Collects a check item's name, standard and consequence from three text fields and sends them to
 * the server as a CheckItem. initView must run first, because it caches the host activity and the
 * three fields that save reads. save is the public entry point. It stops at the first empty field
 * with a toast; otherwise it builds the item and hands it to submit. submit runs a
 * DefaultDetectionCategoryTask. On success it sets RESULT_OK and finishes the host activity; on
 * failure it shows the server's message or a timeout string.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.task2.DefaultDetectionCategoryTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CheckItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import java.util.List;

public class AddCheckItemFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = AddCheckItemFragment.class.getSimpleName();

	private Activity activity;
	private EditText nameEdit;
	private EditText standardEdit;
	private EditText consequenceEdit;

	/**
	 * Runs the request asynchronously, and the callback dismisses the dialog before deciding the
	 * outcome. The timeout string is used only when result is null, so a non-null failed result
	 * shows result.msg instead.
	 */
	private void submit(CheckItem checkItem) {
		DefaultDetectionCategoryTask task = new DefaultDetectionCategoryTask(
				activity,
				new TaskCallback<ResponseResult<List<CheckItem>>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(
							ResponseResult<List<CheckItem>> result) {
						dismissProgressDialog();
						String errorMsg = activity.getString(R.string.connect_timeout);
						boolean done = false;
						if (result != null) {
							errorMsg = result.msg;
							if (result.success) {
								done = true;
								// Setting RESULT_OK before finish delivers that result to whatever
								// started this activity for a result.
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}
						}
						if (!done) {
							Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
						}
					}

				});
		task.setRequest(checkItem);
		task.execute();
	}
	
	@Override
	protected void initView(View view) {
		// The activity is cached here because save and submit's callback both use it after
		// initView returns.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void findViews(View view) {
		nameEdit = (EditText) view.findViewById(R.id.service_repair_name_edit);
		standardEdit = (EditText) view.findViewById(R.id.service_repair_standard_edit);
		consequenceEdit = (EditText) view.findViewById(R.id.service_repair_consequence_edit);
	}

	private void setListener() {

	}

	private void init() {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_add_repair_item;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Checks the fields in the order name, standard, consequence and returns at the first empty
	 * one, so each call shows at most one toast. TextUtils.isEmpty treats only null or zero-length
	 * text as empty, so a field holding only spaces passes.
	 */
	public void save() {
		String name = nameEdit.getText().toString();
		String standard = standardEdit.getText().toString();
		String consequence = consequenceEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity, "请输入检车项目名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(standard)) {
			Toast.makeText(activity, "请输入本项目检车标准", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(consequence)) {
			Toast.makeText(activity, "请输入本项目损坏后果", Toast.LENGTH_SHORT).show();
			return;
		}
		CheckItem checkItem = new CheckItem();
		checkItem.itemName = name;
		checkItem.standard = standard;
		checkItem.consequence = consequence;
		
		submit(checkItem);
	}

}
