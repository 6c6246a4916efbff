/*
 * Loads the client levels as State objects with ClientLevelListTask when the view is created and
 * lists each by its description. A tap opens the level for editing and a long press deletes it
 * after confirmation, each gated by an ACL code in the user session. The states field is shared by
 * the click listeners, the task callbacks and StateAdapter, which reads it directly instead of
 * keeping its own list. A successful load replaces states and then creates or refreshes the
 * adapter; a successful delete removes the item from states and refreshes. Null or unsuccessful
 * responses end in a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import app.task2.ClientLevelListTask;
import app.task2.DeleteClientLevelTask;
import permission.UserSession;

public class StateListFragment extends BaseProgressFragment {
	public static final String TAG = StateListFragment.class.getSimpleName();
	private Activity activity;
	private ListView listView;
	/**
	 * A successful load replaces this reference wholesale; StateAdapter reads the field on every
	 * call, so it sees the new list after notifyDataSetChanged.
	 */
	private List<State> states = new ArrayList<State>();
	private StateAdapter adapter;
	private LinearLayout emptyLayout;

	@Override
	protected int getContentView() {
		return R.layout.fragment_state_list;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void findViews(View view) {
		listView = (ListView) view.findViewById(R.id.lv_state_list_list);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
	}

	private void setListener() {
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		listView.setOnItemClickListener(new ItemClickListener());
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position comes from the ListView, which StateAdapter backs with states, so it
			// indexes the same list.
			State state = states.get(position);
			// "59": ACL code required to edit a level
			if (state != null && UserSession.getAclSet().contains("59")) {
				ActivityNavigator.openEditClientLevel(activity, state);
			}
		}
	}

	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			State state = states.get(position);
			// "60": ACL code required to delete a level
			if (state != null && UserSession.getAclSet().contains("60")) {
				showDeleteDialog(state);
			}
			// Returns true even when the user lacks the delete code, so the long press is consumed
			// and no normal click follows it.
			return true;
		}
	}

	public void init() {
		ClientLevelListTask task = new ClientLevelListTask(activity,
				new TaskListener<ResponseResult<ArrayList<State>>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
						// The empty view is hidden while loading and shown again only when the
						// server succeeds with no levels.
						emptyLayout.setVisibility(View.GONE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<ArrayList<State>> result) {
						dismissProgressDialog();
						boolean executeResult = false;
						// msg defaults to a fetch-failure string used when result is null;
						// otherwise the server's message is used, and it is toasted only when
						// success is false.
						String msg = activity.getString(R.string.getdata_fail);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								executeResult = true;
								// A successful but null or empty list shows the empty layout and
								// leaves the previous states and adapter untouched.
								if (result.resultObject != null && result.resultObject.size() > 0) {
									states = result.resultObject;
									// updateAdapter runs after the assignment so the adapter,
									// which reads states, binds the new list.
									updateAdapter();
								} else {
									emptyLayout.setVisibility(View.VISIBLE);
								}
							}
						}
						if (!executeResult) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.execute();
	}

	private void showDeleteDialog(final State state) {
		ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {

			@Override
			public void onConfirm(Void... params) {
				// Deletes the state captured from the long-pressed row, not anything passed
				// through the dialog's parameters.
				deleteState(state);
			}

			@Override
			public void onCancelClick() {
			}
		}, new Void[0]);
		dialog.setMessage("确定删除? " + state.getDesc());
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void deleteState(final State state) {
		DeleteClientLevelTask task = new DeleteClientLevelTask(activity,new TaskListener<ResponseResult<Void>>(){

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
				boolean executeResult = false;
				String msg = activity.getString(R.string.getdata_fail);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						executeResult = true;
						// On success the server's message is toasted here; the failure toast below
						// fires only while executeResult stays false, so each response yields one
						// toast.
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						// The removed item is the same State object that was taken from states at
						// the long press.
						states.remove(state);
						adapter.notifyDataSetChanged();
						// Once the last level is removed the empty layout appears, matching the
						// load path's empty case.
						if (adapter != null && adapter.getCount() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				if (!executeResult) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Concatenating with "" turns the level's value into the string the delete task receives.
		task.execute(state.getValue() + "");
	}

	private void updateAdapter() {
		// The adapter is created once, on the first successful load; later loads only notify it.
		if (adapter == null) {
			adapter = new StateAdapter(activity);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private class StateAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public StateAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the fragment's current states list, so replacing the list and calling
			// notifyDataSetChanged is enough to refresh.
			return states.size();
		}

		@Override
		public State getItem(int position) {
			return states.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final State state = states.get(position);
			// Recycled rows reuse the ViewHolder stored in their tag instead of repeating
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating with a null parent means the root layout parameters from the row XML
				// are not applied.
				convertView = inflater.inflate(R.layout.item_account_list, null);
				holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.divider = convertView.findViewById(R.id.bottom_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.descText.setText(state.getDesc());

			// Only the last row shows its bottom divider; with 3 levels, position 2 shows it and
			// positions 0 and 1 hide it. Both branches set visibility because a recycled view may
			// carry the other state.
			if (position == (states.size() - 1)) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView descText;
			public View divider;
		}
	}
}
