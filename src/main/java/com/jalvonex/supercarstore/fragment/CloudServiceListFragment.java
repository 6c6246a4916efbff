/*
 * Shows a paged, searchable list of cloud services that can be filtered by a category or
 * subcategory. initView finds the views, wires the listeners and calls init. init resets paging
 * and calls loadServices. Pulling from the end of the list fetches the next page. A text change, a
 * clear, or setCategory cancels any running request and restarts from page 0. The listeners and
 * the task callbacks share the loading flag and the page counter: loading blocks overlapping pull
 * requests, and page advances only after a successful response.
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
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.CloudServiceInfo;
import com.jalvonex.supercarstore.model.CloudServiceListRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.SubCloudCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.CloudServiceListTask;
import app.util3.TextFormatUtils;

public class CloudServiceListFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = CloudServiceListFragment.class.getSimpleName();
	private Activity activity;

	private LinearLayout rootLayout;
	private ClearEditTextForSearch searchEdit;
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	private LinearLayout headerLayout;
	private LinearLayout addLayout;
	private TextView countText;
	private PullToRefreshListView listView;
	/**
	 * Holds the task that is running or was started last, so that a new query can cancel it
	 * through this reference.
	 */
	private CloudServiceListTask requestTask;
	private ViewHolderAdapter<CloudServiceInfo> adapter;

	/**
	 * Filter set through setCategory. loadServices sends the subcategory id when there is one,
	 * otherwise the category id, otherwise no id at all.
	 */
	private CloudCategory category;
	private SubCloudCategory subCategory;

	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.cloud_service_list_frag;
	}

	/**
	 * emptyLayout is bound to the view with id loading_layout_2 and is shown while a first page
	 * loads. loadingLayout is bound to empty_layout_2 and is shown when there is nothing to list.
	 */
	private void findViews(View view){
		rootLayout = (LinearLayout)view.findViewById(R.id.ll_root);
		searchEdit=(ClearEditTextForSearch)view.findViewById(com.jalvonex.supercarstore.R.id.cet);
		emptyLayout = (LinearLayout)view.findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
		loadingLayout = (LinearLayout)view.findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);
		headerLayout = (LinearLayout)view.findViewById(com.jalvonex.supercarstore.R.id.container_2);
		addLayout = (LinearLayout)view.findViewById(com.jalvonex.supercarstore.R.id.add_layout_2);
		countText = (TextView)view.findViewById(com.jalvonex.supercarstore.R.id.category_text_2);
		listView = (PullToRefreshListView)view.findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
	}

	/**
	 * Restarts the list from page 0 using the current search text and filter. The search listeners
	 * and setCategory cancel a running task before they call this.
	 */
	private void init(){
		searchEdit.getEditText().setHint("搜索云服务名称、编码");
		resetList();
		loadServices();
	}
	/**
	 * On later pages the rows are appended to the existing adapter. On the first non-empty page
	 * after a reset, the adapter is null, so a new one is built and attached, which replaces
	 * whatever the list showed before.
	 */
	private void bindAdapter(List<CloudServiceInfo> data) {
		if (adapter != null) {
			adapter.addItems(data);
		} else {
			adapter = new ViewHolderAdapter<CloudServiceInfo>(activity, data, com.jalvonex.supercarstore.R.layout.common_cloud_goods_or_service_list_item) {
				@Override
				public void convert(ViewHolder holder, final CloudServiceInfo item, int position) {
					LinearLayout rowLayout = (LinearLayout) holder.findView(R.id.ll_root);
					TextView nameText = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.client_name_2);
					TextView codeText = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.code_text_2);
					TextView priceText = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.tv_item_total);
					ImageView normalImage = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.normal_image);
					TextView modifyText = (TextView)holder.findView(com.jalvonex.supercarstore.R.id.modify_text);
					normalImage.setVisibility(View.GONE);
					modifyText.setVisibility(View.GONE);
					// An empty name or code is set to blank text, so a recycled row does not keep
					// an earlier item's text.
					if(!TextUtils.isEmpty(item.name)){
						// highlighted search matches arrive as </font> markup
						if(item.name.contains("</font>")){
							SpannableString string = TextFormatUtils.highlightRedText(item.name);
							if(string != null){
								nameText.setText(string);
							}
						}else{
							nameText.setText(item.name);
						}
					}else{
						nameText.setText("");
					}
					if(!TextUtils.isEmpty(item.cloudServiceItemCode)){
						if(item.cloudServiceItemCode.contains("</font>")){
							SpannableString string = TextFormatUtils.highlightRedText(item.cloudServiceItemCode);
							if(string != null){
								codeText.setText(string);
							}
						}else{
							codeText.setText(item.cloudServiceItemCode);
						}
					}else{
						codeText.setText("");
					}
					// The price gets a yuan sign in front. An empty price shows the placeholder
					// word instead.
					if(!TextUtils.isEmpty(item.price)){
						priceText.setText("¥"+item.price);
					}else{
						priceText.setText("无");
					}
					// The listener is bound for each row with the final item, so a tap opens the
					// detail for that row's cloudServiceItemId.
					rowLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityNavigator.openCloudServiceDetail(CloudServiceListFragment.this.activity, item.cloudServiceItemId);
						}
					});
				}
			};
			listView.setAdapter(adapter);
		}
	}
	private void setListener() {
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(textWatcher);
		addLayout.setOnClickListener(this);
		// Only the pull from the end is enabled, so the gesture works as load-more and not as a
		// refresh from the top.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
	}

	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			if(loading){
				requestTask.cancel(true);
				loading = false;
			}
			init();
		}
	};
	private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
		@Override
		public void onSearchTextChanged(Editable s) {
			if(loading){
				requestTask.cancel(true);
				loading = false;
			}
			refreshSearch();
		}
	};
	//搜索框内容发生改变
	private void refreshSearch(){
		// Both branches call init, so any change, including emptying the box, reloads page 0 with
		// the box's current text as the key.
		if(TextUtils.isEmpty(searchEdit.getSearchText())){//清空搜索框里面内容
			init();
		}else{
			init();
		}
	}
	/**
	 * loading is true from onPreExecute until onPostExecute. page counts the successful responses
	 * since the last reset.
	 */
	private boolean loading = false;
	private int page = 0;
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulls are ignored while a request is running, so the same page is not requested
			// twice.
			if(loading){
				return;
			}
			loadServices();
		}
	};

	private void loadServices() {
		CloudServiceListRequest request = new CloudServiceListRequest();
		request.key = searchEdit.getEditText().getText().toString();
		if(subCategory != null){
			request.cloudCategoryId = subCategory.cloudCategoryId;
		}else if(category != null){
			request.cloudCategoryId = category.cloudCategoryId;
		}
		// Pages hold 10 rows each. For example, with page 2 the request asks for start 20 and max
		// 10.
		int start = page * 10;
		request.start = start;
		request.max = 10;

		requestTask = new CloudServiceListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<CloudServiceInfo>>>(){
			@Override
			public void onPreExecute() {
				// Only the first page shows the full loading view. Later pages rely on the pull
				// indicator.
				if (page == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				loadingLayout.setVisibility(View.GONE);
				loading = true;
			}
			@Override
			public void onPostExecute(ResponseResult<CommonRowsResult<CloudServiceInfo>> result) {
				emptyLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;

				boolean success = false;
				// This generic message is used when result is null. A failed response replaces it
				// with the server's msg.
				String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				if (result == null) {
					success = false;
				} else if (result != null && !result.success) {
					success = false;
					errorMsg = result.msg;
				} else if (result != null && result.success) {
					success = true;
					errorMsg = result.msg;
					// page advances on any successful response, even one that carries no rows.
					page = page + 1;
					CommonRowsResult<CloudServiceInfo> rows = result.resultObject;
					if (rows != null) {
						String total = rows.total;
						if (rows.rows != null && rows.rows.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							bindAdapter(result.resultObject.rows);
						} else {//没有更多数据
							// An empty later page, or one with the adapter already holding total
							// rows, means the end was reached. Otherwise the empty page is treated
							// as no data and the list is hidden.
							if (adapter != null&&(page > 1||adapter.getCount() == Integer.valueOf(total))) {
								Toast.makeText(activity,"没有更多了",Toast.LENGTH_SHORT).show();
							} else {
								listView.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				if (!success) {
					// A failure on the first page shows the nothing-to-list view. On later pages
					// the rows already loaded stay, and only a toast is shown.
					if (page == 0) {//没数据的时候才显示没有数据图片
						loadingLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
					Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... paramArrayOfProgress) {
			}

		});
		requestTask.setCloudServiceListRequest(request);
		requestTask.execute();

	}

	/**
	 * Setting the adapter to null makes the next bindAdapter build a fresh adapter instead of
	 * appending to the old rows.
	 */
	private void resetList(){
		page = 0;
		adapter = null;
		emptyLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}
	@Override
	protected void initView(View v) {
		activity=getActivity();
		findViews(v);
		setListener();
		init();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.jalvonex.supercarstore.R.id.add_layout_2:
			ActivityNavigator.openSelectCloudServiceCategory(activity);
			break;
		}
		
	}

	/**
	 * 切换大分类
	 * @param category
	 * @param subCategory
	 */
	public void setCategory(CloudCategory category,SubCloudCategory subCategory){
		// Either argument may be null. The method stores the filter, cancels any running request,
		// and reloads from page 0.
		this.category = category;
		this.subCategory = subCategory;
		if(loading){
			requestTask.cancel(true);
			loading = false;
		}
		init();
	}
}
