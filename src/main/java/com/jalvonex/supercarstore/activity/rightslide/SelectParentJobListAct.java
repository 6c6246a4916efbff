/*
 * Shows a right-slide picker of parent jobs and returns the chosen one to the caller. onCreate
 * binds the views and reads the current job from the intent extra "JobParent", then runs
 * ListParentJobTask. Its callback hides the loading layout and either builds the adapter from a
 * non-empty successful list or shows the empty layout, adding a toast on failure. The row click
 * handler, selectCurrent and the reset and confirm buttons share selectedJob and selectedPosition,
 * and the adapter draws rows from selectedPosition. Confirm returns selectedJob, which may be
 * null, under the same key and finishes.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import org.android.tools.Toast.ToastUtils;

import app.task2.ListParentJobTask;

public class SelectParentJobListAct extends BaseRightSlideWindowAct implements OnClickListener {
	public static final String TAG = SelectParentJobListAct.class.getSimpleName();
	private Activity activity;
	private TextView titleView;
	private ListView listView;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private Button resetButton;
	private Button confirmButton;

	private JobParent selectedJob;
	private ViewHolderAdapter<JobParent> adapter;
	/**
	 * Index of the highlighted row in the server list; -1 matches no row position, so no row is
	 * highlighted.
	 */
	private int selectedPosition = -1;

	/**
	 * Unlike the department picker, the task gets no request object and no placeholder row is
	 * added, so positions map straight onto the server list.
	 */
	private void requestJobs() {
		ListParentJobTask task = new ListParentJobTask(activity, new TaskListener<ResponseResult<List<JobParent>>>() {
			@Override
			public void onPostExecute(ResponseResult<List<JobParent>> result) {
				loadingLayout.setVisibility(View.GONE);
				// flag becomes true only for a non-null successful result, so a null result shows
				// the empty layout and a toast with the load-error string.
				boolean flag = false;
				String msg = activity.getString(R.string.loaderror);
				if (result != null) {
					msg = result.msg;
					flag = result.success;
					if (flag) {
						List<JobParent> datasourceList = result.resultObject;
						if (datasourceList != null && datasourceList.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							setupAdapter(datasourceList);
						} else {
							// A successful but null or empty list shows the empty layout with no
							// toast, because flag is already true.
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				if (!flag) {
					emptyLayout.setVisibility(View.VISIBLE);
					ToastUtils.showSampleToast(activity, msg);
				}
			}

			@Override
			public void onPreExecute() {
				loadingLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		task.execute();
	}

	private void bindClickListeners() {
		confirmButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
	}

	private void findViews() {
		titleView = (TextView)findViewById(R.id.widget_title_textview);
		listView = (ListView) findViewById(R.id.right_slide_listview);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		resetButton = (Button) findViewById(R.id.reset_button);
		confirmButton = (Button) findViewById(R.id.confirm_button);
	}

	/**
	 * convert compares each row's position with selectedPosition; a row click stores that position
	 * and item, and notifyDataSetChanged redraws every row so only one stays highlighted.
	 */
	private void setupAdapter(List<JobParent> datasourceList) {
		adapter = new ViewHolderAdapter<JobParent>(activity, datasourceList, R.layout.right_slide_list_item_1) {
			@Override
			public void convert(ViewHolder viewHodler, final JobParent data, final int position) {
				LinearLayout totalListItemLayout = (LinearLayout) viewHodler.findView(R.id.totalListItemLayout);
				TextView itemTextView = (TextView) viewHodler.findView(R.id.itemTextView);
				ImageView selectIconImageView = (ImageView) viewHodler.findView(R.id.selectIconImageView);
				itemTextView.setText(data.name);
				if (selectedPosition == position) {
					itemTextView.setTextColor(activity.getResources().getColor(R.color.mc_Red));
					selectIconImageView.setVisibility(View.VISIBLE);
				} else {
					itemTextView.setTextColor(activity.getResources().getColor(R.color.mc_FontColor_Light));
					selectIconImageView.setVisibility(View.INVISIBLE);
				}
				totalListItemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedPosition = position;
						selectedJob = data;
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(adapter);
		// Restores the highlight for the job passed in, which needs the loaded list.
		selectCurrent(datasourceList);
	}

	private void readIntentAndLoad() {
		Intent intent = activity.getIntent();
		selectedJob = (JobParent) intent.getSerializableExtra("JobParent");
		requestJobs();
	}

	/**
	 * Takes the first entry whose id equals the preselected id; e.g. ids ["3", "8"] with
	 * preselected "8" gives selectedPosition 1, and with no match selectedPosition keeps its
	 * value.
	 */
	private void selectCurrent(List<JobParent> datasourceList) {
		if (selectedJob == null) {
			return;
		}
		for (int i = 0; i < datasourceList.size(); i++) {
			JobParent temp = datasourceList.get(i);
			if (selectedJob.id.equals(temp.id)) {
				selectedPosition = i;
				break;
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_button:
				Intent intent = new Intent();
				intent.putExtra("JobParent", selectedJob);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;
			case R.id.reset_button:
				// Clears both fields, so a confirm right after reset returns a null "JobParent"
				// extra.
				selectedJob = null;
				selectedPosition = -1;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// right-slide window layout for the job list
		setContentView(R.layout.select_parent_job_list_act);
		super.onCreate(savedInstanceState);
		// activity must be assigned before readIntentAndLoad, because the task, its callback and
		// the adapter all use it.
		activity = this;
		findViews();
		bindClickListeners();
		readIntentAndLoad();
	}

	@Override
	public float getWidthRatio() {
		return 0.7f;
	}
}
