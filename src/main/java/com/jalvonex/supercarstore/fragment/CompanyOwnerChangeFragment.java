/*
 * Screen for handing a company's creator-owner role to another chain employee. It shows the
 * current owner taken from the launching Intent's "Company" extra and lets the user pick an
 * employee on a separate selection screen. The chosen employee arrives through setEmployee, which
 * is called from outside this fragment. submit then sends the company id, employee id and a
 * required reason. On success it posts a refresh_company_info event, broadcasts
 * Actions.CHANGE_COMPANY and finishes the host activity; on failure it only shows a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChainEmployee;
import com.jalvonex.supercarstore.model.ChangeCreateOwnerRequest;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import app.task2.ChangeCreateOwnerTask;

public class CompanyOwnerChangeFragment extends BaseProgressFragment implements View.OnClickListener {

	private Activity activity;
	private TextView ownerNameView;
	private TextView ownerPhoneView;
	private LinearLayout employeeLayout;
	private TextView employeeNameView;
	private EditText remarkEdit;
	private Company company;
	private ChainEmployee employee;

	@Override
	protected int getContentView() {
		return R.layout.company_owner_change_layout;
	}

	@Override
	protected void initView(View root) {
		// activity is cached first because init, onClick, submit and the task callbacks all read
		// it, and findViews must run before setListener and init, which use the view fields.
		activity = getActivity();
		findViews(root);
		setListener();
		init();
	}

	private void findViews(View root) {
		ownerNameView = (TextView) root.findViewById(R.id.item_name);
		ownerPhoneView = (TextView) root.findViewById(R.id.owner_phone);
		employeeLayout = (LinearLayout) root.findViewById(R.id.employee_layout);
		employeeNameView = (TextView) root.findViewById(R.id.employee_name);
		remarkEdit = (EditText) root.findViewById(R.id.remark);
	}

	private void init() {
		Intent intent = activity.getIntent();
		company = (Company) intent.getSerializableExtra("Company");
		// Either the company or its createOwner can be absent; both owner labels are then set to
		// empty text so no layout placeholder stays visible.
		if (company != null && company.createOwner != null) {
			ownerNameView.setText(company.createOwner.realName);
			ownerPhoneView.setText(company.createOwner.phone);
		} else {
			ownerNameView.setText("");
			ownerPhoneView.setText("");
		}
	}

	private void setListener() {
		employeeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.employee_layout:
				// Tapping does nothing while company is null; the current employee, which may
				// still be null, is handed to the selection screen with the company.
				if (company != null)
					ActivityNavigator.openSelectChainEmployeeList(activity,company,employee);
				break;
			default:
				break;
		}
	}

	/**
	 * 提交修改
	 */
	public void submit() {
		String remark = remarkEdit.getText().toString();
		// The reason is the only input checked here; an empty remark shows a toast and nothing is
		// sent.
		if (TextUtils.isEmpty(remark)) {
			Toast.makeText(activity, "请输入本次变更原因", Toast.LENGTH_SHORT).show();
			return;
		}
		ChangeCreateOwnerRequest request = new ChangeCreateOwnerRequest();
		// When company or employee is null, the matching id is simply left unset and the request
		// is still sent.
		if (company != null) {
			request.companyId = company.companyId;
		}
		if (employee != null) {
			request.accountUserId = employee.accountUserId;
		}
		request.remark = remark;
		ChangeCreateOwnerTask task = new ChangeCreateOwnerTask(activity, new TaskListener<ResponseResult<Void>>() {

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean flag = false;
				// network_error is shown only when the task yields a null result; otherwise the
				// server's msg is shown whenever success is false.
				String message = activity.getString(R.string.network_error);
				if (result != null) {
					message = result.msg;
					if (result.success) {
						flag = true;
						EventMessage eventMessage = new EventMessage();
						// On success no toast appears: listeners are notified through EventBus and
						// a system broadcast, and then the host activity is closed.
						eventMessage.setAction("refresh_company_info");
						EventBus.getDefault().post(eventMessage);
						Intent intent = new Intent();
						intent.setAction(Actions.CHANGE_COMPANY);
						activity.sendBroadcast(intent);
						activity.finish();
					}
				}
				if (!flag) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * 设置选择的店员
	 */
	public void setEmployee(ChainEmployee employee) {
		this.employee = employee;
		// Each present part gets a trailing space, so realName "Tom" with phone "555" gives "Tom
		// 555 ", and two empty parts give an empty label.
		StringBuilder employeeInfo = new StringBuilder();
		if (!TextUtils.isEmpty(employee.realName)) {
			employeeInfo.append(employee.realName + " ");
		}
		if (!TextUtils.isEmpty(employee.phone)) {
			employeeInfo.append(employee.phone + " ");
		}
		employeeNameView.setText(employeeInfo.toString());

	}
}
