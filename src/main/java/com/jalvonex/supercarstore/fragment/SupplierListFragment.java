/*
 * Lists suppliers page by page, ten per request, with a search box that filters by key and
 * pull-from-end loading of further pages. reload resets to page 0 and drops the adapter, then
 * loadSuppliers asks the server for the page at pageIndex; a successful reply advances pageIndex,
 * and showSuppliers either builds a new adapter or appends rows to it. The loading flag is set in
 * the task's pre-execute step and cleared on completion, so pull-to-load cannot start a second
 * request. Search changes and clearing cancel the running task and start over.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListSuppliersRequest;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.ListSuppliersTask;

import java.util.List;

public class SupplierListFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = SupplierListFragment.class.getSimpleName();
	private Activity activity;
	private PullToRefreshListView listView;
	private LinearLayout progressLayout;
	private LinearLayout retryLayout;
	private LinearLayout dataLayout;
	private ClearEditTextForSearch searchEdit;
	private ViewHolderAdapter<SupplierDetail> adapter;
	/**
	 * Last task started; search and clear cancel it while loading is true.
	 */
	private ListSuppliersTask task;
	/**
	 * Zero-based count of successful page loads; it also decides whether the full-screen progress
	 * and retry states apply.
	 */
	private int pageIndex = 0;
	private boolean loading = false;

	@Override
	protected int getContentView() {
		return R.layout.fragment_supplier_list;
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View root) {
		dataLayout = (LinearLayout) root.findViewById(R.id.ll_data);
		listView = (PullToRefreshListView) root.findViewById(R.id.listView);
		progressLayout = (LinearLayout) root.findViewById(R.id.progressLayout);
		retryLayout = (LinearLayout) root.findViewById(R.id.retryLayout);
		searchEdit = (ClearEditTextForSearch) root.findViewById(R.id.searchEdit);
	}

	private void init() {
		searchEdit.getEditText().setHint("搜索供应商名称/编码/备注");
		reload();
	}

	/**
	 * Pull-from-end trigger; it is ignored while a page request is running.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> loadMoreListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading) {
				return;
			}
			loadSuppliers();
		}
	};

	private ClearEditTextForSearch.OnSearchTextChangedListener searchWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onSearchTextChanged(Editable s) {
			// Cancels the in-flight request and clears the flag before restarting from page 0 with
			// the new text.
			if (loading) {
				task.cancel(true);
				loading = false;
			}
			reloadOnSearch();
		}
	};
	
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			if (loading) {
				task.cancel(true);
				loading = false;
			}
			// init also re-applies the search hint before reloading.
			init();
		}
	};

	private void setListener() {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(loadMoreListener);
		retryLayout.setOnClickListener(this);
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(searchWatcher);
	}

	private void reload() {
		resetState();
		loadSuppliers();
	}

	/**
	 * Nulling adapter makes the next successful page build a fresh adapter instead of appending to
	 * the old results.
	 */
	private void resetState() {
		pageIndex = 0;
		adapter = null;

		progressLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
		dataLayout.setVisibility(View.GONE);
	}

	private void reloadOnSearch() {
		String searchKey = searchEdit.getSearchText();
		if (TextUtils.isEmpty(searchKey)) {
			reload();
		} else {
			reload();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryLayout:
			reload();
			break;
		}
	}

	/**
	 * Requests rows starting at pageIndex * 10, e.g. page 2 sends start 20 and max 10 for rows 20
	 * to 29; the key is the current search text.
	 */
	public void loadSuppliers() {
		int start = pageIndex * 10;
		ListSuppliersRequest request = new ListSuppliersRequest();
		request.key = searchEdit.getSearchText();
		request.start = start;
		request.max = 10;
		request.isActive = false;
		task = new ListSuppliersTask(
				activity,
				new TaskListener<ResponseResult<CommonRowsResult<SupplierDetail>>>() {

					@Override
					public void onPreExecute() {
						if (pageIndex == 0) {
							progressLayout.setVisibility(View.VISIBLE);
						}
						loading = true;
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<SupplierDetail>> t) {
						progressLayout.setVisibility(View.GONE);
						loading = false;
						listView.onRefreshComplete();
						String msg = activity
								.getString(R.string.internal_error);
						boolean success = false;
						if (t != null) {
							msg = t.msg;
							if (t.success) {
								success = true;
								// pageIndex advances on every successful reply, including one with
								// no rows.
								pageIndex++;
								List<SupplierDetail> data = t.resultObject.rows;
								if (data != null && data.size() > 0) {
									dataLayout.setVisibility(View.VISIBLE);
									retryLayout.setVisibility(View.GONE);
									showSuppliers(t.resultObject.rows);
								} else {
									// An empty page counts as the end only when the rows shown
									// equal the server total. With 25 suppliers, pages give 10, 10
									// and 5 rows, and the fourth request at start 30 returns none
									// while the count is 25, so the no-more toast appears.
									// Otherwise the retry layout replaces the data.
									if (adapter != null
											&& adapter.getCount() == Integer
													.valueOf(t.resultObject.total)) {
										Toast.makeText(
												activity,
												"没有更多了", Toast.LENGTH_SHORT)
												.show();
									} else {
										retryLayout.setVisibility(View.VISIBLE);
										dataLayout.setVisibility(View.GONE);
									}
								}
							}
						}

						if (!success) {
							// pageIndex is still 0 only if no page has loaded yet, so later
							// failures keep the rows on screen and just show the message.
							if (pageIndex == 0) {
								retryLayout.setVisibility(View.VISIBLE);
								dataLayout.setVisibility(View.GONE);
							}
							Toast.makeText(
									activity,
									msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProgressUpdate(String... t) {
					}
				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * The first page's list becomes the adapter's data, and later pages are appended with
	 * addItems; the adapter is set on the list view each time.
	 */
	private void showSuppliers(final List<SupplierDetail> suppliers) {
		if (adapter != null) {
			adapter.addItems(suppliers);

		} else {
			adapter = new ViewHolderAdapter<SupplierDetail>(activity,
					suppliers, R.layout.item_supplier) {

				@Override
				public void convert(ViewHolder helper, final SupplierDetail item,
						int position) {
					LinearLayout layout = (LinearLayout) helper.findView(com.netease.nim.uikit.R.id.ll_root);
					TextView nameText = (TextView) helper
							.findView(R.id.supplierNameText);
					TextView codeText = (TextView) helper
							.findView(R.id.supplierCodeText);
					TextView remarkText = (TextView) helper
							.findView(R.id.remarkText);
					View dividerView = helper.findView(com.netease.nim.uikit.R.id.divider);
					nameText.setText(item.supplierName);
					if (!TextUtils.isEmpty(item.supplierCode)) {
						codeText.setText("编码：" + item.supplierCode);
					} else {
						codeText.setText("编码：");
					}
					// Hides the divider on the row whose position is the last index of the list
					// this adapter was built with.
					if (position == suppliers.size() - 1) {
						dividerView.setVisibility(View.GONE);
					} else {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(item.remark)) {
						remarkText.setText("备注：" + item.remark);
					} else {
						remarkText.setText("备注：");
					}
					layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityNavigator.openInventorySupplierDetail(activity, item);
						}
					});
				}

			};
		}
		listView.setAdapter(adapter);
	}
}
