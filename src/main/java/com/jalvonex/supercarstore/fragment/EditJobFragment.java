/*
 * Creates or edits a job level. When the intent carries a "SubJob" the screen edits it; otherwise
 * it creates a new one under a parent the user picks. On start it loads share companies from
 * "/job/listShareCompany" and preselects them, while setParentJob and setSelectedCompanies store
 * picks made on the selector screens. submit checks the name and parent, joins the company ids,
 * saves, and on success closes the activity with RESULT_OK. selectedCompanies is written both by
 * the load callback and by setSelectedCompanies, so whichever runs last wins.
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
import com.jalvonex.supercarstore.model.EditJobRequest;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.ParentRequest;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.SubJob;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.ShareCompanyListTask;
import app.task2.JobSaveTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.CompanyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑岗位
 */
public class EditJobFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = EditJobFragment.class.getSimpleName();

	private Activity activity;

	private EditText nameEdit;

	private LinearLayout parentButton;
	private TextView parentNameText;
	private LinearLayout companyButton;
	private TextView companyCountText;

	/** 要编辑的岗位 */
	private SubJob subJob;
	
	/**
	 * Null until setParentJob is called; submit then falls back to subJob.parentId when editing.
	 */
	private JobParent parentJob;
	/** 所属门店(集团协同) */
	private SelectShareCompanyResult selectedCompanies;

	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	private void init() {
		subJob = (SubJob) activity.getIntent().getSerializableExtra(
				"SubJob");
		if (null != subJob) {
			nameEdit.setText(subJob.name);
			nameEdit.setSelection(nameEdit.length());
			// Edit mode hides both buttons, but the chain check below runs afterwards and shows
			// the company button again for a chain central company, so that check decides its
			// final visibility.
			companyButton.setVisibility(View.GONE);
			parentButton.setVisibility(View.GONE);
		}
		if(CompanyUtils.isChainCentralCompany()){
			companyButton.setVisibility(View.VISIBLE);
		}else{
			companyButton.setVisibility(View.GONE);
		}
		loadShareCompanies();
	}

	private void loadShareCompanies() {
		ParentRequest request = new ParentRequest();
		// Without a subJob the request id stays unset, which is the create case.
		if (null != subJob) {
			request.id = subJob.id;
		}
		ShareCompanyListTask task = new ShareCompanyListTask(activity, new TaskListener<ResponseResult<List<Company>>>() {
			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}

			@Override
			public void onPostExecute(ResponseResult<List<Company>> responseResult) {
				activity.getString(R.string.data_error);
				// A failed, null or empty reply leaves selectedCompanies and the count label as
				// they were.
				if(null != responseResult && responseResult.success){
					if(null != responseResult.resultObject&&responseResult.resultObject.size()>0){
						selectedCompanies = new SelectShareCompanyResult();
						selectedCompanies.selectCompanyList = new ArrayList<Company>();
						// Edit mode keeps only the companies the server flags selected, and shows
						// "已选门店（n）" (selected stores) only when n > 0. Create mode takes the whole
						// list and shows "全部门店（n）" (all stores), so 4 companies give "全部门店（4）".
						if (null != subJob) {
							for(Company company : responseResult.resultObject){
								if(company.selected){
									selectedCompanies.selectCompanyList.add(company);
								}
							}
							if(selectedCompanies.selectCompanyList.size()>0){
								companyCountText.setText("已选门店（"+selectedCompanies.selectCompanyList.size()+"）");
							}
						}else{
							selectedCompanies.selectCompanyList = responseResult.resultObject;
							companyCountText.setText("全部门店（"+selectedCompanies.selectCompanyList.size()+"）");
						}
					}
				}
			}
		});
		task.setUrl("/job/listShareCompany");
		task.setRequest(request);
		task.execute();
	}

	private void setListener() {
		parentButton.setOnClickListener(this);
		companyButton.setOnClickListener(this);
	}

	private void findViews(View parentView) {
		nameEdit = (EditText) parentView.findViewById(R.id.name_edit);
		parentButton = (LinearLayout) parentView
				.findViewById(R.id.parent_button);
		parentNameText = (TextView) parentView
				.findViewById(R.id.parent_name_text);
		companyButton = (LinearLayout) parentView
				.findViewById(R.id.company_button);
		companyCountText = (TextView) parentView
				.findViewById(R.id.company_count_text);
	}

	/**
	 * Checks the name first, then the parent, and returns after a toast at the first that fails,
	 * so no request is sent in that case.
	 */
	public void submit() {
		EditJobRequest request = new EditJobRequest();
		if (null != subJob) {
			request.id = subJob.id;
		}
		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity, "请输入岗位等级名称", Toast.LENGTH_SHORT).show();
			return;
		}
		request.name = name;
		// A parent picked on screen takes priority over the edited job's stored parentId. With
		// neither, as in create mode before a pick, submit stops.
		if(null != parentJob){
			request.parentId = parentJob.id;
		}else if(null != subJob){
			request.parentId = subJob.parentId;
		}else{
			Toast.makeText(activity, "请选择上级岗位", Toast.LENGTH_SHORT).show();
			return;
		}
		// Joins the ids with commas and no trailing comma, so ids 3, 7 and 9 give "3,7,9". With no
		// selection, companyIds stays unset.
		if (null != selectedCompanies && null != selectedCompanies.selectCompanyList
				&& selectedCompanies.selectCompanyList.size() > 0) {
			StringBuffer companyIds = new StringBuffer();
			for (int i = 0; i < selectedCompanies.selectCompanyList.size(); i++) {
				Company company = selectedCompanies.selectCompanyList.get(i);
				if (i != selectedCompanies.selectCompanyList.size() - 1) {
					companyIds.append(company.companyId + ",");
				} else {
					companyIds.append(company.companyId);
				}
			}
			request.companyIds = companyIds.toString();
		}
		JobSaveTask task = new JobSaveTask(activity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> responseResult) {
				dismissProgressDialog();
				String errMsg = getString(R.string.data_error);
				boolean success = false;
				if (null != responseResult) {
					errMsg = responseResult.msg;
					success = responseResult.success;
					if (success) {
						// Setting RESULT_OK before finish lets the calling screen tell that the
						// save succeeded.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}
				if (!success) {
					Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * parentJob must be non-null, because its name is read at once, and findViews must already
	 * have run.
	 */
	public void setParentJob(JobParent parentJob) {
		this.parentJob = parentJob;
		parentNameText.setText(parentJob.name);
	}

	/**
	 * A null or empty selection is still stored, but the label keeps its previous text.
	 */
	public void setSelectedCompanies(SelectShareCompanyResult selectedCompanies) {
		this.selectedCompanies = selectedCompanies;
		if (null != selectedCompanies && null != selectedCompanies.selectCompanyList
				&& selectedCompanies.selectCompanyList.size() > 0) {
			companyCountText.setText("已选门店（"+selectedCompanies.selectCompanyList.size()+"）");
		}
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.parent_button) {
			// Passes the current choices so the selector screen can start from them.
			ActivityNavigator.openSelectParentJobList(activity, parentJob);
		} else if (i == R.id.company_button) {
			ActivityNavigator.openSelectShareCompanyList(activity, selectedCompanies, 1);
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_edit_job;
	}

}
