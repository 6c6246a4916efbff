/*
 * Creates or edits a company group made of a name, a parent group and the companies assigned to
 * it, and submits it through SaveCompanyGroupTask. Edit mode is decided once in init, by reading a
 * serialized TreeNode extra named "Node" from the host activity's intent. When that extra is
 * present, the parent row stops responding to clicks and the current assignment is fetched with
 * ListOptionalCompanyTask. setParentGroup and setSelectedCompanies are the public setters that
 * fill selectedParent and selectedCompanies, which onClick and save then read to build the picker
 * arguments and the save request.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.ListOptionalCompanyTask;
import app.task2.SaveCompanyGroupTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyGroupListCompanyRequest;
import com.jalvonex.supercarstore.model.SaveOrUpdateCompanyGroupRequest;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import tree.TreeNode;

public class CompanyGroupEditFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = CompanyGroupEditFragment.class.getSimpleName();

	private Activity activity;
	private EditText nameEdit;
	private LinearLayout parentLayout;
	private ImageView arrowImage;
	private TextView parentNameText;
	private LinearLayout companyLayout;
	private TextView companyCountText;

	/**
	 * Starts empty so loadCompanies leaves request.parentId unset unless init or onClick has
	 * assigned it.
	 */
	private String parentId = "";
	private TreeNode selectedParent;

	/**
	 * Holds the currently chosen companies. It is filled from the server in edit mode or through
	 * setSelectedCompanies, and stays null until one of those runs.
	 */
	private SelectShareCompanyResult selectedCompanies;
	/**
	 * Non-null only in edit mode; it is read from the intent in init and checked by onClick and
	 * save to pick their branch.
	 */
	private TreeNode editingGroup;

	private void findViews(View view) {
		nameEdit = (EditText) view.findViewById(R.id.company_group_name_edit);
		parentLayout = (LinearLayout) view.findViewById(R.id.company_group_parent_layout);
		arrowImage = (ImageView) view.findViewById(R.id.company_group_parent_arrow_image);
		parentNameText = (TextView) view.findViewById(R.id.company_group_parent_name_text);
		companyLayout = (LinearLayout) view.findViewById(R.id.company_group_company_layout);
		companyCountText = (TextView) view.findViewById(R.id.company_group_company_count_text);
	}

	private void setListener() {
		parentLayout.setOnClickListener(this);
		companyLayout.setOnClickListener(this);
	}

	/**
	 * Asks the server for the company list, passing parentId and the edited group's id when known.
	 * From init, both values come from editingGroup and are the same id. No progress dialog is
	 * shown and failures produce no message.
	 */
	private void loadCompanies() {
		CompanyGroupListCompanyRequest request = new CompanyGroupListCompanyRequest();
		if (!TextUtils.isEmpty(parentId)) {
			request.parentId = parentId;
		}
		if (editingGroup != null) {
			request.id = editingGroup.getId();
		}
		ListOptionalCompanyTask task = new ListOptionalCompanyTask(activity,
				new TaskCallback<ResponseResult<List<Company>>>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(ResponseResult<List<Company>> result) {
						activity.getString(R.string.connect_timeout);
						// A null, failed or empty result leaves selectedCompanies exactly as it
						// was.
						if (result != null && result.success) {
							if (result.resultObject != null && result.resultObject.size() > 0) {
								// keep only the companies already assigned to this group
								selectedCompanies = new SelectShareCompanyResult();
								selectedCompanies.selectCompanyList = new ArrayList<Company>();
								for (Company company : result.resultObject) {
									if (company.selected) {
										selectedCompanies.selectCompanyList.add(company);
									}
								}
								// The count label changes only when at least one company was
								// flagged selected. With none flagged, selectedCompanies is still
								// replaced by an empty list.
								if (selectedCompanies.selectCompanyList.size() > 0) {
									companyCountText.setText("已选门店（"+selectedCompanies.selectCompanyList.size()+"）");
								}
							}
						}
					}

				});
		task.setRequest(request);
		task.execute();
	}
	
	private void init() {
		// getSerializableExtra returns null when the extra is absent, which selects create mode.
		editingGroup = (TreeNode) activity.getIntent().getSerializableExtra("Node");
		if (editingGroup != null) {
			// Removing the listener stops the parent group from being changed while editing. This
			// relies on setListener having already run, as initView orders it.
			parentLayout.setOnClickListener(null);
			arrowImage.setVisibility(View.GONE);
			nameEdit.setText(editingGroup.getName());
			// Places the cursor after the prefilled name.
			nameEdit.setSelection(nameEdit.length());
			parentNameText.setText(editingGroup.getCode());
			parentId = editingGroup.getId();
			loadCompanies();
		}
	}

	public void setParentGroup(TreeNode group) {
		selectedParent = group;
		parentNameText.setText(group.getName());
	}

	/**
	 * Stores the value even when it is null or empty. The count label is updated only when at
	 * least one company is present; otherwise the previous label text stays unchanged.
	 */
	public void setSelectedCompanies(SelectShareCompanyResult companies) {
		selectedCompanies = companies;
		if (selectedCompanies != null && selectedCompanies.selectCompanyList != null 
				&& selectedCompanies.selectCompanyList.size() > 0) {
			companyCountText.setText("已选门店（"+selectedCompanies.selectCompanyList.size()+"）");
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_company_group_edit;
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
		case R.id.company_group_parent_layout:
			ActivityNavigator.openCompanyGroupListParentGroup(activity);
			break;
		case R.id.company_group_company_layout:
			// In edit mode, a fresh TreeNode copying the group's id, parent id and name goes to
			// the company picker along with an empty parent id. In create mode, a parent must be
			// chosen first, and its id is passed instead with no node.
			if (editingGroup != null) {
				selectedParent = new TreeNode();
				selectedParent.setId(editingGroup.getId());
				selectedParent.setParentId(editingGroup.getParentId());
				selectedParent.setName(editingGroup.getName());
				ActivityNavigator.openCompanyGroupSelectListCompany(activity, 
						selectedCompanies, selectedParent, "");
			} else {
				if (selectedParent == null) {
					Toast.makeText(activity, "请先选择上级分组", Toast.LENGTH_SHORT).show();
					return;
				}
				// parentId is updated here before the picker opens.
				parentId = selectedParent.getId();
				ActivityNavigator.openCompanyGroupSelectListCompany(activity, 
						selectedCompanies, null, parentId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Validates before sending anything. An empty name stops with a toast, and in create mode a
	 * missing parent does too. In edit mode the parent id comes from the edited group, so no
	 * parent selection is needed.
	 */
	public void save() {
		SaveOrUpdateCompanyGroupRequest request = new SaveOrUpdateCompanyGroupRequest();
		if (editingGroup != null) {
			request.id = editingGroup.getId();
		}
		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity, "请输入分组名称", Toast.LENGTH_SHORT).show();
			return;
		}
		request.name = name;
		if (editingGroup != null) {
			request.parentId = editingGroup.getParentId();
		} else {
			if (selectedParent == null) {
				Toast.makeText(activity, "请选择上级分组", Toast.LENGTH_SHORT).show();
				return;
			}
			request.parentId = selectedParent.getId();
		}
		// companyIds stays unset when nothing is selected, rather than becoming an empty list. For
		// example, two selected companies give a list of their two companyId values in selection
		// order.
		if (selectedCompanies != null && selectedCompanies.selectCompanyList != null 
				&& selectedCompanies.selectCompanyList.size() > 0) {
			request.companyIds = new ArrayList<String>();
			for (int i=0;i<selectedCompanies.selectCompanyList.size();i++) {
				Company company = selectedCompanies.selectCompanyList.get(i);
				request.companyIds.add(company.companyId);
			}
		}
		SaveCompanyGroupTask task = new SaveCompanyGroupTask(activity,
				new TaskCallback<ResponseResult<Void>>() {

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
						String errorMsg = getString(R.string.connect_timeout);
						boolean done = false;
						// A failed but non-null result shows the server's msg; only a null result
						// falls back to the timeout text.
						if (result != null) {
							errorMsg = result.msg;
							if (result.success) {
								done = true;
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}
						}
						if (!done) {
							ToastUtils.showSampleToast(activity, errorMsg);
						}
					}

				});
		task.setRequest(request);
		task.execute();
	}

}
