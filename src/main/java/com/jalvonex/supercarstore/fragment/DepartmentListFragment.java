/*
 * Shows the current company's departments as an expandable list, with departments as groups and
 * their sub-departments as children, and lets the user edit or delete either one with a long
 * press. initView binds the views, attaches the group long-press listener and starts
 * loadDepartments. A successful non-empty load replaces the departments list and sets a new
 * adapter over it. A long press opens showActionMenu, whose options depend on the ACL set; it
 * leads either to the edit screen or to showConfirmDialog and deleteDepartmentOnServer. On
 * success, the delete callback removes the entry from the same departments list and notifies the
 * adapter.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Department;
import com.jalvonex.supercarstore.model.DepartmentOrJobRequest;
import com.jalvonex.supercarstore.model.EditDepartmentRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SubDepartment;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import permission.LocalStore;
import app.task2.DeleteDepartmentTask;
import app.task2.DepartmentListTask;
import app.util3.CompanyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * 部门列表界面
 */
public class DepartmentListFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = DepartmentListFragment.class
			.getSimpleName();
	private Activity activity;
	private ExpandableListView listView;
	private DepartmentAdapter adapter;
	private TextView emptyTip; // 部门为空提示
	private LinearLayout loadingLayout; // 正在加载
	private LinearLayout emptyLayout; // 列表为空
	/**
	 * The adapter reads from this list, load callbacks replace it whole and delete callbacks
	 * change it in place; it starts empty, so getGroupCount returns 0 before any load.
	 */
	private List<Department> departments = new ArrayList<>();
	/**
	 * Kept in a field so the selection listener created inside showActionMenu can dismiss the
	 * dialog it belongs to.
	 */
	private StateSelectDialog actionDialog;

	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.department_list_frag;
	}

	/**
	 * Order matters: activity must be set before init starts the load, because the callbacks and
	 * the adapter use it, and the views must be found before listeners are attached to them.
	 */
	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	private void findViews(View contentView) {
		// 正在加载
		loadingLayout = (LinearLayout) contentView
				.findViewById(R.id.loadingLayout);
		// 列表为空
		emptyLayout = (LinearLayout) contentView.findViewById(R.id.empty);
		emptyTip = (TextView) contentView
				.findViewById(R.id.memployeelist_empty_text);
		listView = (ExpandableListView) contentView
				.findViewById(R.id.department_list);
	}

	private void setListener() {
		// Handles long presses on group rows; child rows get their own long-press listener in
		// getChildView, which passes the sub-department instead.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表位置换算为分组下标
				int groupPosition = ExpandableListView
						.getPackedPositionGroup(listView
								.getExpandableListPosition(position));
				// The flat list position also counts expanded children, so it is first converted
				// to a group index: with group 0 expanded and holding two children, flat position
				// 3 is group 1. Returning true consumes the press.
				Department department = departments.get(groupPosition);
				showActionMenu(department, null, null);
				return true;
			}
		});
	}

	private void init() {
		// The empty-list hint is shown only when CompanyUtils reports a chain central company.
		if (CompanyUtils.isChainCentralCompany()) {
			emptyTip.setVisibility(View.VISIBLE);
		} else {
			emptyTip.setVisibility(View.GONE);
		}
		loadDepartments();
	}

	/**
	 * Called after each non-empty load, so a fresh adapter over the new departments list replaces
	 * any earlier one.
	 */
	private void initAdapter() {
		adapter = new DepartmentAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Either department is set (group row, the other two null) or subDepartment with its group
	 * index is set (child row); that trio is passed on unchanged to edit or delete.
	 */
	private void showActionMenu(final Department department,
			final SubDepartment subDepartment, final Integer groupPosition) {
		ArrayList<State> stateList = new ArrayList<State>();
		State editState = new State();
		editState.value = "0";
		editState.desc = "编辑";
		State deleteState = new State();
		deleteState.value = "1";
		deleteState.desc = "删除";

		// 按编辑、删除权限添加选项
		Set<String> aclSet = LocalStore.getAclSet();

		// Options are filtered by the ACL codes from LocalStore: "291" adds the edit entry and
		// "292" adds the delete entry, in that order.
		if (aclSet.contains("291")) {
			stateList.add(editState);
		}

		if (aclSet.contains("292")) {
			stateList.add(deleteState);
		}

		actionDialog = new StateSelectDialog(activity, stateList,
				new StateSelectListener() {

					@Override
					public void onSelected(State state) {
						if (state == null) {
							return;
						}
						// Values match the State entries built above: "1" opens a delete
						// confirmation and "0" opens the edit screen; the dialog is dismissed
						// after either one.
						if (state.getValue().equals("1")) {
							// 删除
							showConfirmDialog(department, subDepartment,
									groupPosition);

						} else if (state.getValue().equals("0")) {
							ActivityNavigator.openEditDepartment(activity,
									department, subDepartment);
						}
						actionDialog.dismiss();
					}
				});
		actionDialog.setTitleText("请选择");
		actionDialog.show();
	}

	/**
	 * 确认对话框
	 *
	 * @param department
	 */
	private void showConfirmDialog(final Department department,
			final SubDepartment subDepartment, final Integer groupPosition) {
		// Cancelling does nothing; only confirming sends the server delete, with the same
		// department or sub-department.
		ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(
				getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {

					@Override
					public void onCancelClick() {
					}

					@Override
					public void onConfirm(Void... params) {
						// 删除部门
						deleteDepartmentOnServer(department, subDepartment,
								groupPosition);
					}
				}, new Void[0]);
		// A department takes precedence over a sub-department for the message, the same way the id
		// is chosen in deleteDepartmentOnServer.
		if (department != null) {
			confirmDialog.setMessage("删除" + department.name + "?");
		} else if (subDepartment != null) {
			confirmDialog.setMessage("删除" + subDepartment.name + "?");
		}
		confirmDialog.show();
	}

	/**
	 * 删除部门（部门或子部门）
	 */
	private void deleteDepartmentOnServer(final Department department,
			final SubDepartment subDepartment, final Integer groupPosition) {
		EditDepartmentRequest request = new EditDepartmentRequest();
		// The request id comes from the department when present, otherwise from the
		// sub-department; if both are null the id stays unset.
		if (department != null) {
			request.id = department.id;
		} else if (subDepartment != null) {
			request.id = subDepartment.id;
		}
		DeleteDepartmentTask deleteDepartmentTask = new DeleteDepartmentTask(
				activity, new TaskCallback<ResponseResult<Void>>() {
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
						boolean success = false;
						// Default error text; it is replaced by the server message whenever a
						// result arrives and is shown only when the call did not succeed.
						String errString = activity
								.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
						if (result != null) {
							errString = result.msg;
							if (result.success) {
								success = true;
								// On success the item is removed from the local list instead of
								// being reloaded, so the screen updates without another request.
								if (department != null) {
									// 部门
									departments.remove(department);
								} else if (subDepartment != null) {
									// 子部门
									if (groupPosition != null
											&& departments
													.get(groupPosition)
													.subDepartment != null
											&& departments.get(groupPosition)
													.subDepartment.size() > 0) {
										// The sub-department is removed only when the group index
										// is known and that group has a non-empty sub-department
										// list; otherwise the list is left as it is.
										departments.get(groupPosition).subDepartment
												.remove(subDepartment);
									}
								}
								// adapter is still null if no load has yet returned a non-empty
								// list.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						if (!success) {
							Toast.makeText(activity, errString,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		deleteDepartmentTask.setRequest(request);
		deleteDepartmentTask.execute();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		}
	}

	// 部门名称
	final class GroupViewHolder {
		LinearLayout root;
		TextView name;
		TextView shareStatus;
		ImageView arrow;
	}

	// 子部门名称
	final class ChildViewHolder {
		LinearLayout root;
		TextView name;
	}

	private class DepartmentAdapter extends BaseExpandableListAdapter {
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final ChildViewHolder childHolder;
			// View holder pattern: a recycled row reuses the holder stored in its tag instead of
			// looking up its views again.
			if (convertView == null) {
				childHolder = new ChildViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						com.jalvonex.supercarstore.R.layout.department_list_child_item, null);
				childHolder.root = (LinearLayout) convertView
						.findViewById(R.id.ll_root);
				childHolder.name = (TextView) convertView
						.findViewById(com.jalvonex.supercarstore.R.id.client_name_2);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildViewHolder) convertView.getTag();
			}
			// Reads the sub-department directly and relies on getChildrenCount having reported
			// children for this group. The long-press listener is set again on every bind, so a
			// recycled row acts on its current sub-department and group.
			final SubDepartment subDepartment = departments.get(groupPosition).subDepartment
					.get(childPosition);
			childHolder.name.setText(subDepartment.name);
			childHolder.root
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							showActionMenu(null, subDepartment, groupPosition);
							return true;
						}
					});
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final GroupViewHolder holder;
			View itemView;
			if (convertView == null) {
				holder = new GroupViewHolder();
				itemView = LayoutInflater.from(activity).inflate(
						com.jalvonex.supercarstore.R.layout.department_list_parent_item, null);
				holder.root = (LinearLayout) itemView.findViewById(R.id.ll_root);
				holder.name = (TextView) itemView.findViewById(com.jalvonex.supercarstore.R.id.client_name_2);
				holder.arrow = (ImageView) itemView.findViewById(com.jalvonex.supercarstore.R.id.arrow_2);
				holder.shareStatus = (TextView) itemView
						.findViewById(com.jalvonex.supercarstore.R.id.department_list_fragment_id);
				itemView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
				itemView = convertView;
			}
			Department department = getGroup(groupPosition);
			if (department == null) {
				return itemView;
			}
			holder.name.setText(department.name);
			// The arrow points down when the group is expanded and right when it is collapsed.
			if (isExpanded) {
				holder.arrow.setImageResource(com.jalvonex.supercarstore.R.drawable.arrow_down2);
			} else {
				holder.arrow.setImageResource(com.jalvonex.supercarstore.R.drawable.arrow_right2);
			}
			// For a central company the label shows the share scope and store count, e.g.
			// isShareAll true with shareCompanyNum 3 gives "全部门店（3）". Other companies see "由总店共享"
			// only for departments that belong to the central company; otherwise the label is
			// hidden.
			if (CompanyUtils.isCentralCompany()) {
				holder.shareStatus.setVisibility(View.VISIBLE);
				if (department.isShareAll) {
					holder.shareStatus.setText("全部门店（"
							+ department.shareCompanyNum + "）");
				} else {
					holder.shareStatus.setText("部分门店（"
							+ department.shareCompanyNum + "）");
				}
			} else if (department.isBelongToCentralCompany) {
				holder.shareStatus.setVisibility(View.VISIBLE);
				holder.shareStatus.setText("由总店共享");
			} else {
				holder.shareStatus.setVisibility(View.GONE);
			}
			return itemView;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are simply the positions, consistent with hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getGroupCount() {
			if (departments != null) {
				return departments.size();
			} else {
				return 0;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A missing department or a null sub-department list gives zero children, so such a
			// group expands to nothing.
			if (departments != null
					&& departments.get(groupPosition) != null
					&& departments.get(groupPosition).subDepartment != null) {
				return departments.get(groupPosition).subDepartment
						.size();
			} else {
				return 0;
			}
		}

		@Override
		public SubDepartment getChild(int groupPosition, int childPosition) {
			if (departments != null
					&& departments.get(groupPosition) != null
					&& departments.get(groupPosition).subDepartment != null) {
				return departments.get(groupPosition).subDepartment
						.get(childPosition);
			} else {
				return null;
			}
		}

		@Override
		public Department getGroup(int groupPosition) {
			if (departments != null) {
				return departments.get(groupPosition);
			} else {
				return null;
			}
		}

	}

	/**
	 * 初始部门列表
	 */
	public void loadDepartments() {
		// companyId comes from the current company in the stored user info; if either is missing,
		// the request is sent without it.
		DepartmentOrJobRequest request = new DepartmentOrJobRequest();
		UserInfo userInfo = LocalStore.getUserInfo();
		if (userInfo != null) {
			if (userInfo.curCompany != null) {
				request.companyId = userInfo.curCompany.companyId;
			}
		}
		DepartmentListTask departmentListTask = new DepartmentListTask(activity,
				new TaskCallback<ResponseResult<List<Department>>>() {
					@Override
					public void onPreExecute() {
						// The loading layout is shown and the empty layout hidden while the
						// request runs.
						loadingLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<List<Department>> result) {
						loadingLayout.setVisibility(View.GONE);
						boolean success = false;
						String errString = activity
								.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
						if (result != null) {
							errString = result.msg;
							if (result.success) {
								success = true;
								// A non-empty result replaces the departments list and rebuilds
								// the adapter; an empty successful result keeps the previous list
								// and shows the empty layout.
								if (result.resultObject != null
										&& result.resultObject.size() > 0) {
									departments.clear();
									departments = result.resultObject;
									initAdapter();
								} else {
									emptyLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.VISIBLE);
								}
							}
						}
						// On failure the empty layout is shown together with a toast carrying the
						// server message, or the default error text when there is no result.
						if (!success) {
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							ToastUtils.showSampleToast(activity, errString);
						}
					}
				});
		departmentListTask.setRequest(request);
		departmentListTask.execute();
	}
}
