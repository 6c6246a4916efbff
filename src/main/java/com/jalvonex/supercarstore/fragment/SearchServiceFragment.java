/*
 * Searches cloud services by keyword and optional category, and shows the results as a list that
 * loads ten rows per page. Every change of query or category goes through init, which cancels a
 * running CloudServiceListTask, resets the page counter and adapter, and loads page 0. Pulling
 * from the end of the list loads the next page. The loading flag, page counter and adapter are
 * shared by the listeners and the task callbacks. Tapping a service not yet downloaded, or the
 * button, opens the normal-service editor with the typed text, the item id, and the position and
 * add flag read from the intent.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.CloudServiceInfo;
import com.jalvonex.supercarstore.model.CloudServiceListRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.SubCloudCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.CloudServiceListTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.TextFormatUtils;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

/**
 * 搜索服务
 */
public class SearchServiceFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = SearchServiceFragment.class.getSimpleName();

	private Activity activity;
	/**
	 * Read from the intent and passed unchanged to the service editor.
	 */
	private int position;
	private boolean addNormalService = false;
	private CloudCategory category;
	private SubCloudCategory subCategory;

	private ClearEditTextForSearch searchView;
	private LinearLayout listLayout, loadingLayout, noDataLayout, clearButton;
	private TextView titleView, searchButton;
	private PullToRefreshListView listView;

	private ViewHolderAdapter<CloudServiceInfo> adapter;

	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			init();
		}
	};
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

		@Override
		public void onTextChanged(Editable s) {
			// A pending request is cancelled before the new search starts, because its rows belong
			// to the old text.
			if (loading == true) {
				// 取消
				requestTask.cancel(true);
				loading = false;
			}
			onSearchChanged();
		}
	};

	private void findViews(View view) {
		searchView = (ClearEditTextForSearch) view.findViewById(R.id.cet_search);
		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_searching);
		noDataLayout = (LinearLayout) view.findViewById(R.id.ll_no_product);
		listLayout = (LinearLayout) view.findViewById(R.id.ll_list_layout);
		clearButton = (LinearLayout) view.findViewById(R.id.ll_clear_button);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		listView = (PullToRefreshListView) view.findViewById(R.id.pulltorefresh_listview);
		searchButton = (TextView) view.findViewById(R.id.tv_button);
	}

	private void setListener() {
		searchView.setOnClearListener(clearListener);
		searchView.setOnSearchTextChangedListener(searchTextWatcher);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		// Only pulling past the end triggers a refresh, which refreshListener turns into a load of
		// the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
	}

	/**
	 * Set in onPreExecute and cleared in onPostExecute or on cancel; while true, requestTask holds
	 * the running task.
	 */
	private boolean loading = false;
	private CloudServiceListTask requestTask;
	/**
	 * Zero-based index of the next page to request; it goes up by one per successful response.
	 */
	private int page = 0;

	/**
	 * 加载服务列表
	 */
	private void loadServices() {
		CloudServiceListRequest cloudServiceListRequest =new CloudServiceListRequest();
		cloudServiceListRequest.key=searchView.getEditText().getText().toString();
		// A sub category id takes precedence over its parent category id; with neither set, no
		// category filter is sent.
		if(subCategory!=null){
			cloudServiceListRequest.cloudCategoryId=subCategory.cloudCategoryId;
		}else{
			if(category!=null)
				cloudServiceListRequest.cloudCategoryId=category.cloudCategoryId;
		}
		// Offset paging: with page 2 the request asks for 10 rows starting at row 20.
		cloudServiceListRequest.start = page * 10;
		cloudServiceListRequest.max = 10;
		requestTask = new CloudServiceListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<CloudServiceInfo>>>() {

			@Override
			public void onProgressUpdate(String... values) {
			};

			@Override
			public void onPostExecute(ResponseResult<CommonRowsResult<CloudServiceInfo>> result) {
				// 隐藏加载框
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;
				boolean success = false;
				String toastStr = activity.getString(R.string.operation_fail);
				CommonRowsResult<CloudServiceInfo> rows = null;
				String total = "0";
				if (result != null) {
					toastStr = result.msg;
					if (result.success == true) {
						success = true;
						// The page advances even when the returned rows are empty, so a later pull
						// asks for the following offset.
						page++;
						rows = result.resultObject;
						if (rows != null) {
							total = rows.total;
							if (rows.rows != null && rows.rows.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								noDataLayout.setVisibility(View.GONE);
								List<CloudServiceInfo> cloudServiceList = result.resultObject.rows;
								renderServices(cloudServiceList);
							} else {
								// An empty page with the adapter already holding rows means the
								// end was reached, and the list stays visible. Otherwise there is
								// nothing to show.
								if ((adapter != null) && (adapter.getCount() > 0)) {
									// 没有更多了
									Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
								} else {
									listView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}

							}
						}
					}
				}
				// A failure on the first page shows the no-data view. On later pages the rows
				// already listed stay visible and only the message appears.
				if (success == false) {
					// 第一页
					if (page == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT).show();

				}
			};

			@Override
			public void onPreExecute() {
				// The full-screen loading view appears only for the first page; later pages rely
				// on the pull-to-refresh indicator.
				if (page == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				noDataLayout.setVisibility(View.GONE);
				loading = true;
			};
		});
		requestTask.setCloudServiceListRequest(cloudServiceListRequest);
		requestTask.execute();

	}

	/**
	 * 渲染服务列表
	 * 
	 * @param cloudServices
	 */
	private void renderServices(final List<CloudServiceInfo> cloudServices) {
		// resetPaging nulls the adapter, so the first page of a new search creates a fresh adapter
		// and replaces the list's adapter, while later pages are appended to the existing one.
		if (adapter != null) {
			adapter.addItems(cloudServices);
		} else {
			adapter = new ViewHolderAdapter<CloudServiceInfo>(activity, cloudServices, R.layout.item_search_cloud_service) {
				@Override
				public void convert(ViewHolder helper, final CloudServiceInfo item, int index) {
					LinearLayout layout = (LinearLayout) helper.findView(R.id.ll_root);
					TextView serviceNameView = (TextView) helper.findView(R.id.tv_cloud_service_name);
					TextView serviceNumberView = (TextView) helper.findView(R.id.tv_cloud_service_number);
					TextView serviceChargeView = (TextView) helper.findView(R.id.tv_cloud_service_charge);
					ImageView rightArrow = (ImageView) helper.findView(R.id.iv_right_arrow);
					TextView hasMyCloudService = (TextView) helper.findView(R.id.tv_has_my_cloud_service);
					SpannableString ss;
					// Text containing a closing font tag is treated as carrying highlight markup
					// and is converted by highlightRedText.
					if (!TextUtils.isEmpty(item.name)) {
						if (item.name.contains("</font>")) {
							ss = TextFormatUtils.highlightRedText(item.name);
							if (ss != null) {
								serviceNameView.setText(ss);
							}
						} else {
							serviceNameView.setText(item.name);
						}
					} else {
						serviceNameView.setText("");
					}

					if (!TextUtils.isEmpty(item.cloudServiceItemCode)) {
						if (item.cloudServiceItemCode.contains("</font>")) {
							ss = TextFormatUtils.highlightRedText(item.cloudServiceItemCode);
							if (ss != null) {
								serviceNumberView.setText(ss);
							}
						} else {
							serviceNumberView.setText(item.cloudServiceItemCode);
						}
					} else {
						serviceNumberView.setText("");
					}
					if (!TextUtils.isEmpty(item.price)) {
						serviceChargeView.setText(item.price);
					} else {
						serviceChargeView.setText("无");
					}
					// Services already downloaded are greyed out and get no click handler; the
					// listener is cleared explicitly because row views are reused.
					if (item.hasDownload == true) {
						hasMyCloudService.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.GONE);
						serviceChargeView.setTextColor(activity.getResources().getColor(R.color.icon_text_super_gray));
						layout.setOnClickListener(null);
						layout.setBackgroundColor(activity.getResources().getColor(R.color.white_background));
					} else {
						hasMyCloudService.setVisibility(View.GONE);
						rightArrow.setVisibility(View.VISIBLE);
						rightArrow.setImageResource(R.drawable.editor_arrow_dark);
						serviceChargeView.setTextColor(activity.getResources().getColor(R.color.navi_bg));
						layout.setBackgroundResource(R.drawable.selector_throd_listview);
						layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the current search text and this service's id, along with
								// the position and add flag taken from the intent.
								ActivityNavigator.openServiceEditNormal(activity, searchView.getEditText().getText().toString(),
										item.cloudServiceItemId, position, addNormalService);
							}
						});
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		searchView.getEditText().setHint("搜索云服务名称、编码");
		if (loading == true) {
			// 取消
			requestTask.cancel(true);
			loading = false;
		}
		resetPaging();
		loadServices();

	}

	/**
	 * Also shows the loading view at once, before the task's onPreExecute runs.
	 */
	private void resetPaging() {
		page = 0;
		adapter = null;
		loadingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Both an empty and a non-empty search text restart the search from page 0.
	 */
	private void onSearchChanged() {
		if (TextUtils.isEmpty(searchView.getSearchText())) {
			init();
		} else {
			init();
		}
	}

	private void readIntentExtras() {
		position = activity.getIntent().getIntExtra("position", 0);
		addNormalService = activity.getIntent().getBooleanExtra("isAddNormalService", false);
		String content = activity.getIntent().getStringExtra("content");
		// When content is passed, this method starts no load itself; init runs here only when no
		// content is given.
		if (!TextUtils.isEmpty(content)) {
			searchView.getEditText().setText(content);
			searchView.getEditText().setSelection(searchView.getEditText().length());
		} else {
			init();
		}
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		readIntentExtras();
	};

	@Override
	protected int getContentView() {
		return R.layout.fragment_search_cloud_service;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_button:
			// The button opens the editor with the typed text and an empty service id.
			ActivityNavigator.openServiceEditNormal(activity, searchView.getEditText().getText().toString(), "", position, addNormalService);
			break;
		case R.id.ll_clear_button:
			ActivityNavigator.openSelectCloudServiceCategory(activity);
			break;

		default:
			break;
		}
	}

	/**
	 * Changing the category restarts the search from the first page.
	 */
	public void setCategory(CloudCategory category, SubCloudCategory subCategory) {
		this.category = category;
		this.subCategory = subCategory;
		init();
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull while a page is loading is ignored, so a second request for the same offset
			// is not started while one is pending.
			if (loading == true) {
				return;
			}
			loadServices();
		}
	};

}
