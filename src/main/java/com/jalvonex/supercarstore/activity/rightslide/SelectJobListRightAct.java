/*
 * A right-side sliding window that loads the job groups and their sub jobs for one company and
 * lets the user check groups or single sub jobs. Incoming intent extras seed the checked set. A
 * background task fetches the list and builds the expandable-list adapter on success. The check
 * icons in the adapter edit the shared map of selected entries through toggleSelection. The
 * confirm button sends that map back to the caller as a result object, along with the position it
 * was given.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.DepartmentOrJobRequest;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.SelectJobOrDepartmentListResult;
import com.jalvonex.supercarstore.model.SubJob;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import app.task2.JobListTask;

public class SelectJobListRightAct extends BaseRightSlideWindowAct implements OnClickListener {
	public static final String	TAG	= SelectJobListRightAct.class.getSimpleName();
	private Activity activity;
	private ExpandableListView expandableListView;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private String companyId;
	private Button clearButton, confirmButton;
	/**
	 * Position passed in by the caller and returned unchanged on confirm, so the caller can match
	 * the result to the slot it opened this window for; it defaults to 0.
	 */
	private int position;
	/**
	 * Checked entries keyed by id. It holds both groups and sub jobs; sub jobs are stored as
	 * JobParent copies whose parentId points at their group, which is how toggleSelection tells
	 * the two apart.
	 */
	private Map<String, JobParent> selectedJobs = new HashMap<String, JobParent>();
	private SelectJobListAdapter adapter;
	/**
	 * Reads the three intent extras and preloads selectedJobs from any earlier selection, so
	 * reopening the window shows the previous checks; a later entry with the same id overwrites an
	 * earlier one.
	 */
	private void initData(){
		SelectJobOrDepartmentListResult selectJobOrDepartmentListResult = (SelectJobOrDepartmentListResult) activity.getIntent().getSerializableExtra("SelectJobOrDepartmentListResult");
		position = activity.getIntent().getIntExtra("position", 0);
		companyId = activity.getIntent().getStringExtra("companyId");
		if(selectJobOrDepartmentListResult!=null){
			if(selectJobOrDepartmentListResult.jobParentList!=null && selectJobOrDepartmentListResult.jobParentList.size()>0){
				for (JobParent jobParent : selectJobOrDepartmentListResult.jobParentList) {
					selectedJobs.put(jobParent.id, jobParent);
				}
			}
		}
	}
	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}
	/**
	 * Must run after setContentView, because findViewById only searches the inflated content view.
	 */
	private void findViews() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		clearButton = (Button) findViewById(R.id.bt_clear);
		confirmButton = (Button) findViewById(R.id.bt_confirm);
	}
	/**
	 * Called only from a successful, non-empty response, so adapter stays null until then.
	 */
	private void initAdapter() {
		adapter = new SelectJobListAdapter();
		expandableListView.setAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(com.jalvonex.supercarstore.R.layout.select_job_list_right_act);
		super.onCreate(savedInstanceState);
		activity = this;
		// findViews has to come before bindListeners, which dereferences the two buttons.
		findViews();

		bindListeners();
		initData();
		setupList();
	}
	
	private class SelectJobListAdapter extends BaseExpandableListAdapter {

		final class GroupViewHolder {
			TextView nameText;
			ImageView expandIcon;
			ImageView checkIcon;
		}

		final class ChildViewHolder {
			LinearLayout rootLayout;
			TextView nameText;
			ImageView checkIcon;
		}

		/**
		 * Returns null instead of throwing when the group list or the group's sub job list is
		 * missing.
		 */
		@Override
		public SubJob getChild(int groupPosition, int childPosition) {
			if (jobParents != null && jobParents.get(groupPosition) != null
					&& jobParents.get(groupPosition).subJobs != null) {
				return jobParents.get(groupPosition).subJobs.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public JobParent getGroup(int groupPosition) {
			if (jobParents != null) {
				return jobParents.get(groupPosition);
			}
			return null;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_department, null);
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// Reads the row's sub job again on each bind because recycled views carry another
			// row's holder; the final copy is what the click listener captures.
			final SubJob a = jobParents.get(groupPosition).subJobs.get(childPosition);
			holder.nameText.setText(a.name);
			if(selectedJobs.containsKey(a.id)){
				holder.checkIcon.setImageResource(R.drawable.pl_sifht_item_select_people);
			}else{
				holder.checkIcon.setImageResource(R.drawable.pl_sifht_item_unselect_people);
			}
			// A fresh listener replaces the old one on every bind, so a recycled icon always acts
			// on the sub job now shown.
			holder.checkIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking a checked item only removes its own id; clicking an unchecked one
					// goes through toggleSelection so that its group is unchecked.
					if (selectedJobs.containsKey(a.id)) {
						selectedJobs.remove(a.id);
					} else {
						toggleSelection(null, a);
					}
					// Rebinds every visible row so that both the group and child icons match the
					// map after any removals.
					SelectJobListAdapter.this.notifyDataSetChanged();;
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (jobParents != null && jobParents.get(groupPosition) != null
					&& jobParents.get(groupPosition).subJobs != null) {
				return jobParents.get(groupPosition).subJobs.size();
			}
			return 0;
		}


		@Override
		public int getGroupCount() {
			if (jobParents != null) {
				return jobParents.size();
			}
			return 0;
		}


		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_department_expandablelistview,
						null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_right);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// Returns the inflated view unfilled when the group at this position is null.
			final JobParent a = getGroup(groupPosition);
			if(a==null){
				return convertView;
			}
			holder.nameText.setText(a.name);

			if (isExpanded) {
				holder.expandIcon.setImageResource(R.drawable.pl_sifht_item_up);
			} else {
				holder.expandIcon.setImageResource(R.drawable.pl_sidebar_option_arrow_right);
			}
			if(selectedJobs.containsKey(a.id)){
				holder.checkIcon.setImageResource(R.drawable.pl_sifht_item_select_people);
			}else{
				holder.checkIcon.setImageResource(R.drawable.pl_sifht_item_unselect_people);
			}
			holder.checkIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedJobs.containsKey(a.id)) {
						selectedJobs.remove(a.id);
					} else {
						toggleSelection(a, null);
					}
					SelectJobListAdapter.this.notifyDataSetChanged();;
				}
			});
			return convertView;
		}

		/**
		 * Ids are plain positions and hasStableIds is false, so ids are not kept across data
		 * changes.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Child rows are not selectable, so selection happens only through the check icons.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}
	/**
	 * Selects a group or a sub job, dropping selected entries that it covers or that cover it.
	 */
	private void toggleSelection(JobParent group, SubJob child) {
			// Ids are gathered first and removed afterwards, because removing from a HashMap while
			// iterating its entrySet throws ConcurrentModificationException.
			List<String> needRemoves = new ArrayList<String>();
			if (group != null) {
				for (Map.Entry<String, JobParent> entry : selectedJobs.entrySet()) {
					JobParent selectedJobParent = entry.getValue();
					// Selecting a group drops its checked sub jobs. For example, {S1(parent G1),
					// S2(parent G2)} plus group G1 gives {S2, G1}.
					if (group.id.equals(selectedJobParent.parentId)) {
						needRemoves.add(selectedJobParent.id);
					}
				}
				if (needRemoves.size() > 0) {
					for (int i = 0; i < needRemoves.size(); i++) {
						String id = needRemoves.get(i);
						selectedJobs.remove(id);
					}
				}

				selectedJobs.put(group.id, group);

			} else if (child != null) {
				for (Map.Entry<String, JobParent> entry : selectedJobs.entrySet()) {
					JobParent selectedJobParent = entry.getValue();
					// Selecting a sub job drops its checked parent group. For example, {G1} plus
					// S1 with parentId G1 gives {S1}.
					if (child.parentId.equals(selectedJobParent.id)) {
						needRemoves.add(selectedJobParent.id);
					}
				}
				if (needRemoves.size() > 0) {
					for (int i = 0; i < needRemoves.size(); i++) {
						String id = needRemoves.get(i);
						selectedJobs.remove(id);
					}
				}

				// The sub job is wrapped as a JobParent so the map and the returned result hold a
				// single type; parentId is copied so a later group selection can find it.
				JobParent jobParent = new JobParent();
				jobParent.id = child.id;
				jobParent.name = child.name;
				jobParent.parentId = child.parentId;
				selectedJobs.put(child.id, jobParent);
			}
	}
	/**
	 * Starts empty so the count methods return 0 before any response; it is replaced by the
	 * response list on success.
	 */
	private List<JobParent> jobParents = new ArrayList<JobParent>();
	private void setupList() {
		// Removes the built-in group indicator, because getGroupView draws its own expand arrow.
		expandableListView.setGroupIndicator(null);
		requestJobList();
	}
	public void requestJobList() {
		DepartmentOrJobRequest departmentOrJobRequest = new DepartmentOrJobRequest();
		departmentOrJobRequest.companyId = companyId;
		JobListTask jobListTask = new JobListTask(activity, new TaskListener<ResponseResult<List<JobParent>>>() {

			@Override
			public void onProgressUpdate(String... values) {
				
			}

			@Override
			public void onPreExecute() {
				// Shows the spinner and hides the empty view while the request runs.
				loadingLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}

			@Override
			public void onPostExecute(ResponseResult<List<JobParent>> result) {
				loadingLayout.setVisibility(View.GONE);
				// The message defaults to the connection-failed text and is replaced by the server
				// message whenever a response object exists.
				String msg = activity.getString(R.string.toast_connectFailed);
				boolean isSuccess = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						isSuccess = true;
						// Only a successful, non-empty list replaces jobParents and builds the
						// adapter; a successful empty list shows the empty view with no toast.
						if (result.resultObject != null && result.resultObject.size() > 0) {
							jobParents = result.resultObject;
							initAdapter();
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
							expandableListView.setVisibility(View.VISIBLE);
						}
					}
				}
				// A null or unsuccessful response shows the empty view and toasts the message.
				if (!isSuccess) {
					emptyLayout.setVisibility(View.VISIBLE);
					expandableListView.setVisibility(View.VISIBLE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		jobListTask.setRequest(departmentOrJobRequest);
		jobListTask.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
			Intent intent = new Intent();
			// The selection is returned under the same extra key that initData reads, so the
			// caller can pass it straight back in next time.
			intent.putExtra("SelectJobOrDepartmentListResult", buildResult());
			intent.putExtra("position", position);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.bt_clear:
			// Clearing works even before the list loads; the refresh is skipped while no adapter
			// exists.
			selectedJobs.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Copies each selected value into the result's jobParentList. The order follows HashMap
	 * iteration and is not defined. With nothing selected, nothing is added.
	 */
	private SelectJobOrDepartmentListResult buildResult() {
		SelectJobOrDepartmentListResult result = new SelectJobOrDepartmentListResult();
		if(selectedJobs!=null && selectedJobs.size()>0){
			Iterator<Entry<String, JobParent>> iter = selectedJobs.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, JobParent> entry = iter.next();
				JobParent val = entry.getValue();
				result.jobParentList.add(val);
			}
		}
		return result;
	}
	@Override
	public float getWidthRatio() {
		// Returns 0.7 as this window's width ratio for the base right-slide window.
		return 0.7f;
	}

}
