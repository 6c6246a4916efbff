/*
 * Searches service items by keyword and shows them in a paged pull-to-refresh list of ten rows per
 * request. init resets the page and adapter and loads page 0. Pulling from the end loads the next
 * page, and clearing or editing the search box cancels any running task and starts again from page
 * 0. The loading flag, page counter and adapter are shared by the listeners and the task callback.
 * onPreExecute sets loading, onPostExecute clears it and advances the page only on success, and a
 * null adapter means the next bound batch starts a new list. Tapping a row opens the detail screen
 * for that item's serviceId.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.ServiceQueryTask;
import app.util3.HtmlTextUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ServiceSearchFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = ServiceSearchFragment.class.getSimpleName();

	private Activity activity;

	private ClearEditTextForSearch searchBox;

	private LinearLayout loadingLayout; // 工单数据加载中
	private LinearLayout emptyLayout; // 没有工单数据
	private LinearLayout listLayout; // 工单列表
	private PullToRefreshListView listView; // 工单列表

	private ServiceQueryTask task;

	private ViewHolderAdapter adapter;

	/**
	 * Clearing cancels the running task and resets loading, so init can start a fresh page-0
	 * search without waiting.
	 */
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			keyword = "";
			if (loading) {
				task.cancel(true);
				loading = false;
			}
			init();
		}
	};

	/**
	 * Every text change restarts the search from page 0, so each edit issues a new request and
	 * drops the one in flight.
	 */
	private ClearEditTextForSearch.OnSearchTextChangedListener searchWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void afterTextChanged(Editable s) {
			if (loading) {
				task.cancel(true);
				loading = false;
			}
			onKeywordChanged();
		}
	};

	/**
	 * Pulls that arrive while a request is running are ignored, so the same page is never
	 * requested twice at once.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> loadMoreListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading) {
				return;
			}
			loadServices();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row's item is taken from the list's adapter. Rows with no item open
			// nothing.
			ServiceBillDetail bill = (ServiceBillDetail) parent.getAdapter().getItem(position);
			if (bill == null) {
				return;
			}

			ActivityNavigator.openServiceDetail(activity, bill.serviceId);
		}
	};

	private String keyword; // 搜索关键词

	/**
	 * Counts successfully loaded pages. With ten rows per request, page n starts at row n*10.
	 */
	private int page = 0; // 加载更多，页码（从0开始）

	private boolean loading = false; // 加载中标志

	@Override
	protected int getContentView() {
		return R.layout.fragment_service_search;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();

		findViews(view);
		setListener();
		init();
	}

	private void findViews(View view) {
		searchBox = (ClearEditTextForSearch) view.findViewById(R.id.search_box);
		loadingLayout = (LinearLayout) view.findViewById(R.id.lay_loading);
		emptyLayout = (LinearLayout) view.findViewById(R.id.lay_empty);
		listLayout = (LinearLayout) view.findViewById(R.id.lay_list);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
	}

	private void setListener() {
		searchBox.setOnClearListener(clearListener);
		searchBox.setOnSearchTextChangedListener(searchWatcher);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(loadMoreListener);
	}

	/**
	 * 绑定列表数据
	 */
	private void bindServices(List<ServiceBillDetail> list) {
		// A non-null adapter means a later page is being appended. init nulls it, so the first
		// batch after a reset builds and sets a new adapter.
		if (adapter != null) { // 加载更多
			adapter.addItems(list);
		} else { // 当前页是第1页
			adapter = new ViewHolderAdapter<ServiceBillDetail>(activity, list, R.layout.item_sales_goods_selector) {
				@Override
				public void convert(ViewHolder holder, ServiceBillDetail item, int position) {
					ImageView iconPrompt = (ImageView) holder.findView(R.id.icon_prompt);// 商品图标提示
					TextView tvProductName = (TextView) holder.findView(R.id.tv_productName);// 名称
					TextView tvProductCode = (TextView) holder.findView(R.id.tv_productCode);// 编码
					TextView tvPrice = (TextView) holder.findView(R.id.tv_price);// 价格
					TextView tvStock = (TextView) holder.findView(R.id.tv_stock);// 库存值
					ImageView arrowIcon = (ImageView) holder.findView(R.id.imview_right_arrow);// 右箭头
					// 若该商品是云端商品，则显示icon_cloud图标
					if (!TextUtils.isEmpty(item.cloudServiceItemId)) {
						iconPrompt.setVisibility(View.VISIBLE);
					} else {
						iconPrompt.setVisibility(View.GONE);
					}
					// Stock and the right arrow are always hidden in this list. Only the cloud
					// icon, name, code and price are shown.
					tvStock.setVisibility(View.GONE);
					arrowIcon.setVisibility(View.GONE);
					// 若工单带有关键字（加"</font>"），则处理
					if (!TextUtils.isEmpty(item.name) && item.name.contains("</font>")) {
						SpannableString msp = HtmlTextUtils.highlightRedText(item.name);
						// The name is set only when the highlight helper returns a span.
						if (msp != null) {
							tvProductName.setText(msp);
						}
					} else {
						tvProductName.setText(item.name);
					}
					tvProductCode.setText(item.serviceItemCode);
					// 金额格式化为两位小数
					if (!TextUtils.isEmpty(item.price)) {
						// The price string is parsed as a float and shown with two decimals, so
						// "12.5" becomes "¥12.50" and "3" becomes "¥3.00".
						DecimalFormat df = new DecimalFormat("#0.00");
						tvPrice.setText("\u00A5" + df.format(Float.valueOf(item.price)));
					} else {
						tvPrice.setText("");
					}
				}
			};
			listView.setAdapter(adapter);
		}
		// The click listener is set again on every bind, whether the batch was new or appended.
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 加载服务单数据
	 */
	private void loadServices() {
		GoodsServiceRequest request = new GoodsServiceRequest();
		// The key is read from the search box at request time, so it always matches the current
		// text.
		request.key = searchBox.getSearchText();
		request.categoryId = "";
		request.brandId = "";
		request.isActive = false;

		// The row offset comes from the page counter. For example, page 2 asks for start 20 and
		// max 10, which are rows 20 to 29.
		request.start = page * 10;
		request.max = 10;

		TaskListener<ResponseResult<ServiceQueryResult>> listener = new TaskListener<ResponseResult<ServiceQueryResult>>() {

			@Override
			public void onPreExecute() {
				// 第0页才显示加载中，更多不显示
				if (page == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				loading = true;
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
				// These steps run whatever the outcome, so the loading view and the pull indicator
				// always stop and a new pull is accepted.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;

				String msg = activity.getString(R.string.net_or_server_exception);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;

						// The page advances only on success, an empty page included. A failed load
						// retries the same offset on the next pull.
						page++;
						ServiceQueryResult data = result.resultObject;
						String total = data.total;
						List<ServiceBillDetail> list = data.rows;
						// 刷新列表
						if (list == null || list.size() <= 0) {
							// An empty page with rows already shown means the end was reached.
							// Otherwise, such as an empty first page, the empty layout replaces
							// the list.
							if (adapter != null && adapter.getCount() > 0) {
								Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
							} else {
								listLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							}
						} else {
							listLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							bindServices(list);
						}
					}
				}
				// This covers both a missing result, which shows the network error text, and an
				// unsuccessful one, which shows the server message.
				if (!success) {
					// 如果读取更多失败，至少列表里还有数据
					if (page == 0) {
						listLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}

			}
		};
		// The field always holds the latest task, which is the one the clear and text listeners
		// cancel.
		task = new ServiceQueryTask(activity, listener);
		task.setRequest(request);
		task.execute();
	}

	/**
	 * 关键词变化
	 */
	private void onKeywordChanged() {
		// The local variable shadows the field. Both branches store the text, with empty text
		// stored as "", and then restart from page 0.
		String keyword = searchBox.getSearchText();
		if (TextUtils.isEmpty(keyword)) {
			this.keyword = "";
			init();
		} else {
			this.keyword = keyword;
			init();
		}
	}

	/**
	 * Called from initView, from the clear listener and on every keyword change. Each call
	 * discards the shown rows and reloads page 0.
	 */
	public void init() {
		searchBox.getEditText().setHint("搜索服务名称、编码");
		page = 0; // 刷新1页
		// With a null adapter, bindServices builds a new adapter and sets it on the list instead
		// of appending.
		adapter = null;
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		loadServices();
	}

	@Override
	public void onClick(View v) {
	}

}
