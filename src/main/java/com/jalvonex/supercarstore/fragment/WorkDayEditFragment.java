/*
 * Edits one work shift, meaning its name, start and end time and assigned employees, and submits
 * it as an attendance configuration. initView reads an optional WorkDays extra to choose between a
 * new shift with defaults and editing an existing one, and starts an asynchronous load of the
 * employees the picker can offer. selectedEmployees is the list shown in the grid; it ends with a
 * placeholder entry whose userId is "-1", which draws an add button instead of a person.
 * saveWorkDays validates the input, leaves the placeholder out of the request, and on server
 * success finishes the activity with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AttendanceConfig;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.WorkDays;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.EmployeeSelectDialog;
import com.jalvonex.supercarstore.view.dialog.InputDialog;

import app.task2.AttendanceConfigTask;
import app.task2.UnderlingListTask;
import app.timepicker.HourMinuteDialog;
import app.timepicker.PickerListener;
import app.util3.SoftKeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑班次
 */
public class WorkDayEditFragment extends BaseProgressFragment implements View.OnClickListener {

	private static final String TAG = WorkDayEditFragment.class.getSimpleName();

	private Activity activity;

	private InputDialog<Void> nameDialog;

	private EmployeeSelectDialog employeePickerDialog;

	private TextView nameText;
	private TextView startTimeText;
	private TextView endTimeText;

	private LinearLayout userLayout;
	private GridView userGrid;
	private EmployeeAdapter employeeAdapter;

	private List<Employee> allEmployees;
	/**
	 * Source for both the grid and the save; new picks are inserted at the front, so the
	 * placeholder added in init stays last.
	 */
	private ArrayList<Employee> selectedEmployees = new ArrayList<>();

	private String workDayName;
	private String startTime;
	private String endTime;
	
	/**
	 * Set only when editing an existing shift; saveWorkDays sends it only when non-empty, so a new
	 * shift is submitted without an id.
	 */
	private String workDayId;
	
