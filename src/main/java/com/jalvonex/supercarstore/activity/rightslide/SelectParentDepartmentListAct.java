/*
 * Shows a right-slide picker of parent departments and returns the chosen one to the caller.
 * onCreate binds the views and reads the current department from the intent extra
 * "ParentDepartment", then starts ListParentDepartmentTask. The task callback switches the loading
 * and empty layouts and, on a non-empty success, puts a placeholder entry with id "-1" first and
 * builds the adapter. The row click handler, selectCurrent and the reset and confirm buttons all
 * share selectedDepartment and selectedPosition, and the adapter draws rows from selectedPosition.
 * Confirm puts selectedDepartment, which may be null, into the result intent under the same key
 * and finishes.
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
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.ParentDepartment;
import com.jalvonex.supercarstore.model.ParentRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ListParentDepartmentTask;

public class SelectParentDepartmentListAct extends BaseRightSlideWindowAct implements OnClickListener {
	public static final String TAG = SelectParentDepartmentListAct.class.getSimpleName();
	private Activity activity;
	private TextView titleView;
	private ListView listView;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private Button resetButton;
	private Button confirmButton;

	private ParentDepartment selectedDepartment;
	private ViewHolderAdapter<ParentDepartment> adapter;
	/**
	 * Index into the adapter's list of the highlighted row; -1 matches no row position, so convert
	 * highlights nothing.
	 */
	private int selectedPosition = -1;

	/**
	 * Sends an empty ParentRequest; onPreExecute shows the loading layout and hides the empty
	 * layout before the result arrives.
	 */
	private void requestDepartments() {
		ParentRequest parentRequest = new ParentRequest();
		ListParentDepartmentTask task = new ListParentDepartmentTask(activity,
				new TaskListener<ResponseResult<List<ParentDepartment>>>() {
					@Override
					public void onPostExecute(ResponseResult<List<ParentDepartment>> result) {
						loadingLayout.setVisibility(View.GONE);
						// flag stays false unless the result is non-null and reports success, so a
						// null result falls through to the toast with the load-error string.
						boolean flag = false;
						String msg = activity.getString(R.string.loaderror);
						if (result != null) {
							msg = result.msg;
							flag = result.success;
							if (flag) {
								List<ParentDepartment> datasourceList = result.resultObject;
								if (datasourceList != null && datasourceList.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									// "none" entry at the top of the list
									ParentDepartment parentDepartment = new ParentDepartment();
									parentDepartment.id = "-1";
									parentDepartment.name = "无";
									// Inserting at index 0 shifts every server entry down by one,
									// so selectedPosition counts this entry too; a department
									// passed in with id "-1" matches it and highlights row 0.
									datasourceList.add(0, parentDepartment);
									setupAdapter(datasourceList);
								} else {
									// A successful but null or empty list shows the empty layout
									// with no toast, because flag is already true.
									emptyLayout.setVisibility(View.VISIBLE);
								}
							}
						}
						if (!flag) {
							emptyLayout.setVisibility(View.VISIBLE);
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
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
		task.setParentRequest(parentRequest);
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
	 * Each row is redrawn from selectedPosition; a row click stores that row's position and item,
	 * then notifyDataSetChanged clears the old highlight and draws the new one.
	 */
	private void setupAdapter(List<ParentDepartment> datasourceList) {
		adapter = new ViewHolderAdapter<ParentDepartment>(activity, datasourceList, R.layout.right_slide_list_item_1) {
			@Override
			public void convert(ViewHolder viewHodler, final ParentDepartment data, final int position) {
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
						selectedDepartment = data;
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(adapter);
		// Restores the highlight for the department passed in, which can only be done once the
		// list has arrived.
		selectCurrent(datasourceList);
	}

	private void readIntentAndLoad() {
		Intent intent = activity.getIntent();
		selectedDepartment = (ParentDepartment) intent.getSerializableExtra("ParentDepartment");
		requestDepartments();
	}

	/**
	 * Takes the first entry whose id equals the preselected id; e.g. list [placeholder "-1", A
	 * "5", B "7"] with preselected "7" gives selectedPosition 2, and with no match
	 * selectedPosition keeps its value.
	 */
	private void selectCurrent(List<ParentDepartment> datasourceList) {
		if (selectedDepartment == null) {
			return;
		}
		for (int i = 0; i < datasourceList.size(); i++) {
			ParentDepartment temp = datasourceList.get(i);
			if (selectedDepartment.id.equals(temp.id)) {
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
			intent.putExtra("ParentDepartment", selectedDepartment);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.reset_button:
			// Clears both the item and the index, so a confirm after reset returns a null extra
			// and no row is highlighted.
			selectedDepartment = null;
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
		setContentView(R.layout.right_slide_window_activity_layout);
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
