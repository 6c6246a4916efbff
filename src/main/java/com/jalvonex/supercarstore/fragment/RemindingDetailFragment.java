/*
 * Shows the processing log of one reminding as a list. After initView finds the list view,
 * loadLogs starts a RemindingLogsTask for the id held in the hosting activity's intent extra
 * "remindingId". The task listener shows a progress dialog before the request and dismisses it
 * afterwards. It then either fills the list through a ViewHolderAdapter or shows a toast with the
 * server message or a network error text. The activity field is set in initView before loading
 * starts, because both the request and the listener read it.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.RemindingDetailRequest;
import com.jalvonex.supercarstore.model.RemindingLog;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.task2.RemindingLogsTask;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class RemindingDetailFragment extends BaseProgressFragment {
	private static final String TAG = RemindingDetailFragment.class.getSimpleName();

	private Activity activity;

	private ListView listView;

	private void findListView(View view) {
		listView = (ListView) view.findViewById(R.id.list_view);
	}

	private void init() {
		loadLogs();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_reminding_detail;
	}

	@Override
	protected void initView(View view) {
		// Captured before init so that loadLogs can read the intent and the listener can build
		// strings and toasts.
		activity = getActivity();

		findListView(view);
		setListener();
		init();

	}

	private void setListener() {

	}

	// ================ Data Loading and Display
	public void loadLogs() {
		RemindingDetailRequest request = new RemindingDetailRequest();
		// getStringExtra returns null when the extra is absent, and the request then carries a
		// null id.
		request.remindingId = activity.getIntent().getStringExtra("remindingId");
		TaskListener listener = new TaskListener<ResponseResult<ArrayList<RemindingLog>>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();

			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<RemindingLog>> result) {
				dismissProgressDialog();

				// This fallback text is shown only when the task delivers no result at all.
				String msg = activity.getString(R.string.net_or_server_exception);
				boolean success = false;
				if (result != null) {
					// When the result is present but not successful, the server's own message
					// replaces the fallback and is shown in the toast.
					msg = result.msg;
					if (result.success) {
						success = true;
						showLogList(result.resultObject);
					}
				}
				if (!success) {
					ToastUtils.showSampleToast(activity, msg);
				}

			}
		};
		RemindingLogsTask task = new RemindingLogsTask(activity, listener);
		task.setRequest(request);
		task.execute();
	}

	private void showLogList(List<RemindingLog> list) {
		// A new adapter is built on every successful load, so the list shows only the latest batch
		// of logs.
		ViewHolderAdapter<RemindingLog> adapter = new ViewHolderAdapter<RemindingLog>(activity, list,
				R.layout.reminding_log_item) {

			@Override
			public void convert(ViewHolder holder, RemindingLog result, int position) {
				TextView remindingStateView = (TextView) holder.findView(R.id.remindingStateView);
				TextView operationView = (TextView) holder.findView(R.id.operationView);
				TextView detailView = (TextView) holder.findView(R.id.detailView);
				TextView timeView = (TextView) holder.findView(R.id.timeView);

				// The state is wrapped in brackets, so a desc of "Done" shows as "[Done]". A
				// missing state option leaves the view blank.
				if (result.remindingStateOption != null) {
					remindingStateView.setText("[" + result.remindingStateOption.desc + "]");
				} else {
					remindingStateView.setText("");
				}
				// The operator name and type description are joined with no separator between
				// them.
				operationView.setText(result.operatorName + result.typeOption.desc);

				detailView.setText(result.detail);

				timeView.setText(result.processTime);
			}
		};
		listView.setAdapter(adapter);
	}

}
