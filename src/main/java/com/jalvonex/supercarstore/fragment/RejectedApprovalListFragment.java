/*
 * Fetches approval items through ApprovalListTask with the type "2" and shows each person's real
 * name and post in a list; tapping a row opens the invite-apply detail for its
 * pendingApprovalUserId. The fragment switches among three layouts: loading while the task runs,
 * the list when a successful response has at least one item, and the empty layout otherwise.
 * Tapping the empty layout calls init again, so it also serves as a retry.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ApprovalListItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ApprovalListTask;

public class RejectedApprovalListFragment extends BaseProgressFragment{
	private static final String TAG = RejectedApprovalListFragment.class.getSimpleName();
	private Activity activity;
	private ListView listView;
	private LinearLayout emptyLayout,loadingLayout;
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_my_approval3;
	}

	@Override
	protected void initView(View rootView) {
		activity = this.getActivity();
		findViews(rootView);
		setListener();
		init();
	}
	
	private void init(){
		loadData("2");
	}
	
	/**
	 * The type string is handed to task.execute unchanged; each call builds a new task, so a retry
	 * runs a fresh request.
	 */
	private void loadData(String type) {
		ApprovalListTask task = new ApprovalListTask(activity,new TaskListener<ResponseResult<ArrayList<ApprovalListItem>>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// Hides both the list and the empty layout so only the loading layout shows during
				// the request; a previously shown list stays hidden unless the new result is
				// non-empty.
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<ApprovalListItem>> result) {
				String failureString = activity
						.getString(R.string.failure);
				boolean completed = false;
				if (result != null) {
					if (result.success) {
						if (result.resultObject != null
								&& result.resultObject.size()>0) {
							completed = true;
							showList(result.resultObject);
							listView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
						}
					}
				}
				// Covers a null result, success set to false, and a null or empty item list alike,
				// all shown as the empty layout.
				if (!completed) {
					emptyLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				}
			}

		});
		task.execute(type);
	}

	private void showList(ArrayList<ApprovalListItem> list) {
		// A new adapter is built on every successful load, replacing the old one rather than
		// appending to it.
		ViewHolderAdapter<ApprovalListItem> adapter = new ViewHolderAdapter<ApprovalListItem>(
				activity, list, R.layout.item_approval) {

			@Override
			public void convert(ViewHolder viewHolder, ApprovalListItem info,
					int position) {
				TextView userNameText = viewHolder.findView(R.id.userName);
				TextView postText = viewHolder.findView(R.id.post);
				userNameText.setText(info.realName);
				// The post line is hidden when empty, so rows without a post show only the name.
				if(!TextUtils.isEmpty(info.post)){
					postText.setVisibility(View.VISIBLE);
					postText.setText(info.post);
				}else{
					postText.setVisibility(View.GONE);
				}
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Reads the item back from the adapter by position instead of keeping its own copy of
			// the list.
			ApprovalListItem info = (ApprovalListItem) parent.getAdapter()
					.getItem(position);
			ActivityNavigator.openInviteApplyDetail(activity,info.pendingApprovalUserId);
		}
	};

	private void findViews(View rootView) {
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		listView = (ListView) rootView.findViewById(R.id.listView);
	}

	private void setListener() {
		emptyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				init();
			}
		});
	}

}
