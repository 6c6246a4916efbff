/*
 * Lets the user pick companies from one company group and hands the picks back to the caller.
 * onCreate binds views and listeners, then readIntent takes the prior selection and the group
 * reference from the intent and starts loadCompanies. On a successful load the response list
 * replaces companies, setupAdapter binds it, and restoreSelection re-marks companies whose
 * companyId matches the prior selection. Row taps, the select-all row and the clear button edit
 * the selected flag on each Company, and confirm gathers the flagged ones in buildResult, returns
 * them with RESULT_OK and finishes.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyGroupListCompanyRequest;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ListOptionalCompanyTask;

/**
 * 选择公司组下的公司
 *
 */
public class CompanyGroupSelectListCompanyAct extends BaseRightSlideWindowAct implements View.OnClickListener {

	public static final String TAG = CompanyGroupSelectListCompanyAct.class.getSimpleName();
	private ViewHolderAdapter<Company> companyAdapter;
	private LinearLayout selectAllLayout;
	private ImageView selectAllIcon;
	private ListView listView;
	/**
	 * Toggle state of the select-all row, changed only in onClick; single-row taps leave it as it
	 * is.
	 */
	private boolean allSelected;
	private Button clearButton;
	private Button confirmButton;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;

	private TreeNode parentNode;
	private String parentId;

	// 选中的公司集合
	private List<Company> selectedCompanies = new ArrayList<Company>();
	// 公司列表
	private List<Company> companies = new ArrayList<Company>();
	private Activity activity;

	/**
	 * Prior selection passed in by the caller, read in readIntent and applied only once the
	 * company list has loaded.
	 */
	private SelectShareCompanyResult selectedResult;
	private TextView headerText;

	/**
	 * Sets every company's selected flag to the given value and rebuilds selectedCompanies to
	 * match; clearing first keeps repeated select-all clicks from adding the same company twice.
	 * companies is checked for null because a successful response with no result object leaves it
	 * null.
	 */
	private void selectAll(boolean select) {
		selectedCompanies.clear();
		if (companies != null && companies.size() > 0) {
			for (int i = 0; i < companies.size(); i++) {
				companies.get(i).selected = select;
				if (select) {
					selectedCompanies.add(companies.get(i));
				}
			}
		}
		if (companyAdapter != null) {
			companyAdapter.notifyDataSetChanged();
		}
	}

	private void setListeners() {
		selectAllLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	private void findViews() {
		headerText = (TextView) this.findViewById(R.id.header_text);
		selectAllLayout = (LinearLayout) this.findViewById(R.id.select_all_layout);
		selectAllIcon = (ImageView) this.findViewById(R.id.select_all_icon);
		listView = (ListView) this.findViewById(R.id.lv_company);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) this.findViewById(R.id.empty_layout);
		clearButton = (Button) this.findViewById(R.id.bt_clear);
		confirmButton = (Button) this.findViewById(R.id.bt_confirm);
	}