	/**
	 * A new dialog is built on each call, prefilled with the current name.
	 */
	private void showNameDialog() {
		nameDialog = new InputDialog<Void>(activity, new InputDialog.OnInputListener<Void>() {
			@Override
			public void onConfirm(Void... params) {
				String text = nameDialog.getInputText();
				// Empty input keeps the dialog open with a toast, so this path never stores an
				// empty name.
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(activity, "请输入班次名称",
							Toast.LENGTH_SHORT).show();
					return;
				}
				workDayName = text;
				nameText.setText(workDayName);
				SoftKeyboardUtils.hideKeyboard(nameDialog.getInputEdit(),
						activity);
				nameDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				SoftKeyboardUtils.hideKeyboard(nameDialog.getInputEdit(),
						activity);
				nameDialog.dismiss();
			}
		});
		nameDialog.setTitleText("");
		nameDialog.setHintText("请输入班次名称");
		nameDialog.setInputText(workDayName);
		nameDialog.setInputType(InputType.TYPE_CLASS_TEXT);
		if (!nameDialog.isShowing()) {
			nameDialog.show();
		}
		SoftKeyboardUtils.showKeyboard(nameDialog.getInputEdit(), activity);
	}

	private void showEndTimePicker() {
		final HourMinuteDialog dialog = new HourMinuteDialog(activity, endTime);
		dialog.setCyclic(true);
		dialog.setCancelable(true);
		dialog.setOnPickListener(new PickerListener() {
			@Override
			public void onPicked(String time) {
				// Keeps the token after the first space of the picked string and appends seconds,
				// so a token 18:30 becomes 18:30:00, the same HH:mm:ss form as the defaults.
				endTime = time.split(" ")[1] + ":00";
				endTimeText.setText(endTime);
				dialog.dismiss();
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showEmployeePicker() {
		// Does nothing until the UnderlingListTask in init has delivered a non-empty list.
		if (allEmployees != null && allEmployees.size() > 0) {
			// Offers only employees not already selected, compared by userId.
			employeePickerDialog = new EmployeeSelectDialog(activity, getAvailableEmployees(),
					employeePickCallback);
			if (!employeePickerDialog.isShowing()) {
				employeePickerDialog.show();
			}
		}
	}

	private EmployeeSelectDialog.SelectListener<Employee> employeePickCallback = new EmployeeSelectDialog.SelectListener<Employee>() {
		@Override
		public void onSelected(ArrayList<Employee> selectedItems) {
			addEmployees(selectedItems);
		}
	};
	
	private void showStartTimePicker() {
		final HourMinuteDialog dialog = new HourMinuteDialog(activity, startTime);
		dialog.setCyclic(true);
		dialog.setCancelable(true);
		dialog.setOnPickListener(new PickerListener() {
			@Override
			public void onPicked(String time) {
				// Same conversion as the end picker: the token 08:30 is stored as 08:30:00.
				startTime = time.split(" ")[1] + ":00";
				startTimeText.setText(startTime);
				dialog.dismiss();
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Runs asynchronously; allEmployees stays null if the result is null or unsuccessful,
		// which leaves the add button inert.
		new UnderlingListTask(activity, new TaskListener<ResponseResult<ArrayList<Employee>>>() {
			@Override
			public void onPreExecute() {}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<Employee>> result) {
				if (result != null && result.success) {
					allEmployees = result.resultObject;
				}
			}

			@Override
			public void onProgressUpdate(String... values) {}
		}).execute();
		// No WorkDays extra means a new shift with day-shift defaults; otherwise every field is
		// copied from the extra.
		WorkDays workDays = (WorkDays)activity.getIntent().getSerializableExtra("workDays");
		if(workDays == null) {
			workDayName = "白班";
			startTime = "08:00:00";
			endTime = "18:00:00";
			nameText.setText("白班");
			startTimeText.setText(startTime);
			endTimeText.setText(endTime);
			// Even with no employees, addEmployees gets a one-element list holding only the
			// placeholder, so the grid shows an add button.
			addEmployees(withAddPlaceholder(new ArrayList<Employee>()));
		} else {
			workDayId =  workDays.workDayId;
			workDayName = workDays.name;
			startTime = workDays.startWorkTime;
			endTime = workDays.endWorkTime;
			nameText.setText(workDayName);
			startTimeText.setText(workDays.startWorkTime);
			endTimeText.setText(workDays.endWorkTime);
			// When workDays.users is non-empty, withAddPlaceholder appends to that list itself
			// rather than to a copy.
			addEmployees(withAddPlaceholder(workDays.users));
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		nameText.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	/**
	 * Returns an empty list before employees have loaded; otherwise each employee whose userId
	 * matches a selected one is left out.
	 */
	private List<Employee> getAvailableEmployees() {
		if (allEmployees == null || allEmployees.size() == 0) {
			return new ArrayList<Employee>();
		} else if (allEmployees == null || selectedEmployees == null
				|| selectedEmployees.size() == 0) {
			return allEmployees;
		} else {
			ArrayList<Employee> available = new ArrayList<Employee>();
			for (Employee user : allEmployees) {
				boolean isSelected = false;
				for (Employee selection : selectedEmployees) {
					if (selection.userId.equals(user.userId)) {
						isSelected = true;
						break;
					}
				}
				if (!isSelected) {
					available.add(user);
				}
			}
			return available;
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.workday_edit;
	}

	/**
	 * 初始化控件
	 * 
	 * @param rootView
	 */
	private void findViews(View rootView) {
		nameText = (TextView) rootView.findViewById(R.id.tv_workday_name);
		startTimeText = (TextView) rootView.findViewById(R.id.tv_starttime);
		endTimeText = (TextView) rootView.findViewById(R.id.tv_endtime);
		userLayout = (LinearLayout) rootView.findViewById(R.id.userLayout);
		userGrid = (GridView) rootView.findViewById(R.id.userGrid);

	}
	
	/**
	 * Builds a fresh adapter over the same selectedEmployees list on every call; employeeAdapter
	 * keeps the latest one so the remove button can refresh it.
	 */
	private void showEmployees(ArrayList<Employee> employees) {
		userGrid.setVisibility(View.VISIBLE);
		employeeAdapter = new EmployeeAdapter(activity, employees);
		userGrid.setAdapter(employeeAdapter);
	}
	
	/**
	 * Null or empty input is ignored and the grid is not rebuilt.
	 */
	private void addEmployees(List<Employee> employees) {
		if (employees != null && employees.size() != 0) {
			// 新加入的员工插到列表前面
			selectedEmployees.addAll(0, employees);
			showEmployees(selectedEmployees);
		}
	}
	
	/**
	 * Appends an entry with userId "-1" to the end; a null or empty input is replaced by a new
	 * list, so null becomes a list of size 1.
	 */
	private List<Employee> withAddPlaceholder(List<Employee> employees) {
		if(employees != null && employees.size() > 0) {
			Employee employee = new Employee();
			employee.userId = "-1";
			employees.add(employee);
		} else {
			employees = new ArrayList<Employee>();
			Employee employee = new Employee();
			employee.userId = "-1";
			employees.add(employee);
		}
		
		return employees;
	}

	private class EmployeeAdapter extends BaseAdapter {

		private ArrayList<Employee> employees;

		private LayoutInflater inflater;

		public EmployeeAdapter(Activity activity, ArrayList<Employee> employees) {
			this.employees = employees;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return employees.size();
		}

		@Override
		public Object getItem(int position) {
			return employees.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			EmployeeViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_employee, parent, false);
				viewHolder = new EmployeeViewHolder();
				viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.iv_avatar);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.removeButton = (ImageView) convertView
						.findViewById(R.id.btn_remove);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (EmployeeViewHolder) convertView.getTag();
			}

			Employee em = employees.get(position);
			// Placeholder row gets no remove button, an add icon, and a tap that opens the picker;
			// listeners are set or cleared in both branches because recycled rows switch between
			// the two kinds.
			if ("-1".equals(em.userId)) {
				viewHolder.removeButton.setVisibility(View.GONE);
				viewHolder.avatar.setImageResource(R.drawable.btn_avatar_add);
				viewHolder.avatar.setBackgroundResource(R.drawable.bg_avatar);
				viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEmployeePicker();
					}
				});
				viewHolder.removeButton.setOnClickListener(null);
				viewHolder.nameText.setText("");
			} else {
				viewHolder.removeButton.setVisibility(View.VISIBLE);
				viewHolder.nameText.setText(em.realName);
				String url = em.headicon;
				viewHolder.avatar.setPlaceholder(R.drawable.icon_avatar);
				viewHolder.avatar.setImageUrl(url);
				viewHolder.avatar.setBackgroundResource(R.drawable.bg_avatar);
				viewHolder.avatar.setOnClickListener(null);
				viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by the position bound when the row was drawn; the placeholder
						// row has no remove listener, so it cannot be removed.
						selectedEmployees.remove(position);
						employeeAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		private class EmployeeViewHolder {
			RoundedImageView avatar;
			TextView nameText;
			ImageView removeButton;
		}
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_workday_name:
			showNameDialog();
			break;
		case R.id.tv_starttime:
			showStartTimePicker();
			break;
		case R.id.tv_endtime:
			showEndTimePicker();
			break;
		}
	}

	public void saveWorkDays() {
		// Size 1 means only the placeholder remains, so no real employee has been chosen yet.
		if (selectedEmployees == null || selectedEmployees.size() == 1) {
			Toast.makeText(activity, "请添加该班次员工", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(workDayName)) {
			Toast.makeText(activity, "请输入班次名称", Toast.LENGTH_SHORT).show();
		} else {
			WorkDays day = new WorkDays();
			day.name = workDayName;
			day.startWorkTime = startTime;
			day.endWorkTime = endTime;
			if(!TextUtils.isEmpty(workDayId)) {
				day.workDayId = workDayId;
			}
			
			List<String> userIds = new ArrayList<String>();
			// The placeholder is skipped so only real user ids are sent.
			for(Employee employee : selectedEmployees) {
				if("-1".equals(employee.userId)) {
					continue;
				}
				userIds.add(employee.userId);
			}
			day.userIds = userIds;
			
			// The request carries a one-element workDays list inside an AttendanceConfig.
			ArrayList<WorkDays> daies = new ArrayList<WorkDays>();
			daies.add(day);
			
			AttendanceConfig config = new AttendanceConfig();
			config.workDays = daies;
			
			// 请求接口
			AttendanceConfigTask task = new AttendanceConfigTask(
					activity, new TaskListener<ResponseResult<Void>>() {
						@Override
						public void onProgressUpdate(String... infos) {
						}

						@Override
						public void onPreExecute() {
							showProgressDialog();
						}

						@Override
						public void onPostExecute(ResponseResult<Void> result) {
							dismissProgressDialog();
							boolean isSuccess = false;
							// A null result shows the string resource message; a non-null result
							// shows its own msg when success is false, and on success the activity
							// finishes without a toast.
							String message = activity.getString(R.string.tip_data_invalid);
							if (result != null) {
								message = result.msg;
								if (result.success) {
									isSuccess = true;
									finishWithResult();
								}
							}
							if (!isSuccess) {
								Toast.makeText(activity, message,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			task.setRequest(config);
			task.execute();
		}
	}

}
