/*
 * Edits an existing department or sub-department, or creates a new one, and submits it with
 * SaveDepartmentTask. The intent extras "Department" and "SubDepartment" pick the mode, with
 * neither meaning a new department. init pre-fills the name, sets which picker rows are visible,
 * then loads the share-company list to seed the current selection. The host activity passes picker
 * results in through setParentDepartment and setShareCompanyResult and calls saveDepartment to
 * submit. selectResult is shared by the server load, the share-company picker and the save
 * request.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.Department;
import com.jalvonex.supercarstore.model.EditDepartmentRequest;
import com.jalvonex.supercarstore.model.ParentDepartment;
import com.jalvonex.supercarstore.model.ParentRequest;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.SubDepartment;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.task2.ShareCompanyListTask;
import app.task2.SaveDepartmentTask;
import app.util3.CompanyUtils;

public class DepartmentEditFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = DepartmentEditFragment.class
			.getSimpleName();

	private Activity activity;

	private EditText nameInput;
	private LinearLayout parentLayout;
	private TextView parentNameText;
	private LinearLayout companyLayout;
	private TextView companyCountText;

	/**
	 * When both extras are present, department wins everywhere: init, loadShareCompanies and
	 * saveDepartment all test it before subDepartment.
	 */
	private Department department;
	private SubDepartment subDepartment;
	/**
	 * Null until the host calls setParentDepartment; an id of "-1" marks top level and is never
	 * sent as parentId.
	 */
	private ParentDepartment parentDepartment;

	/**
	 * Seeded by loadShareCompanies, replaced by setShareCompanyResult, handed to the picker, and
	 * turned into companyIds on save.
	 */
	private SelectShareCompanyResult selectResult;

	@Override
	protected int getContentView() {
		return R.layout.fragment_department_edit;
	}

	private void setListener() {
		parentLayout.setOnClickListener(this);
		companyLayout.setOnClickListener(this);
	}

	private void findViews(View view) {
		nameInput = (EditText) view.findViewById(R.id.input);
		parentLayout = (LinearLayout) view.findViewById(R.id.parent_ll);
		parentNameText = (TextView) view.findViewById(R.id.parent);
		companyLayout = (LinearLayout) view.findViewById(R.id.company_ll);
		companyCountText = (TextView) view.findViewById(R.id.count);
	}

	private void init() {
		department = (Department) activity.getIntent().getSerializableExtra(
				"Department");
		subDepartment = (SubDepartment) activity.getIntent()
				.getSerializableExtra("SubDepartment");
		if (department != null) {
			nameInput.setText(department.name);
			nameInput.setSelection(nameInput.length());
			// An existing top-level department keeps its parent, so the parent picker is hidden;
			// sub-departments and new departments keep the row.
			parentLayout.setVisibility(View.GONE);
		} else if (subDepartment != null) {
			nameInput.setText(subDepartment.name);
			nameInput.setSelection(nameInput.length());
		}
		// The share-company row shows only for the central company, and even then not when editing
		// a sub-department.
		if (CompanyUtils.isCentralCompany()) {
			if (subDepartment != null) {
				companyLayout.setVisibility(View.GONE);
			} else {
				companyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			companyLayout.setVisibility(View.GONE);
		}

		// Runs in every mode; for a new department request.id is left unset.
		loadShareCompanies();
	}

	private void loadShareCompanies() {
		final ParentRequest request = new ParentRequest();
		if (department != null) {
			request.id = department.id;
		} else if (subDepartment != null) {
			request.id = subDepartment.id;
		}

		ShareCompanyListTask task = new ShareCompanyListTask(activity,
				new TaskListener<ResponseResult<List<Company>>>() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<List<Company>> result) {
						activity.getString(R.string.operation_fail);
						if (result != null && result.success) {
							if (result.resultObject != null
									&& result.resultObject.size() > 0) {
								// Created only when the server returns at least one company; an
								// empty or failed result leaves selectResult as it was, which may
								// be null.
								selectResult = new SelectShareCompanyResult();
								selectResult.selectCompanyList = new ArrayList<Company>();

								// new department: only the current store is counted
								if (department == null
										&& subDepartment == null) {
									companyCountText.setText("已选门店（"
											+ 1 + "）");
								} else {
									// Only server-flagged companies are kept: three returned with
									// two flagged give a count of 2, and with none flagged the
									// count text keeps its layout value.
									for (Company company : result.resultObject) {
										if (company.selected) {
											selectResult.selectCompanyList
													.add(company);
										}
									}
									if (selectResult.selectCompanyList
											.size() > 0) {
										companyCountText.setText("已选门店（"
												+ selectResult.selectCompanyList
														.size() + "）");
									}
								}
							}
						}
					}
				});
		task.setRequest(request);
		task.setUrl("/department/listShareCompany");
		task.execute();
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	public void saveDepartment() {
		EditDepartmentRequest request = new EditDepartmentRequest();
		if (department != null) {
			request.id = department.id;
		} else if (subDepartment != null) {
			request.id = subDepartment.id;
		}
		// The name check comes after the id is set; an empty name stops here with a toast and no
		// request.
		String name = nameInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity, "请输入部门名称", Toast.LENGTH_SHORT).show();
			return;
		}
		request.name = name;
		// A "-1" parent is the top-level choice, so parentId stays unset for it.
		if (parentDepartment != null
				&& !"-1".equals(parentDepartment.id))
			request.parentId = parentDepartment.id;
		if (selectResult != null) {
			if (selectResult.selectCompanyList != null
					&& selectResult.selectCompanyList.size() > 0) {
				// comma-separated company ids
				StringBuffer cids = new StringBuffer();
				// Ids are joined with commas and no trailing one: companies 7, 9 and 12 give
				// "7,9,12".
				for (int i = 0; i < selectResult.selectCompanyList.size(); i++) {
					Company company = selectResult.selectCompanyList.get(i);
					if (i != selectResult.selectCompanyList.size() - 1) {
						cids.append(company.companyId + ",");
					} else {
						cids.append(company.companyId);
					}
				}
				request.companyIds = cids.toString();
			}
		}
		SaveDepartmentTask task = new SaveDepartmentTask(activity,
				new TaskListener<ResponseResult<Void>>() {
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
						String msg = getString(R.string.operation_fail);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								// Only success closes the screen, with RESULT_OK; failures stay on
								// the screen with a toast.
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}
						}
						if (!success) {
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.setEditDepartmentRequest(request);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.parent_ll:
			ActivityNavigator.openSelectParentDepartmentList(activity,
					parentDepartment);
			break;
		case R.id.company_ll:
			// Opens the picker with the current selection, which is null if nothing has been
			// loaded or picked yet.
			ActivityNavigator.openSelectShareCompanyList(activity,
					selectResult, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * parentDepartmentTemp must be non-null, since its id is read straight away.
	 */
	public void setParentDepartment(ParentDepartment parentDepartmentTemp) {
		this.parentDepartment = parentDepartmentTemp;
		// A "-1" parent means top level. The central company then gets the share row back. A real
		// parent hides the row because sub-departments show no sharing. parentNameText shows the
		// picked name in both cases.
		if ("-1".equals(parentDepartmentTemp.id)) {
			parentNameText.setText(parentDepartmentTemp.name);
			if (CompanyUtils.isCentralCompany()) {
				companyLayout.setVisibility(View.VISIBLE);
			} else {
				companyLayout.setVisibility(View.GONE);
			}
		} else {
			parentNameText.setText(parentDepartmentTemp.name);
			companyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A null or empty result is still stored, but the count text is left unchanged and keeps
	 * showing the earlier number.
	 */
	public void setShareCompanyResult(
			SelectShareCompanyResult selectShareCompanyResult) {
		this.selectResult = selectShareCompanyResult;
		if (selectResult != null) {
			if (selectResult.selectCompanyList != null
					&& selectResult.selectCompanyList.size() > 0) {
				companyCountText.setText("已选门店（"
						+ selectResult.selectCompanyList.size() + "）");
			}
		}
	}
}
