/*
 * Lists active suppliers ten at a time, filtered by the search box, and lets the user either pick
 * one (returned to the calling activity) or open its detail screen, depending on the launching
 * intent. refresh() clears paging state and calls loadSuppliers(), whose task callback advances
 * pageIndex on success and either appends rows or switches to the empty view. Pulling up at the
 * list end loads the next page unless the shared loading flag says a load is in flight. Search
 * edits and clearing cancel any pending load and restart from page 0. Long-press offers edit and
 * delete according to the user's ACL set, and a successful delete reloads from the first page.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.DeleteSupplierRequest;
import com.jalvonex.supercarstore.model.ListSuppliersRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import permission.LocalStore;
import app.task2.DeleteSupplierTask;
import app.task2.ListSuppliersTask;

public class ActiveSupplierListFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = ActiveSupplierListFragment.class
			.getSimpleName();
	private LinearLayout listLayout, emptyLayout, loadingLayout;
	private PullToRefreshListView listView;
	private ClearEditTextForSearch searchBox;
	private ViewHolderAdapter adapter;
	private Activity activity;
	private StateSelectDialog optionDialog;
	/**
	 * Read from the "isCheckDetail" intent extra: when true a tap opens the supplier's detail
	 * screen; otherwise the tapped supplier is returned as the activity result and the activity
	 * finishes.
	 */
	private boolean checkDetailMode;
	/**
	 * Holds the most recent list task so that search changes can cancel it.
	 */
	private ListSuppliersTask listTask;

	@Override
	protected int getContentView() {
		return R.layout.fragment_supplier_list2;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void init() {
		// Re-read on every init(), including the one run after the search box is cleared.
		checkDetailMode = activity.getIntent().getBooleanExtra("isCheckDetail",
				false);
		searchBox.getEditText().setHint("搜索供应商名称/编码/备注");
		refresh();
	}

	private void setListener() {
		// Only pulling up from the end fires refreshListener, which loads the next page; pull-down
		// does not reload.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		emptyLayout.setOnClickListener(this);
		searchBox.setOnClearListener(searchActionListener);
		searchBox.setOnSearchTextChangedListener(searchTextListener);
	}

	private void findViews(View view) {
		listLayout = (LinearLayout) view.findViewById(R.id.listLayout);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		searchBox = (ClearEditTextForSearch) view
				.findViewById(R.id.searchBox);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.emptyLayout) {
			refresh();
		}
	}

	/**
	 * Always restarts from page 0, dropping rows already shown.
	 */
	public void refresh() {
		resetPaging();
		loadSuppliers();
	}

	// 翻页查询，每次加载10个
	private int pageIndex = 0;
	/**
	 * True from a list task's onPreExecute until its onPostExecute; it blocks overlapping page
	 * loads.
	 */
	private boolean loading = false;

	private void loadSuppliers() {
		// Offset from the page number, e.g. pageIndex 2 gives start 20, so the request asks for
		// rows 20 to 29.
		int start = pageIndex * 10;

		ListSuppliersRequest request = new ListSuppliersRequest();
		request.key = searchBox.getSearchText();
		request.start = start;
		request.max = 10;
		request.isActive = true;

		listTask = new ListSuppliersTask(activity,
				new TaskListener<ResponseResult<CommonRowsResult<SupplierDetail>>>() {

					@Override
					public void onPreExecute() {
						// Only the first page shows the full loading view; later pages rely on the
						// pull indicator.
						if (pageIndex == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						loading = true;
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<SupplierDetail>> result) {
						loadingLayout.setVisibility(View.GONE);
						loading = false;
						// Stops the pull indicator whether the load succeeded or not.
						listView.onRefreshComplete();
						boolean success = false;
						// Used when the result is null; otherwise the server's msg replaces it.
						String errMessage = activity.getString(R.string.neterror);
						if (result != null) {
							errMessage = result.msg;
							if (result.success) {
								success = true;
								// Advances on every successful response, even one with no rows, so
								// the next pull asks for the following offset.
								pageIndex++;
								List<SupplierDetail> list = null;
								if ((list = result.resultObject.rows) != null
										&& list.size() > 0) {
									listLayout.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									showSuppliers(result.resultObject.rows);
								} else if (adapter != null
										&& adapter.getCount() == Integer
												.valueOf(result.resultObject.total)) {
									// Reached when a page has no rows and the adapter already
									// holds the server's total, e.g. total "25" after pages of 10,
									// 10 and 5 leaves a fourth empty page.
									Toast.makeText(activity, "没有更多了",
											Toast.LENGTH_SHORT).show();
								} else {// 没有数据时显示空视图
									// No rows otherwise, e.g. an empty first page with no adapter;
									// tapping the empty view calls refresh().
									emptyLayout.setVisibility(View.VISIBLE);
									listLayout.setVisibility(View.GONE);
								}
							}
						}
						if (!success) {
							// A failure on a later page keeps the rows already shown and only
							// shows the toast.
							if (pageIndex == 0) {// 显示空视图并提示
								emptyLayout.setVisibility(View.VISIBLE);
								listLayout.setVisibility(View.GONE);
							}
							Toast.makeText(activity, errMessage,
									Toast.LENGTH_SHORT).show();

						}
					}

				});
		listTask.setRequest(request);
		listTask.execute();
	}

	private void resetPaging() {
		pageIndex = 0;
		// With the adapter dropped, the next showSuppliers() builds a new one and sets it on the
		// list, replacing old rows instead of appending.
		adapter = null;
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
	}

	/**
	 * 上拉加载下一页
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading)// 正在加载中
				return;
			loadSuppliers();
		}
	};

	/**
	 * 搜索框内容变化时的通知
	 */
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onTextChanged(Editable searchText) {
			if (loading) {
				// The running load is cancelled and the flag cleared so the restarted search is
				// not blocked as already loading.
				listTask.cancel(true);
				loading = false;
			}
			onSearchChanged();
		}

	};

	private void onSearchChanged() {
		// Either branch restarts from page 0; loadSuppliers() copies the current search text into
		// the request key.
		if (TextUtils.isEmpty(searchBox.getSearchText())) {
			refresh();
		} else {
			refresh();
		}
	}

	/**
	 * 搜索框内容清空时的通知
	 */
	private ClearEditTextForSearch.OnClearListener searchActionListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			if (loading) {
				listTask.cancel(true);
				loading = false;
			}
			// Re-reads the mode extra, resets the hint and reloads from page 0.
			init();// 刷新本页面
		}
	};

	private void showSuppliers(List<SupplierDetail> list) {
		if (adapter != null) {
			// Later pages are appended to the rows already in the adapter.
			adapter.addItems(list);
		} else {
			adapter = new ViewHolderAdapter<SupplierDetail>(activity, list,
					R.layout.layout_supplier_list_item2) {
				@Override
				public void convert(ViewHolder holder,
						SupplierDetail item, int position) {
					LinearLayout ll_root = (LinearLayout) holder
							.findView(com.netease.nim.uikit.R.id.ll_root);
					TextView tv_supplier_name = (TextView) holder
							.findView(R.id.tv_supplier_name);
					TextView tv_supplier_code = (TextView) holder
							.findView(R.id.tv_supplier_code);
					TextView tv_supplier_remark = (TextView) holder
							.findView(R.id.tv_supplier_remark);
					tv_supplier_name.setText(item.supplierName);
					// Code and remark labels are always shown, with the value left blank when it
					// is empty.
					if(!TextUtils.isEmpty(item.supplierCode)){
						tv_supplier_code.setText("编码："+item.supplierCode);
					}else{
						tv_supplier_code.setText("编码：");
					}
					if(!TextUtils.isEmpty(item.remark)){
						tv_supplier_remark.setText("备注："+item.remark);
					}else{
						tv_supplier_remark.setText("备注：");
					}
				}
			};
			listView.setAdapter(adapter);
		}

		// Both listeners are set again after every page; each call replaces the earlier ones.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final SupplierDetail detail = ((SupplierDetail) parent
						.getAdapter().getItem(position));
				if (!checkDetailMode) {
					Intent intent = new Intent();
					// The chosen supplier goes back under the "SupplierDetail" extra with
					// RESULT_OK.
					intent.putExtra("SupplierDetail", detail);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				} else {
					ActivityNavigator.openInventorySupplierDetail(activity,
							detail);
				}
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final SupplierDetail item = (SupplierDetail) parent.getAdapter()
						.getItem(position);
				if (item != null) {
					showItemOptions(item, position);
				}
				// Returning true consumes the long press, so the item click handler does not also
				// run.
				return true;
			}
		});
	}

	private void showItemOptions(final SupplierDetail supplier,
			final int position) {
		// Option values "0" and "1" are the ones onStateSelected compares against.
		List<State> optionList = new ArrayList<State>();
		final State edit = new State();
		edit.value = "0";
		edit.desc = "编辑";

		final State delete = new State();
		delete.value = "1";
		delete.desc = "删除";

		// Each option is added only when the ACL set holds its code; with neither code present,
		// the dialog lists nothing.
		Set<String> acls = LocalStore.getAclSet();
		if (acls.contains("84")) {// 编辑权限
			optionList.add(edit);
		}
		if (acls.contains("85")) {// 删除权限
			optionList.add(delete);
		}

		optionDialog = new StateSelectDialog(activity, optionList,
				new StateSelectListener() {

					@Override
					public void onStateSelected(State state) {
						// A null selection is ignored and the dialog stays open.
						if (state == null) {
							return;
						}
						if (state.getValue().equals("1")) {
							confirmDelete(supplier, position);
						} else if (state.getValue().equals("0")) {
							ActivityNavigator.openAddInventorySupplier(activity,
									supplier);
						}
						// Dismissed after either action has been started.
						optionDialog.dismiss();
					}
				});
		optionDialog.setTitle("请选择");
		optionDialog.show();
	}

	private void confirmDelete(final SupplierDetail supplier, final int position) {
		// Deletion runs only from onConfirm; cancelling does nothing.
		final ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(
				getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {

					@Override
					public void onCancelClick() {			
					}

					@Override
					public void onConfirm(Void... args) {
						deleteSupplier(supplier.supplierId, position);
					}
				}, new Void[0]);
		confirmDialog.setMessage("删除"+supplier.supplierName+"?");
		confirmDialog.show();
	}

	private void deleteSupplier(String supplierId, final int position) {
		DeleteSupplierRequest request = new DeleteSupplierRequest();
		request.supplierId = supplierId;
		DeleteSupplierTask task = new DeleteSupplierTask(activity,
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
						String message = activity.getString(R.string.neterror);
						boolean success = false;
						if (result != null) {
							message = result.msg;
							if (result.success) {
								success = true;
								// On success the whole list reloads from page 0 rather than
								// removing a single row; on failure the server message or the
								// network error is toasted.
								refresh();
							}
						}
						if (!success) {
							Toast.makeText(activity, message,
									Toast.LENGTH_SHORT).show();
						}
					}

				});
		task.setRequest(request);
		task.execute();
	}
}