	/**
	 * 设置公司列表适配器并恢复已选公司
	 */
	private void setupAdapter() {
		companyAdapter = new ViewHolderAdapter<Company>(activity, companies,
				R.layout.select_goods_customer_group_layout) {

			@Override
			public void convert(final ViewHolder holder, final Company company,
					final int position) {
				LinearLayout companyLayout = (LinearLayout) holder.findView(R.id.company_layout);
				TextView companyName = (TextView) holder.findView(R.id.company_name);
				ImageView checkIcon = (ImageView) holder.findView(R.id.check_icon);
				companyName.setText(company.companyName);
				if (company.selected) {
					checkIcon.setImageResource(R.drawable.selectate_high_light_64);
				} else {
					checkIcon.setImageResource(R.drawable.selectate_fault_64);
				}
				// A tap flips the flag on the bound Company itself and redraws, so buildResult
				// later sees it with no separate bookkeeping.
				companyLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (company.selected) {
							company.selected = false;
						} else {
							company.selected = true;
						}
						notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(companyAdapter);
		if (selectedResult != null) {
			if (selectedResult.selectCompanyList != null
					&& selectedResult.selectCompanyList.size() > 0) {
				restoreSelection(selectedResult.selectCompanyList);
			}
		}
	}

	@Override
	public float getWidthRatio() {
		return 0.7f;
	}

	/**
	 * Reads the selected flags rather than selectedCompanies, so single-row taps are included;
	 * with no companies loaded it returns an empty list, not null.
	 */
	private SelectShareCompanyResult buildResult() {
		SelectShareCompanyResult result = new SelectShareCompanyResult();
		result.selectCompanyList = new ArrayList<Company>();
		for (int i = 0; companies != null && i < companies.size(); i++) {
			if (companies.get(i).selected) {
				result.selectCompanyList.add(companies.get(i));
			}
		}
		return result;
	}

	/**
	 * Both group keys are optional: with neither a node nor a parentId the request goes out with
	 * no group fields set.
	 */
	private void readIntent() {
		selectedResult = (SelectShareCompanyResult) activity.getIntent().getSerializableExtra(
				"SelectShareCompanyResult");
		parentNode = (TreeNode) activity.getIntent().getSerializableExtra("Node");
		parentId = activity.getIntent().getStringExtra("parentId");
		loadCompanies();
	}

	/**
	 * Marks each loaded company whose companyId equals one in selects; the inner loop stops at the
	 * first match, so if two loaded companies share an id only the earlier is marked. For example,
	 * prior ids A and C over a loaded list A, B, C mark A and C and leave B unselected.
	 */
	private void restoreSelection(List<Company> selects) {
		for (int i = 0; i < selects.size(); i++) {
			Company selected = selects.get(i);
			for (int j = 0; j < companies.size(); j++) {
				Company newSelectedCompany = companies.get(j);
				if (selected.companyId.equals(newSelectedCompany.companyId)) {
					newSelectedCompany.selected = true;
					break;
				}
			}
		}
		if (companyAdapter != null) {
			companyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载公司
	 */
	private void loadCompanies() {
		CompanyGroupListCompanyRequest request = new CompanyGroupListCompanyRequest();
		// A tree node takes precedence and supplies both parentId and id; the plain parentId extra
		// is used only when no node was passed.
		if (parentNode != null) {
			request.parentId = parentNode.getParentId();
			request.id = parentNode.getId();
		} else if (!TextUtils.isEmpty(parentId)) {
			request.parentId = parentId;
		}
		ListOptionalCompanyTask task = new ListOptionalCompanyTask(activity,
				new TaskListener<ResponseResult<List<Company>>>() {

					@Override
					public void onProgressUpdate(String... loadingInfo) {

					}

					@Override
					public void onPreExecute() {
						loadingLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}

					@Override
					public void onPostExecute(ResponseResult<List<Company>> result) {
						loadingLayout.setVisibility(View.GONE);
						// The error text starts as the network error string and is replaced by the
						// server message whenever any result comes back, so a failed response
						// shows its own msg.
						String errorMessage = activity.getString(R.string.net_work_error);
						boolean requestSuccess = false;
						if (result != null) {
							errorMessage = result.msg;
							if (result.success) {
								requestSuccess = true;
								companies = result.resultObject;
								// A successful but empty response shows the empty layout without a
								// toast; the toast appears only when the request failed.
								if (companies != null && companies.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									setupAdapter();
								} else {
									emptyLayout.setVisibility(View.VISIBLE);
								}
							}
						}
						if (!requestSuccess) {
							emptyLayout.setVisibility(View.VISIBLE);
							Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_clear:
			allSelected = false;
			selectAllIcon.setImageResource(R.drawable.selectate_fault_64);
			selectAll(false);
			break;
		case R.id.bt_confirm:
			Intent intent = new Intent();
			intent.putExtra("SelectShareCompanyResult", buildResult());
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.select_all_layout:
			if (allSelected) {
				allSelected = false;
				selectAllIcon.setImageResource(R.drawable.selectate_fault_64);
				selectAll(false);
			} else {
				allSelected = true;
				selectAllIcon.setImageResource(R.drawable.selectate_high_light_64);
				selectAll(true);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_goods_customer_group_act);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		setListeners();
		readIntent();
	}

}
