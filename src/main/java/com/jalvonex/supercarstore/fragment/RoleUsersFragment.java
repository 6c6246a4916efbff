/*
 * Manages the employees assigned to a role, shown in a grid. The role and the first user list come
 * from the "role" and "roleListUsers" intent extras. The grid's last cell is a placeholder
 * Employee with userId "-1" that opens an employee picker. Picking employees sends
 * AddRoleUserTask, and a cell's delete icon sends RoleRemoveUserTask. Each success updates the
 * shared employees list and sets dataChanged, which the host reads through isDataChanged.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.Role;
import com.jalvonex.supercarstore.model.RoleUsersRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.AddRoleUserTask;
import app.task2.RoleEmployeeListTask;
import app.task2.RoleRemoveUserTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.EmployeeSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class RoleUsersFragment extends BaseProgressFragment implements
		View.OnClickListener {

	private static final String TAG = RoleUsersFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout headerLayout;
	private GridView gridView;
	/**
	 * Set to true after any successful add or remove and never reset to false.
	 */
	private boolean dataChanged = false;
	private ViewHolderAdapter<Employee> adapter;
	private Role role;
	/**
	 * Built again each time the candidate list loads in showEmployeeDialog.
	 */
	private EmployeeSelectDialog employeeDialog;
	/**
	 * Sends the selected employees' userIds for the current role. A null or empty selection still
	 * sends a request, with an empty list.
	 */
	private EmployeeSelectDialog.SelectListener<Employee> selectListener = new EmployeeSelectDialog.SelectListener<Employee>() {
		@Override
		public void onSelected(final ArrayList<Employee> employees) {
			List<String> userIds = new ArrayList<String>();
			if (employees != null && employees.size() > 0) {
				for (int i = 0; i < employees.size(); i++) {
					userIds.add(employees.get(i).userId);
				}
			}
			RoleUsersRequest roleUsersRequest = new RoleUsersRequest();
			roleUsersRequest.roleId = role.roleId;
			roleUsersRequest.userIds = userIds;
			AddRoleUserTask addRoleUserTask = new AddRoleUserTask(activity,
					new TaskListener<ResponseResult<Void>>() {
						@Override
						public void onPreExecute() {
							showProgressDialog();
						}

						@Override
						public void onPostExecute(ResponseResult<Void> result) {
							dismissProgressDialog();
							String message = activity
									.getString(R.string.net_error);
							boolean failed = true;
							if (result != null) {
								message = result.msg;
								if (result.success) {
									failed = false;
									// On success the selected employees go to the front of the
									// grid, so the placeholder stays last.
									dataChanged = true;
									addEmployees(employees);
								}
							}
							if (failed) {
								Toast.makeText(activity, message,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onProgressUpdate(String... progress) {
						}
					});
			addRoleUserTask.setRequest(roleUsersRequest);
			addRoleUserTask.execute();
		}
	};
	/**
	 * Backing list of the grid adapter; new employees are inserted at index 0, which keeps the
	 * placeholder at the end.
	 */
	private ArrayList<Employee> employees = new ArrayList<Employee>();

	/**
	 * A missing "roleListUsers" extra gives a grid holding only the placeholder. A result whose
	 * resultObject is null does the same, through appendAddPlaceholder.
	 */
	private void init() {
		role = (Role) activity.getIntent().getSerializableExtra("role");
		ResponseResult<List<Employee>> result = (ResponseResult<List<Employee>>) activity
				.getIntent().getSerializableExtra("roleListUsers");
		if (result == null) {
			List<Employee> emps = new ArrayList<Employee>();
			addEmployees(appendAddPlaceholder(emps));
		} else {
			List<Employee> emps = result.resultObject;
			addEmployees(appendAddPlaceholder(emps));
		}
	}

	/**
	 * Inserts at the front and builds a new adapter; a null or empty list changes nothing.
	 */
	private void addEmployees(List<Employee> emps) {
		if (emps != null && emps.size() != 0) {
			employees.addAll(0, emps);
			showEmployees(employees);
		}
	}

	/**
	 * Appends the placeholder to the given list, or to a new list when it is null or empty. Two
	 * employees in gives three items out, the last with userId "-1".
	 */
	private List<Employee> appendAddPlaceholder(List<Employee> emps) {
		if (emps != null && emps.size() > 0) {
			Employee employee = new Employee();
			employee.userId = "-1";
			emps.add(employee);
		} else {
			emps = new ArrayList<Employee>();
			Employee employee = new Employee();
			employee.userId = "-1";
			emps.add(employee);
		}
		return emps;
	}

	/**
	 * Each call replaces the grid's adapter with a new one over the shared list.
	 */
	private void showEmployees(ArrayList<Employee> employee) {
		gridView.setVisibility(View.VISIBLE);
		adapter = new ViewHolderAdapter<Employee>(activity, employee,
				R.layout.grid_item_add_head_icon) {

			@Override
			public void convert(ViewHolder holder, final Employee employee,
					final int position) {
				ImageView img_add = (ImageView) holder.findView(R.id.img_add);
				TextView tv_name = (TextView) holder.findView(R.id.tv_name);
				RoundedImageView img_head_icon = (RoundedImageView) holder
						.findView(R.id.img_head_icon);
				ImageView img_delete = (ImageView) holder.findView(R.id.img_delete);
				// userId "-1" marks the cell that opens the employee picker
				if ("-1".equals(employee.userId)) {
					img_head_icon.setVisibility(View.GONE);
					img_head_icon.setDefaultImage(R.drawable.mailist_service_icon);
					img_head_icon.setBackgroundResource(android.R.color.transparent);
					img_head_icon.setOnClickListener(null);
					img_add.setVisibility(View.VISIBLE);
					img_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showEmployeeDialog();
						}
					});
					tv_name.setText("");
					img_delete.setVisibility(View.GONE);
					img_delete.setOnClickListener(null);
				} else {
					img_head_icon.setVisibility(View.VISIBLE);
					img_head_icon.setDefaultImage(R.drawable.mailist_service_icon);
					img_head_icon.setImageUrl(employee.headicon);
					img_head_icon.setBackgroundResource(android.R.color.transparent);
					img_head_icon.setOnClickListener(null);
					img_add.setVisibility(View.GONE);
					tv_name.setText(employee.realName);
					img_delete.setVisibility(View.VISIBLE);
					img_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The remove request holds only this cell's userId.
							List<String> userIds = new ArrayList<String>();
							userIds.add(employee.userId);
							RoleUsersRequest roleUsersRequest = new RoleUsersRequest();
							roleUsersRequest.roleId = role.roleId;
							roleUsersRequest.userIds = userIds;
							RoleRemoveUserTask roleRemoveUserTask = new RoleRemoveUserTask(
									activity,
									new TaskListener<ResponseResult<Void>>() {
										@Override
										public void onPreExecute() {
											showProgressDialog();
										}

										@Override
										public void onPostExecute(
												ResponseResult<Void> result) {
											dismissProgressDialog();
											String message = activity
													.getString(R.string.net_error);
											boolean failed = true;
											if (result != null) {
												message = result.msg;
												if (result.success) {
													failed = false;
													// The entry is removed at the position captured when
													// the cell was bound, and the adapter is told to
													// redraw.
													employees.remove(position);
													adapter.notifyDataSetChanged();
													dataChanged = true;
												}
											}
											if (failed) {
												Toast.makeText(activity,
														message,
														Toast.LENGTH_SHORT)
														.show();
											}

										}

										@Override
										public void onProgressUpdate(
												String... progress) {
										}
									});
							roleRemoveUserTask.setRequest(roleUsersRequest);
							roleRemoveUserTask.execute();
						}
					});
				}
			}
		};
		gridView.setAdapter(adapter);
	}

	private void showEmployeeDialog() {
		// Loads the candidate employees for this role, passing role.roleId to execute, then opens
		// the picker with them.
		RoleEmployeeListTask employeeListTask = new RoleEmployeeListTask(
				activity,
				new TaskListener<ResponseResult<List<Employee>>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(
							ResponseResult<List<Employee>> result) {
						RoleUsersFragment.this.dismissProgressDialog();
						String message = activity.getString(R.string.net_error);
						boolean failed = true;
						if (result != null) {
							message = result.msg;
							if (result.success) {
								failed = false;
								List<Employee> emps = result.resultObject;
								// An empty candidate list shows a toast and no picker.
								if (emps != null && emps.size() > 0) {
									// The picker reports its selection to selectListener, which
									// sends the add request.
									employeeDialog = new EmployeeSelectDialog(
											activity, emps, selectListener);
									if (employeeDialog != null
											&& !employeeDialog.isShowing()) {
										employeeDialog.show();
									}
								} else {
									Toast.makeText(activity, "暂无数据",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						if (failed) {
							Toast.makeText(activity, message,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProgressUpdate(String... progress) {
					}
				});
		employeeListTask.execute(role.roleId);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_role_users;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void findViews(View view) {
		headerLayout = (LinearLayout) view.findViewById(R.id.headerLayout);
		gridView = (GridView) view.findViewById(R.id.gridView);
	}

	private void setListener() {

	}

	/**
	 * Lets the host tell whether the role's users were changed while this screen was open.
	 */
	public boolean isDataChanged() {
		return dataChanged;
	}

}
