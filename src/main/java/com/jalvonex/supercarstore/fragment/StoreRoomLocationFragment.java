/*
 * Lists the storage locations of one store room, either active or inactive according to the flag
 * passed to newInstance. initView reads that flag and binds views, then init sets the caption and,
 * if the launching intent carries a StoreRoomDetail, requests that room's locations filtered by
 * the flag. A non-empty result replaces the locations list and builds the adapter. Long-pressing a
 * row opens an options dialog whose entries depend on the user's ACL codes; the options lead to
 * the edit screen or to a confirmed delete request. A successful delete removes the row by the
 * position captured at long-press time.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DeleteLocationRequest;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.StoreRoomDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import permission.UserSession;
import app.task2.DeleteLocationTask;
import app.task2.StoreRoomDetailTask;

/**
 * 仓库下的库位列表，按 isActive 显示启用或未启用的库位
 */
public class StoreRoomLocationFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = StoreRoomLocationFragment.class.getSimpleName();
	private Activity activity;
	private StoreRoomDetail storeRoomDetail;

	private LinearLayout emptyLayout;
	private LinearLayout contentLayout;
	private ListView locationList;
	/**
	 * Read from the fragment arguments written by newInstance under the key "isActive".
	 */
	private boolean isActive;

	private ViewHolderAdapter<Location> adapter;
	/**
	 * Replaced by the server list on each non-empty load. removeLocation removes from this list
	 * and then notifies the adapter.
	 */
	private List<Location> locations = new ArrayList<Location>();
	private TextView statusText;
	private StateSelectDialog optionDialog;

	@SuppressLint("ValidFragment")
	public StoreRoomLocationFragment() {
	}

	public static StoreRoomLocationFragment newInstance(boolean isActive) {
		StoreRoomLocationFragment fragment = new StoreRoomLocationFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isActive", isActive);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_store_room_location;
	}

	@Override
	protected void initView(View view) {
		activity = (Activity) getActivity();
		// getArguments() is only filled when the fragment was created through newInstance.
		isActive = getArguments().getBoolean("isActive");
		findViews(view);
		setListener();
		init();
	}

	private void setListener() {
	}

	private void findViews(View view) {
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		locationList = (ListView) view.findViewById(R.id.location_list);
		statusText = (TextView) view.findViewById(R.id.status_text);
	}

	/**
	 * 获取库位
	 */
	public void init() {
		String status = "已启用库位";
		if (!isActive) {
			status = "未启用库位";
		}
		statusText.setText(status + "，长按编辑或删除");
		// Without this extra no request is made, and the list keeps its layout default.
		storeRoomDetail = (StoreRoomDetail) activity.getIntent().getSerializableExtra("StoreRoomDetail");
		if (storeRoomDetail != null) {
			StoreRoomDetailRequest task_request = new StoreRoomDetailRequest();
			task_request.storeRoomId = storeRoomDetail.storeRoomId;
			task_request.isActive = isActive;
			StoreRoomDetailTask task = new StoreRoomDetailTask(activity,
					new TaskListener<ResponseResult<StoreRoomDetail>>() {

						@Override
						public void onProgressUpdate(String... values) {
						}

						@Override
						public void onPreExecute() {
							// While loading, emptyLayout is shown and contentLayout hidden.
							// contentLayout is made visible only when a load returns no locations
							// or the last location is deleted.
							contentLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onPostExecute(ResponseResult<StoreRoomDetail> result) {
							emptyLayout.setVisibility(View.GONE);
							int success = 0;
							String error_msg = activity.getString(R.string.data_get_error);
							if (result != null) {
								error_msg = result.msg;
								if (result.success) {
									success = 1;
									if (result.resultObject != null && result.resultObject.locations != null
											&& result.resultObject.locations.size() > 0) {
										locations = result.resultObject.locations;
										setupList();
									} else {
										// An empty result clears any rows left from an earlier
										// load before the no-data view is shown.
										if (adapter != null)
											adapter.clearItems();
										contentLayout.setVisibility(View.VISIBLE);
									}
								}
							}

							if (success == 0) {
								Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
							}
						}

					});
			task.setRequest(task_request);
			task.execute();
		}
	}

	private void setupList() {
		// The adapter is built from the current locations reference; the position check in convert
		// also reads this field.
		adapter = new ViewHolderAdapter<Location>(activity, locations, R.layout.item_layout_inventory_add) {

			@Override
			public void convert(ViewHolder viewHolder, final Location item, int position) {
				TextView locationNameText = (TextView) viewHolder.findView(R.id.location_text);
				TextView locationRemarkText = (TextView) viewHolder.findView(R.id.location_remark);
				View divider_01 = viewHolder.findView(R.id.divider_01);
				View divider_02 = viewHolder.findView(R.id.divider_02);

				// Only the last row shows divider_02; every other row shows divider_01.
				if (position == locations.size() - 1) {
					divider_01.setVisibility(View.GONE);
					divider_02.setVisibility(View.VISIBLE);
				} else {
					divider_01.setVisibility(View.VISIBLE);
					divider_02.setVisibility(View.GONE);
				}

				locationNameText.setText(item.locationName);
				if (!TextUtils.isEmpty(item.remark)) {
					locationRemarkText.setVisibility(View.VISIBLE);
					locationRemarkText.setText(item.remark);
				} else {
					locationRemarkText.setVisibility(View.GONE);
					locationRemarkText.setText("");
				}

			}
		};
		locationList.setAdapter(adapter);
		locationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Location location = adapter.getItem(position);
				if (location != null) {
					showOptions(location, position);
				}
				// Returning true consumes the long press, so it does not also count as a normal
				// item click.
				return true;
			}
		});
	}

	private void showOptions(final Location location, final int position) {
		final ArrayList<State> optionList = new ArrayList<State>();
		State state_edit = new State();
		state_edit.value = "0";
		state_edit.desc = "编辑";
		State state_delete = new State();
		state_delete.value = "1";
		state_delete.desc = "删除";
		// ACL code "88" adds the edit option and "89" adds delete. A user holding neither gets a
		// dialog with no options.
		Set<String> all = UserSession.getAclSet();
		if (all.contains("88")) {
			optionList.add(state_edit);
		}
		if (all.contains("89")){
			optionList.add(state_delete);
		}
		optionDialog = new StateSelectDialog(activity, optionList, new StateSelectListener() {

			@Override
			public void onStateSelected(State option) {
				// A null selection returns before dismiss, so the dialog stays open.
				if (option == null)
					return;
				if (option.getValue().equals("1")) {
					confirmDelete(location, position);
				} else if (option.getValue().equals("0")) {
					/**编辑库位*/
					ActivityNavigator.openEditInventoryLocation(activity, storeRoomDetail, location);
				}
				optionDialog.dismiss();
			}
		});
		optionDialog.setTitleText("请选择");
		optionDialog.show();
	}

	private void confirmDelete(final Location location, final int position) {
		ConfirmDialog.ConfirmListener<Void> confirmListener = new ConfirmDialog.ConfirmListener<Void>() {

			@Override
			public void onConfirm(Void... param) {
				// The position is the row index from the long press; it is passed on so the row
				// can be removed without reloading.
				deleteLocation(location.locationId, position);
			}

			@Override
			public void onCancelClick() {
			}
		};
		// No title is passed, and the empty Void array is the parameter list that is handed back
		// to onConfirm.
		ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(getActivity(), null, confirmListener, new Void[0]);
		confirmDialog.setMessage("删除" + location.locationName + "?");
		confirmDialog.show();
	}

	private void deleteLocation(String locationId, final int position) {
		DeleteLocationRequest task_request = new DeleteLocationRequest();
		task_request.locationId = locationId;
		// Only the location id is sent; the local list is updated from the stored position rather
		// than by a reload.
		DeleteLocationTask task = new DeleteLocationTask(activity, new TaskListener<ResponseResult<Void>>() {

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
				int success = 0;
				String error_msg = activity.getString(R.string.data_get_error);
				if (result != null) {
					error_msg = result.msg;
					if (result.success) {
						success = 1;
						// 删除成功之后需要在列表中移除该库位，并且刷新列表
						removeLocation(position);
						// After the last row is removed, the no-data contentLayout is shown again.
						if (adapter.getCount() == 0)
							contentLayout.setVisibility(View.VISIBLE);
					}
				}

				if (success == 0) {
					Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(task_request);
		task.execute();
	}

	private void removeLocation(int position) {
		// Removal is by index, so the list must still be in the order it had when the row was
		// long-pressed.
		locations.remove(position);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}
}
