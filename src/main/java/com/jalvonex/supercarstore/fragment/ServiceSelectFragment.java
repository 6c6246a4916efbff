/*
 * Shows a searchable list of services for the category passed in the intent, loaded ten at a time
 * through ServiceQueryTask. init resets paging and loads page 0. Pulling up at the end loads the
 * next page, and loadServices adds it to the same adapter. Editing or clearing the search stops
 * any running query and starts again from page 0. When a search finds nothing, a retry layout and
 * an add button appear; the button opens the service editor with the keyword filled in. Tapping a
 * row opens that service's detail.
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

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.task2.ServiceQueryTask;
import app.util3.TextFormatUtils;

/**
 * 
 * 自定义类别里选择服务fragment
 * 
 */
public class ServiceSelectFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = ServiceSelectFragment.class.getSimpleName();
	private Activity activity;
	private ClearEditTextForSearch searchEdit;
	// 本页面所在的category信息
	private ServiceCategory category;
	// 本页面所在的subCategory信息
	private ServiceSubCategory subCategory;
	/**
	 * Filter from the intent's subCategory. It stays null when none was passed, and loadServices
	 * then leaves it out of the request.
	 */
	private String categoryId;

	// 数据显示区
	private LinearLayout resultLayout;
	private LinearLayout loadingLayout, retryLayout;
	private PullToRefreshListView listView;
	private TextView addButton;
	private ViewHolderAdapter<ServiceBillDetail> adapter;
	/**
	 * Cancels any running query and clears isLoading, then calls init to restart from page 0.
	 */
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			if (isLoading) {
				queryTask.cancel(true);
				isLoading = false;
			}
			init();
		}
	};
	/**
	 * Does the same cancel before onSearchTextChanged, so each keyword change starts from a fresh
	 * reset.
	 */
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

		@Override
		public void onTextChanged(Editable s) {
			if (isLoading) {
				queryTask.cancel(true);
				isLoading = false;
			}
			ServiceSelectFragment.this.onSearchTextChanged();
		}
	};
	private ServiceQueryTask queryTask;
	/**
	 * Ignores a pull while a query is running, so only one page request is in progress at a time.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isLoading) {
				loadServices();
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the item through the parent's adapter, so the click position is looked up in
			// the same adapter that produced it.
			ServiceBillDetail service = (ServiceBillDetail) parent.getAdapter().getItem(position);
			if (service != null) {
				// 跳转到服务详情页面
				ActivityNavigator.openServiceDetail(activity, service.serviceId);
			}
		}
	};

	/**
	 * Number of pages loaded so far; loadServices turns it into a start offset. isLoading is set
	 * in onPreExecute and cleared on completion or cancel.
	 */
	private int pageIndex = 0;
	private boolean isLoading = false;

	/**
	 * The first page creates the adapter; later pages add their rows to it. resetState nulls the
	 * adapter, so the next result builds and installs a new one.
	 */
	private void showServices(ServiceQueryResult serviceQueryResult) {
		if (adapter != null) {
			adapter.addItems(serviceQueryResult.rows);
		} else {
			adapter = new ViewHolderAdapter<ServiceBillDetail>(activity, serviceQueryResult.rows,
					R.layout.item_select_service) {

				@Override
				public void convert(ViewHolder holder, ServiceBillDetail service, int index) {
					LinearLayout contentLayout = (LinearLayout) holder.findView(R.id.ll_content);
					ImageView btRecommend = (ImageView) holder.findView(R.id.bt_recomand);
					TextView tvServiceName = (TextView) holder.findView(R.id.tv_service_name);
					TextView tvServiceCode = (TextView) holder.findView(R.id.tv_service_code);
					TextView tvServicePrice = (TextView) holder.findView(R.id.tv_service_price);

					if (service != null) {
						if (!TextUtils.isEmpty(service.cloudServiceItemId)) {
							btRecommend.setVisibility(View.VISIBLE);
						} else {
							btRecommend.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(service.name)) {
							// A name containing "</font>" is shown as styled text from
							// TextFormatUtils; if that returns null, the view keeps whatever text
							// it already had.
							if (service.name.contains("</font>")) {
								SpannableString spannableString = TextFormatUtils.highlightRedText(service.name);
								if (spannableString != null) {
									tvServiceName.setText(spannableString);
								}
							} else {
								tvServiceName.setText(service.name);
							}
						} else {
							tvServiceName.setText("");
						}
						if (!TextUtils.isEmpty(service.serviceItemCode)) {
							if (service.serviceItemCode.contains("</font>")) {
								SpannableString spannableString = TextFormatUtils.highlightRedText(service.serviceItemCode);
								if (spannableString != null) {
									tvServiceCode.setText(spannableString);
								}
							} else {
								tvServiceCode.setText(service.serviceItemCode);
							}
						} else {
							tvServiceCode.setText("");
						}
						if (!TextUtils.isEmpty(service.price)) {
							DecimalFormat df = new DecimalFormat("#0.00");
							// The price string is parsed as a float and shown with two decimals,
							// for example "12.5" becomes "¥12.50".
							tvServicePrice.setText("¥" + df.format(Float.valueOf(service.price)));
						} else {
							tvServicePrice.setText("");
						}
					} else {
						tvServiceName.setText("");
						tvServiceCode.setText("");
						tvServicePrice.setText("");
						btRecommend.setVisibility(View.GONE);
					}
				}
			};
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(itemClickListener);
	}

	private void setListener() {
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(searchTextWatcher);
		retryLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// Only pulling from the end is enabled, so the refresh listener acts as load-more and
		// never reloads from the top.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//只能上拉加载
		listView.setOnRefreshListener(refreshListener);
	}

	private void findViews(View root) {
		searchEdit = (ClearEditTextForSearch) root.findViewById(R.id.et_search);
		loadingLayout = (LinearLayout) root.findViewById(R.id.ll_progress_bar);
		retryLayout = (LinearLayout) root.findViewById(R.id.ll_empty);
		addButton = (TextView) root.findViewById(R.id.tv_add);
		resultLayout = (LinearLayout) root.findViewById(R.id.ll_layout_content);
		listView = (PullToRefreshListView) root.findViewById(R.id.lv_customs);
	}

	private void initData() {
		// 获取数据
		subCategory = (ServiceSubCategory) activity.getIntent().getSerializableExtra("subCategory");
		category = (ServiceCategory) activity.getIntent().getSerializableExtra("serviceCategory");
		ServiceSubCategory serviceSubCategory = (ServiceSubCategory) activity.getIntent().getSerializableExtra("subCategory");
		if (serviceSubCategory != null) {
			categoryId = serviceSubCategory.categoryId;
		}
		setAddButtonText();
		searchEdit.getEditText().setHint("搜索服务名称、编码");
	}

	private void setAddButtonText() {
		addButton.setText("新增服务");
	}

	/**
	 * Page size is fixed at 10, so the offset is pageIndex times 10; for example pageIndex 2
	 * requests rows 20 to 29. brandId is always sent as an empty string.
	 */
	private void loadServices() {
		GoodsServiceRequest request = new GoodsServiceRequest();
		request.key = searchEdit.getKeyword();
		if (TextUtils.isEmpty(categoryId)) {
		} else {
			request.categoryId = categoryId;
		}
		request.brandId = "";
		request.start = pageIndex * 10;
		request.max = 10;

		queryTask = new ServiceQueryTask(activity, new TaskListener<ResponseResult<ServiceQueryResult>>() {

			@Override
			public void onPreExecute() {
				isLoading = true;
				// The full loading layout appears only for the first page; later pages rely on the
				// pull indicator.
				if (pageIndex == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
				loadingLayout.setVisibility(View.GONE);
				isLoading = false;
				listView.onRefreshComplete();
				boolean success = false;
				String msg = activity.getString(R.string.network_exception);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						// pageIndex advances on every successful reply, even one with no rows.
						pageIndex++;
						ArrayList<ServiceBillDetail> rows = result.resultObject.rows;
						if (rows != null && rows.size() > 0) {
							resultLayout.setVisibility(View.VISIBLE);
							retryLayout.setVisibility(View.GONE);
							addButton.setVisibility(View.GONE);
							showServices(result.resultObject);
						} else {
							// An empty page counts as "no more" only when the adapter already
							// holds exactly the reported total (parsed as an integer), for example
							// 23 rows with total "23". Otherwise, including when there is no
							// adapter yet, the empty and retry layout and the add button are
							// shown.
							if (adapter == null || adapter.getCount() != Integer.valueOf(result.resultObject.total)) {
								resultLayout.setVisibility(View.GONE);
								retryLayout.setVisibility(View.VISIBLE);
								addButton.setVisibility(View.VISIBLE);
							} else {
								// 没有更多了...
								Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				if (!success) {
					// A failure on the first page hides the list and shows retry; a failure on a
					// later page keeps the rows already shown and only toasts.
					if (pageIndex == 0) {
						resultLayout.setVisibility(View.GONE);
						retryLayout.setVisibility(View.VISIBLE);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		queryTask.setRequest(request);
		queryTask.execute();
	}

	/**
	 * Resets to page 0 and shows the loading layout before the next load; loadServices then hides
	 * it again when the reply arrives.
	 */
	private void resetState() {
		pageIndex = 0;
		adapter = null;
		loadingLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	private void onSearchTextChanged() {
		if (TextUtils.isEmpty(searchEdit.getKeyword())) {
			init();
		} else {
			init();
		}
	}

	/**
	 * Public restart used by the clear and search listeners, by the retry click and at start-up:
	 * reset, then load page 0.
	 */
	public void init() {
		resetState();
		loadServices();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_service_select;
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		initData();
		init();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_empty: {
			init();
		}
			break;
		case R.id.tv_add: {
			// Opens the service editor with both intent categories and the current keyword; no
			// existing service is passed.
			ActivityNavigator.openServiceEditWithDetail(activity, null, category, subCategory, searchEdit.getKeyword(), "",true);
		}
			break;
		default:
			break;
		}
	}
}
