/*
 * Shows a paged list of purchase bills, ten rows per request, narrowed by the search box text and
 * a filter object, and loads more when the list is pulled from its end. initView binds the views,
 * wires the listeners, reads an initial purchase-bill State from the intent, fills in default
 * filter states and then calls init. init resets paging and loads page 0. loadPurchases builds a
 * request from pageIndex, the search text and filterInfo; on success it advances pageIndex and
 * appends the rows to the adapter. The loading flag and loadTask are shared state: search edits
 * and clears cancel a running task and restart at page 0, while load-more is ignored during a
 * load.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.FilterSelectPurchaseListInfo;
import com.jalvonex.supercarstore.model.InventoryListPurchaseBillRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import app.task2.PurchaseListTask;
import app.util3.DateUtils;

import java.util.List;
import java.util.Set;

public class PurchaseBillListFragment extends BaseProgressFragment implements View.OnClickListener {
	private final static String TAG = PurchaseBillListFragment.class.getSimpleName();
	private Activity activity;
	private TextView titleView;
	private ClearEditTextForSearch searchView;
	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;//点击重新加载
	private LinearLayout emptyLayout;
	private PullToRefreshListView listView;
	private LinearLayout filterLayout;
	/**
	 * Holds the most recent task so that the search handlers can cancel it.
	 */
	private PurchaseListTask loadTask;
	//fields for requesting
	private State purchaseBillState;
	/**
	 * Default filter states. A value of "-1" means no restriction, and buildRequest leaves such
	 * states out of the request.
	 */
	private State billRepaymentState;
	/**
	 * key 常態显示在输入框中的搜索关键词
	 */
	private FilterSelectPurchaseListInfo filterInfo;
	/**
	 * Counts the pages loaded successfully since the last reset. The next request starts at
	 * pageIndex * 10, so after two successful loads start is 20.
	 */
	private int pageIndex = 0;
	/**
	 * Set true in onPreExecute and false in onPostExecute or on cancel. It blocks load-more and
	 * tells the search handlers a task needs cancelling.
	 */
	private boolean loading = false;
	private String keyword;
	private ViewHolderAdapter adapter;

	@Override
	protected int getContentView() {
		return R.layout.fragment_purchase_bill_list;
	}

	@Override
	protected void initView(View rootView) {
		activity = this.getActivity();
		bindViews(rootView);
		setListener();
		
		// The intent State is read before the defaults so that a supplied state is kept instead of
		// the "-1" default. Both steps run before init so the first request already carries them.
		readIntentExtras();
		initFilterDefaults();
		init();
	}

	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			// The running task is cancelled and the flag cleared, so the reload below starts
			// cleanly instead of racing an older page.
			if (PurchaseBillListFragment.this.isLoading()) {
				PurchaseBillListFragment.this.getLoadTask().cancel(true);
				PurchaseBillListFragment.this.setLoading(false);
			}
			// 清空：清空文本，重新请求
			PurchaseBillListFragment.this.keyword = "";
			init();
		}
	};

	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onTextChanged(Editable s) {
			if (PurchaseBillListFragment.this.isLoading()) {
				PurchaseBillListFragment.this.getLoadTask().cancel(true);
				PurchaseBillListFragment.this.setLoading(false);
			}
			// Each text change restarts paging from page 0.
			PurchaseBillListFragment.this.onKeywordChanged();
		}
	};

	/**
	 * 加载更多下拉刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> loadMoreListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// No reset happens here, so the request uses the current pageIndex, which already
			// points at the next unloaded page.
			if (PurchaseBillListFragment.this.isLoading()) {
				return;
			}
			// 加载更多的时候不需要改变pageIndex
			PurchaseBillListFragment.this.loadPurchases();
		}
	};

	/**
	 * 进入详情监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped row's bill is opened in the detail screen by its purchaseBillId, and a
			// null item is ignored.
			PurchaseDetail info = (PurchaseDetail) parent.getAdapter().getItem(position);
			if (info == null) {
				return;
			}
			ActivityNavigator.openInventoryPurchaseBillDetail(PurchaseBillListFragment.this.getHostActivity(), false,
			        info.purchaseBillId, false);
		}
	};

	/**
	 * After resetPaging the adapter is null, so the first page builds a new adapter and replaces
	 * the list contents. Later pages append through addItems.
	 */
	private void showPurchaseList(List<PurchaseDetail> infos) {
		if (this.adapter != null) {
			this.adapter.addItems(infos);
		} else {
			this.adapter = new ViewHolderAdapter<PurchaseDetail>(activity, infos, R.layout.purchase_list_item) {
				@Override
				public void convert(ViewHolder holder, PurchaseDetail t, int position) {
					LinearLayout payment_method_other_textview_layout = holder
					        .findView(R.id.payment_method_other_textview_layout);
					TextView payment_method_other_textview = holder.findView(R.id.payment_method_other_textview);
					TextView due_amount_textview = holder.findView(R.id.due_amount_textview);
					TextView payment_state_textview = holder.findView(R.id.payment_state_textview);
					ImageView old_bill_sign_imageview = holder.findView(R.id.old_bill_sign_imageview);
					TextView purchaseCode_textview = holder.findView(R.id.purchaseCode_textview);
					TextView creator_textview = holder.findView(R.id.creator_textview);
					TextView paid_textview = holder.findView(R.id.paid_textview);
					TextView create_time_textview = holder.findView(R.id.create_time_textview);
					SupplierDetail s = t.supplier;
					if (s != null) {
						payment_method_other_textview.setText(s.supplierName);
					} else {
						payment_method_other_textview.setText("");
					}
					State billRepaymentStateOption = t.billRepaymentStateOption;
					if (billRepaymentStateOption != null) {
						due_amount_textview.setText(billRepaymentStateOption.getDesc());
					} else {
						due_amount_textview.setText("");
					}
					State purchaseBillStateOption = t.purchaseBillStateOption;
					if (purchaseBillStateOption != null) {
						payment_state_textview.setText(purchaseBillStateOption.getDesc());
					} else {
						payment_state_textview.setText("");
					}
					// The paid amount is shown only when the session ACL set contains "169".
					// Otherwise it is masked as "¥***", even when paid is null.
					Set<String> aclSet = UserSession.getAclSet();
					if (aclSet != null && aclSet.contains("169")) {
						if (t.paid != null) {
							paid_textview.setText("¥" + t.paid);
						} else {
							paid_textview.setText("");
						}
					} else {
						paid_textview.setText("¥***");
					}
					String purchaseBillCode = t.purchaseBillCode;
					if (purchaseBillCode != null) {
						purchaseCode_textview.setText(purchaseBillCode);
					} else {
						purchaseCode_textview.setText("");
					}
					// The image marks bills flagged as old and is hidden for all others, because
					// rows are reused.
					if (t.isOldPurchaseBill) {
						old_bill_sign_imageview.setVisibility(View.VISIBLE);
					} else {
						old_bill_sign_imageview.setVisibility(View.GONE);
					}
					Employee e = t.creator;
					if (e != null) {
						creator_textview.setText("创建人：" + e.realName);
					} else {
						creator_textview.setText("");
					}
					String purchaseDateCreated = t.purchaseDateCreated;
					if (purchaseDateCreated != null) {
						// The creation date-time is shown in DateUtils' dotted date form.
						create_time_textview.setText(DateUtils.formatDotDateFromDateTime(purchaseDateCreated));
					} else {
						create_time_textview.setText("");
					}
				}

			};
			this.listView.setAdapter(this.adapter);
		}
		this.listView.setOnItemClickListener(this.itemClickListener);
	}

	private void setListener() {
		this.searchView.setOnClearListener(this.clearListener);
		this.searchView.setOnSearchTextChangedListener(this.searchTextListener);
		this.retryLayout.setOnClickListener(this);
		this.filterLayout.setOnClickListener(this);
		// PULL_FROM_END means only pulling at the bottom fires loadMoreListener.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.listView.setOnRefreshListener(this.loadMoreListener);
	}

	private void bindViews(View rootView) {
		this.searchView = rootView.findViewById(R.id.search_layout);
		this.loadingLayout = rootView.findViewById(R.id.loading_layout);
		this.retryLayout = rootView.findViewById(R.id.retry_layout);
		// emptyLayout is bound to content_layout; onPostExecute shows it when rows arrive and
		// hides it when the retry panel appears.
		this.emptyLayout = rootView.findViewById(R.id.content_layout);
		this.filterLayout = rootView.findViewById(R.id.filter_layout);
		this.titleView = rootView.findViewById(R.id.title_textview);
		this.listView = rootView.findViewById(R.id.listView);
	}

	/**
	 * Page size is fixed at 10, so pageIndex 3 gives start 30 and max 10. The key is taken from
	 * the search box text at call time.
	 */
	private InventoryListPurchaseBillRequest buildRequest() {
		InventoryListPurchaseBillRequest request = new InventoryListPurchaseBillRequest();
		request.start = this.pageIndex * 10;
		request.max = 10;
		request.key = this.searchView.getEditText().getText().toString();
		// set more filter params
		if (this.filterInfo != null) {
			request.carNumber = this.filterInfo.carNumber;
			request.goodsName = this.filterInfo.goodsName;
			request.goodsCode = this.filterInfo.goodsCode;
			request.purchaseBillCode = this.filterInfo.purchaseBillCode;
			request.supplyBillCode = this.filterInfo.supplyBillCode;
			if (this.filterInfo.supplierDetail != null) {
				request.supplierId = this.filterInfo.supplierDetail.supplierId;
			}
			// The time suffixes stretch the chosen dates to whole days, from midnight at the start
			// to the last second of the end date.
			if (!TextUtils.isEmpty(this.filterInfo.startTime)) {
				request.startTime = this.filterInfo.startTime + " 00:00:00";
			}
			if (!TextUtils.isEmpty(this.filterInfo.endTime)) {
				request.endTime = this.filterInfo.endTime + " 23:59:59";
			}
			if (this.filterInfo.purchaseUser != null) {
				request.purchaseUserId = this.filterInfo.purchaseUser.userId;
			}
			// A state whose value is "-1" means "all", so it is left out and the server applies no
			// restriction.
			if (this.filterInfo.purchaseBillState != null && !"-1".equals(this.filterInfo.purchaseBillState.getValue())) {
				request.purchaseBillState = this.filterInfo.purchaseBillState.getValue();
			}
			if (this.filterInfo.billRepaymentState != null
			        && !"-1".equals(this.filterInfo.billRepaymentState.getValue())) {
				request.billRepaymentState = this.filterInfo.billRepaymentState.getValue();
			}
		} else {
			// When there is no filter, only paging and the key are sent. A new filter holding the
			// current key is kept so the filter screen opens with it.
			this.filterInfo = new FilterSelectPurchaseListInfo();
			this.filterInfo.key = this.searchView.getEditText().getText().toString();
		}
		return request;
	}

	/**
	 * Fills in "-1" states for any not supplied, then copies both into filterInfo so the filter
	 * screen shows them.
	 */
	private void initFilterDefaults() {
		this.searchView.getEditText().setHint("搜索商品名称");
		if (this.purchaseBillState == null) {
			this.purchaseBillState = new State();
			this.purchaseBillState.value = "-1";
			this.purchaseBillState.desc = "全部";
		}
		if (this.billRepaymentState == null) {
			this.billRepaymentState = new State();
			this.billRepaymentState.value = "-1";
			this.billRepaymentState.desc = "无";
		}
		if (this.filterInfo == null) {
			this.filterInfo = new FilterSelectPurchaseListInfo();
		}
		if (this.purchaseBillState != null) {
			this.filterInfo.purchaseBillState = this.purchaseBillState;
		}
		if (this.billRepaymentState != null) {
			this.filterInfo.billRepaymentState = this.billRepaymentState;
		}
	}

	private void readIntentExtras() {
		Intent intent = this.activity.getIntent();
		// Without a "State" extra this is null, and initFilterDefaults then substitutes the "-1"
		// default.
		this.purchaseBillState = (State) intent.getSerializableExtra("State");
	}

	private void loadPurchases() {
		this.loadTask = new PurchaseListTask(this.activity,
		        new TaskListener<ResponseResult<CommonRowsResult<PurchaseDetail>>>() {
			        @Override
			        public void onPreExecute() {
				        // The full loading panel appears only for the first page; later pages rely
				        // on the pull indicator.
				        if (PurchaseBillListFragment.this.getPageIndex() == 0) {
					        PurchaseBillListFragment.this.getLoadingLayout().setVisibility(View.VISIBLE);
				        }
				        PurchaseBillListFragment.this.getRetryLayout().setVisibility(View.GONE);
				        PurchaseBillListFragment.this.setLoading(true);
			        }

			        @Override
			        public void onProgressUpdate(String... values) {
			        }

			        @Override
			        public void onPostExecute(ResponseResult<CommonRowsResult<PurchaseDetail>> responseResult) {
				        PurchaseBillListFragment.this.getLoadingLayout().setVisibility(View.GONE);
				        // The pull indicator is closed whatever the outcome, so the list can be
				        // pulled again.
				        PurchaseBillListFragment.this.getListView().onRefreshComplete();
				        PurchaseBillListFragment.this.setLoading(false);
				        boolean success = false;
				        // The message defaults to the network-unstable text and is replaced by the
				        // server's msg whenever a response exists.
				        String msg = PurchaseBillListFragment.this.getHostActivity().getString(R.string.network_unstable);
				        if (responseResult != null) {
					        msg = responseResult.msg;
					        success = responseResult.success;
				        }
				        if (success) {
					        // pageIndex advances on every successful response, even an empty one.
					        PurchaseBillListFragment.this.setPageIndex(PurchaseBillListFragment.this.getPageIndex() + 1);
					        CommonRowsResult<PurchaseDetail> result = responseResult.resultObject;
					        String total = result != null ? result.total : null;
					        // rows is assumed non-null whenever resultObject is present.
					        if (result != null && result.rows.size() > 0) {
						        PurchaseBillListFragment.this.getEmptyLayout().setVisibility(View.VISIBLE);
						        PurchaseBillListFragment.this.getRetryLayout().setVisibility(View.GONE);
						        PurchaseBillListFragment.this.showPurchaseList(result.rows);
					        } else if (PurchaseBillListFragment.this.getAdapter() != null && total != null
					                && (PurchaseBillListFragment.this.getPageIndex() > 1 || PurchaseBillListFragment.this.getAdapter().getCount() == Integer.valueOf(total))) {
						        // With rows already shown and a numeric total, an empty reply
						        // counts as the end. For example, after a page of 10 out of a
						        // total of 10, the next empty reply moves pageIndex to 2 and shows
						        // "没有更多了" (no more).
						        Toast.makeText(getHostActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
					        } else {
						        // Reached for an empty first page, because resetPaging cleared the
						        // adapter, so the retry panel stands in for an empty list.
						        PurchaseBillListFragment.this.getEmptyLayout().setVisibility(View.GONE);
						        PurchaseBillListFragment.this.getRetryLayout().setVisibility(View.VISIBLE);
					        }
				        }
				        if (!success) {
					        // On failure after the first page, the rows already loaded stay and
					        // only the toast appears.
					        if (PurchaseBillListFragment.this.getPageIndex() == 0) {
						        PurchaseBillListFragment.this.getRetryLayout().setVisibility(View.VISIBLE);
						        PurchaseBillListFragment.this.getLoadingLayout().setVisibility(View.GONE);
					        }
					        Toast.makeText(getHostActivity(), msg, Toast.LENGTH_SHORT).show();
				        }
			        }

		        });
		// The request is built just before execution so it reflects the current pageIndex and
		// filter.
		this.loadTask.setRequest(this.buildRequest());
		this.loadTask.execute();
	}

	/**
	 * Every full reload (retry, search, clear, new filter) goes through here.
	 */
	public void init() {
		this.resetPaging();
		this.loadPurchases();
	}

	private void resetPaging() {
		this.pageIndex = 0;
		// Dropping the adapter makes the next showPurchaseList build a new one, which clears the
		// old rows from the list.
		this.adapter = null;
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.retryLayout.setVisibility(View.GONE);
		this.emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * Both branches store the keyword and reload from page 0; an empty input is stored as "".
	 */
	private void onKeywordChanged() {
		String currentKeyword = this.searchView.getInputText();
		if (TextUtils.isEmpty(currentKeyword)) {
			this.keyword = "";
			this.init();
			return;
		}
		this.keyword = currentKeyword;
		this.init();
	}

	/**
	 * The filter's states are copied into the fields so they track it. A null filter is accepted,
	 * and buildRequest then sends only paging and the key.
	 */
	public void setFilter(FilterSelectPurchaseListInfo filterInfo) {
		this.filterInfo = filterInfo;
		if (filterInfo != null) {
			this.purchaseBillState = filterInfo.purchaseBillState;
			this.billRepaymentState = filterInfo.billRepaymentState;
		}
		this.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.retry_layout:
				this.init();
				break;
			case R.id.filter_layout:
				// The current filterInfo is handed to the filter screen so it opens with the
				// active choices.
				ActivityNavigator.openFilterSelectPurchaseList(this.activity, this.filterInfo);
				break;
		}
	}

	private ViewHolderAdapter getAdapter() {
		return this.adapter;
	}

	private PullToRefreshListView getListView() {
		return this.listView;
	}

	private LinearLayout getEmptyLayout() {
		return this.emptyLayout;
	}

	private LinearLayout getRetryLayout() {
		return this.retryLayout;
	}

	private LinearLayout getLoadingLayout() {
		return this.loadingLayout;
	}

	private Activity getHostActivity() {
		return this.activity;
	}

	private boolean isLoading() {
		return this.loading;
	}

	private int getPageIndex() {
		return this.pageIndex;
	}

	private PurchaseListTask getLoadTask() {
		return this.loadTask;
	}

	private void setLoading(boolean loading) {
		this.loading = loading;
	}

	private void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
