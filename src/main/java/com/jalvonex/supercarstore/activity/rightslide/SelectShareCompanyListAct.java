/*
 * Lets the user pick the companies that a department, job or role is shared with, and returns the
 * picks to the caller. onCreate reads the organisation, the prior picks and the type from the
 * intent, caches the logged-in user's company, then fetches the list from a path chosen by type.
 * When the request ends, whether or not it succeeded, restoreSelection merges the prior picks and
 * the user's own company into selectedCompanies. That map, keyed by companyId, is what the rows,
 * select-all and confirm all read and write. The user's own company stays picked because rows
 * ignore taps on it and deselect-all skips it, though Clear empties the map completely.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.Department;
import com.jalvonex.supercarstore.model.ParentRequest;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

import app.task2.ShareCompanyListTask;

public class SelectShareCompanyListAct extends BaseRightSlideWindowAct
		implements View.OnClickListener {

	public static final String TAG = SelectShareCompanyListAct.class
			.getSimpleName();
	private Activity activity;
	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 全选
	 */
	private LinearLayout selectAllLayout;
	/**
	 * 全选图标
	 */
	private ImageView selectAllIcon;
	/**
	 * 列表
	 */
	private ListView listView;
	/**
	 * 列表加载中
	 */
	private LinearLayout loadingLayout;
	/**
	 * 列表为空
	 */
	private LinearLayout emptyLayout;
	/**
	 * 清除
	 */
	private Button clearButton;
	/**
	 * 确定
	 */
	private Button confirmButton;
	/**
	 * 选择到的进销存
	 */
	private Map<String, Company> selectedCompanies = new HashMap<String, Company>();

	/**
	 * 汽配商数据列表
	 */
	private List<Company> companies = new ArrayList<Company>();
	/**
	 * 汽配商列表适配器
	 */
	private ViewHolderAdapter<Company> adapter;
	/**
	 * 选中的 组织（部门，岗位，角色）
	 */
	private Department department;
	/**
	 * 已选中的进销存实体列表
	 */
	private SelectShareCompanyResult selectResult;
	/**
	 * 是否为编辑状态
	 */
	private boolean isEdit;
	/**
	 * 当前登录用户所在的汽配商
	 */
	private Company currentCompany;
	/**
	 * 类型
	 * 0：部门；1：岗位；2：角色
	 */
	private int type;
	/**
	 * Tracks whether the select-all icon shows checked; the select-all click reads it to choose
	 * between selecting and deselecting every listed company.
	 */
	private boolean allSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already has this
		// view hierarchy in place.
		setContentView(R.layout.select_share_company_list_act);
		super.onCreate(savedInstanceState);
		activity = SelectShareCompanyListAct.this;

		findViews();
		setListeners();
		initData();
	}

	private void initData() {
		department = (Department) activity.getIntent().getSerializableExtra(
				"Department");
		selectResult = (SelectShareCompanyResult) activity.getIntent()
				.getSerializableExtra("SelectShareCompanyResult");
		isEdit = activity.getIntent().getBooleanExtra("isEdit", false);
		type = activity.getIntent().getIntExtra("type", 0);
		// The current company is cached before the request starts so that restoreSelection, run
		// later from the callback, can find and preselect it.
		loadCurrentCompany();
		loadCompanyList();
	}

	/**
	 * 加载当前公司
	 * 
	 */
	private void loadCurrentCompany() {
		UserInfo user = LocalStore.getUserInfo();
		if (user != null) {
			currentCompany = user.curCompany;
		}
	}

	/**
	 * 还原已选中的进销存
	 * 
	 */
	private void restoreSelection() {
		// Runs once the list request completes. Ids passed in by the caller are kept even if the
		// new list no longer contains them.
		if (selectResult != null) {
			// Prior picks are merged into the map rather than replacing it; entries sharing a
			// companyId collapse to the last one.
			if (selectResult.selectCompanyList != null
					&& selectResult.selectCompanyList.size() > 0) {
				for (Company company : selectResult.selectCompanyList) {
					selectedCompanies.put(company.companyId, company);
				}
			}
		}
		// The user's own company is added only when it appears in the fetched list; the equals
		// call means every listed company must carry a non-null companyId.
		if (currentCompany != null && companies != null) {
			for (int i = 0; i < companies.size(); i++) {
				Company company = companies.get(i);
				if (company.companyId.equals(currentCompany.companyId)) {
					if (!selectedCompanies.containsKey(company.companyId)) {
						selectedCompanies.put(company.companyId, company);
					}
					break;
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Runs after the adapter refresh so the header reflects the merged selection; with a null
		// or empty list the icon is left unchanged.
		updateSelectAllIcon();
	}

	/**
	 * 加载接收进销存列表
	 * 
	 */
	private void loadCompanyList() {
		ParentRequest request = new ParentRequest();
		// Without a department the request id keeps its default value.
		if (department != null) {
			request.id = department.id;
		}
		ShareCompanyListTask task = new ShareCompanyListTask(activity,
				new TaskCallback<ResponseResult<List<Company>>>() {

					@Override
					public void onPreExecute() {
						loadingLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<List<Company>> result) {
						loadingLayout.setVisibility(View.GONE);

						String msg = activity.getString(R.string.exception_msg);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							success = result.success;

							// On success the list is replaced outright; a null resultObject leaves
							// companies null, which restoreSelection, applySelectAll and
							// updateSelectAllIcon all check for.
							if (success) {
								companies = result.resultObject;//不需要累加
								if (companies != null && companies.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									// showAdapter ends by calling restoreSelection, so each path
									// through this callback restores the selection exactly once.
									showAdapter();
								} else {
									emptyLayout.setVisibility(View.VISIBLE);
									restoreSelection();
								}
							}
						}
						// A null result keeps the generic exception message; otherwise the
						// server's msg is the one toasted.
						if (!success) {
							emptyLayout.setVisibility(View.VISIBLE);
							ToastUtils.showSampleToast(activity, msg);
							restoreSelection();
						}
					}
				});
		// The endpoint follows type: 0 department, 1 job, 2 role; any other value sets no path
		// here.
		if (type == 0) {
			task.setUrl("/department/listShareCompany");
		} else if (type == 1) {
			task.setUrl("/job/listShareCompany");
		} else if (type == 2) {
			task.setUrl("/role/listShareCompany");
		}
		task.setRequest(request);
		task.execute(new String[] {});
	}

	/**
	 * 全选或取消全选
	 * 
	 * @param isSelectAll true：全选；false：取消全选（当前公司保留）
	 */
	private void applySelectAll(boolean isSelectAll) {
		// Only ids in the current list are touched, so picks carried in from the caller but absent
		// from the list survive both select-all and deselect-all.
		if (companies != null && companies.size() > 0) {
			if (isSelectAll) {
				for (int i = 0; i < companies.size(); i++) {
					selectedCompanies.put(companies.get(i).companyId,
							companies.get(i));
				}
			} else {
				for (int i = 0; i < companies.size(); i++) {
					// Deselect keeps the user's own company; with no current company every listed
					// id is removed.
					if (currentCompany == null
							|| !currentCompany.companyId
									.equals(companies.get(i).companyId)) {
						selectedCompanies.remove(companies.get(i).companyId);
					}
				}
			}
		}
		// The header icon is not recomputed here because onClick sets it before calling this.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置监听器
	 * 
	 */
	private void setListeners() {
		selectAllLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	/**
	 * 更新选择状态
	 * 
	 */
	private void updateSelectAllIcon() {
		// The check counts listed companies that are selected. For example, 5 listed and 5 of them
		// selected shows checked.
		if (selectedCompanies != null) {
			if (companies != null && companies.size() > 0) {
				// Comparing against countListedSelected rather than the map size stops unlisted
				// picks from skewing the icon: with 5 listed, 4 of them picked plus 2 unlisted
				// picks, the count is 4, so the icon shows unchecked.
				if (companies.size() == countListedSelected()) {
					allSelected = true;
					selectAllIcon.setImageResource(R.drawable.checked_icon);
				} else {
					allSelected = false;
					selectAllIcon.setImageResource(R.drawable.no_checked_icon);
				}
			} 
		}
	}

	/**
	 * Counts listed companies whose id is in the map; callers must ensure companies is non-null.
	 */
	private int countListedSelected() {
		int count = 0;
		for (Company company : companies) {
			if (selectedCompanies.containsKey(company.companyId)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 查找视图
	 * 
	 */
	private void findViews() {
		titleView = (TextView) findViewById(R.id.titleTextView);
		selectAllLayout = (LinearLayout) findViewById(R.id.selectAllLayout);
		selectAllIcon = (ImageView) findViewById(R.id.selectAllIcon);
		listView = (ListView) findViewById(R.id.listView);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		clearButton = (Button) findViewById(R.id.clearButton);
		confirmButton = (Button) findViewById(R.id.confirmButton);
	}

	/**
	 * 显示列表适配器
	 * 
	 */
	private void showAdapter() {
		// Wraps the list fetched last; each row's check mark reads the shared map on every bind,
		// so notifyDataSetChanged is enough to reflect changes.
		adapter = new ViewHolderAdapter<Company>(activity, companies,
				R.layout.select_share_company_list_item) {
			@Override
			public void convert(ViewHolder viewHolder, final Company item,
					int position) {
				LinearLayout shareCompanyLayout = (LinearLayout) viewHolder
						.findView(R.id.itemLayout);
				TextView shareCompanyName = (TextView) viewHolder
						.findView(R.id.nameView);
				ImageView icon = (ImageView) viewHolder.findView(R.id.icon);

				shareCompanyName.setText(item.companyName);
				if (selectedCompanies != null
						&& selectedCompanies.containsKey(item.companyId)) {
					icon.setImageResource(R.drawable.checked_icon);
				} else {
					icon.setImageResource(R.drawable.no_checked_icon);
				}

				shareCompanyLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps on the user's own company do nothing, so it cannot be deselected
						// from its row.
						if (currentCompany != null
								&& item.companyId
										.equals(currentCompany.companyId)) {
							return;
						}
						if (selectedCompanies.containsKey(item.companyId)) {
							selectedCompanies.remove(item.companyId);
						} else {
							selectedCompanies.put(item.companyId, item);
						}
						// Redraws the row marks, then brings the header check in line with the new
						// count.
						notifyDataSetChanged();
						updateSelectAllIcon();
					}
				});
			}
		};
		listView.setAdapter(adapter);
		restoreSelection();
	}

	/**
	 * 构建返回结果
	 */
	private SelectShareCompanyResult buildResult() {
		SelectShareCompanyResult result = new SelectShareCompanyResult();
		// With nothing selected, selectCompanyList is left unassigned in the result; otherwise its
		// order follows HashMap iteration, not the order of the list.
		if (selectedCompanies.size() > 0) {
			result.selectCompanyList = new ArrayList<Company>();
			for (Map.Entry<String, Company> entry : selectedCompanies
					.entrySet()) {
				result.selectCompanyList.add(entry.getValue());
			}
		}
		return result;
	}

	@Override
	public float getWidthRatio() {
		return 0.7f;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearButton:
			// Clear empties the map including the user's own company, unlike deselect-all, and
			// leaves the screen open.
			selectedCompanies.clear();
			allSelected = false;
			selectAllIcon.setImageResource(R.drawable.no_checked_icon);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.confirmButton:
			Intent intent = new Intent();
			// The result goes back under the same key the caller uses to pass earlier picks in.
			intent.putExtra("SelectShareCompanyResult", buildResult());
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.selectAllLayout:
			// The flag and icon are set first and the map updated after; with an empty list only
			// the flag and icon change.
			if (allSelected) {
				allSelected = false;
				selectAllIcon.setImageResource(R.drawable.no_checked_icon);
				applySelectAll(false);
			} else {
				allSelected = true;
				selectAllIcon.setImageResource(R.drawable.checked_icon);
				applySelectAll(true);
			}
			break;
		default:
			break;
		}
	}

}
