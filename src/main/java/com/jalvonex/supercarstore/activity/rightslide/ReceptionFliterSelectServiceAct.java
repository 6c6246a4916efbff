/*
 * Shows a right-side sliding window where the user picks services from a searchable server list
 * that loads ten rows per page, then returns the picks to the caller. onCreate sets up the views
 * and listeners, loads any earlier selection from the "SelectGoodsServiceResult" intent extra, and
 * calls resetSearch. resetSearch clears paging and the adapter, then requestPage fetches pages
 * through ServiceQueryTask. Each successful page is appended to the adapter, and tapping a row
 * toggles its entry in selectedServices, which is keyed by serviceId. The isLoading flag is set in
 * onPreExecute and cleared in onPostExecute; it stops pull-up loads from overlapping and tells a
 * search edit or clear to cancel the task in flight.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.SelectGoodsServiceResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import app.task2.ServiceQueryTask;

import app.util3.TextFormatUtils;

/**
 * 接车单服务项目筛选
 *
 */
public class ReceptionFliterSelectServiceAct extends BaseRightSlideWindowAct implements View.OnClickListener {
	public static final String TAG = ReceptionFliterSelectServiceAct.class.getSimpleName();
	private Activity activity;
	private LinearLayout ll_root;

	private ClearEditTextForSearch searchEditText;
	private LinearLayout loadingLayout, emptyLayout;
	private PullToRefreshListView listView;
	private Button resetBtn, okBtn;

	private ViewHolderAdapter<ServiceBillDetail> adapter;

	private ServiceQueryTask queryTask;
	/**
	 * Pulling from the end of the list loads the next page. The pull is ignored while a request is
	 * running, so two requests never ask for the same offset.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (isLoading) {
				return;
			}
			requestPage();
		}
	};

	private boolean isLoading = false;
	/**
	 * Each text change cancels any running query and restarts from page 0 with the new search
	 * text.
	 */
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextChangedListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

		@Override
		public void onTextChanged(Editable s) {
			if (isLoading) {
				queryTask.cancel(true);
				isLoading = false;
			}
			onSearchChanged();
		}
	};

	/**
	 * Clearing the search box follows the same path as a text change: cancel the query in flight,
	 * then reload from page 0.
	 */
	private ClearEditTextForSearch.OnClearListener onClearListener = new ClearEditTextForSearch.OnClearListener() {
		@Override
		public void onClear() {
			if (isLoading) {
				queryTask.cancel(true);
				isLoading = false;
			}
			resetSearch();
		}
	};
	/**
	 * Counts the pages fetched successfully for the current search. requestPage sends start =
	 * pageIndex * 10, so after two pages the next request starts at offset 20.
	 */
	private int pageIndex = 0;

	/**
	 * Keyed by serviceId, so each service is held once. resetSearch never touches this map, so
	 * picks made under different search texts add up.
	 */
	private Map<String, ServiceBillDetail> selectedServices = new HashMap<String, ServiceBillDetail>();

	@Override
	public float getWidthRatio() {
		return 0.7f;
	}

	/**
	 * If the id is already present, the first stored entry is kept.
	 */
	private void addSelected(ServiceBillDetail select){
		if(!selectedServices.containsKey(select.serviceId)){
			selectedServices.put(select.serviceId,select);
		}
	}
	private void removeSelected(ServiceBillDetail select){
		if(selectedServices.containsKey(select.serviceId)){
			selectedServices.remove(select.serviceId);
		}
	}
	/**
	 * Empties the selection and redraws so every check mark turns off. The rows already fetched
	 * stay in the list.
	 */
	private void clearSelected(){
		if (selectedServices != null&& selectedServices.size() > 0){
			selectedServices.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_rightslide_reception_fliter_select_project);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		bindListeners();
		// Runs before resetSearch so that rows drawn for the first page already show the earlier
		// selection as checked.
		getIntentData();
		resetSearch();
	}

	private void findViews() {
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		searchEditText = (ClearEditTextForSearch) findViewById(R.id.edt_search);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		resetBtn = (Button) findViewById(R.id.btn_reset);
		okBtn = (Button) findViewById(R.id.btn_ok);
	}
	private void getIntentData() {
		SelectGoodsServiceResult requestBody = (SelectGoodsServiceResult) activity.getIntent().getSerializableExtra("SelectGoodsServiceResult");
		if (requestBody!=null){
			if (requestBody.selectServices != null && requestBody.selectServices.size() > 0){
				// The passed map replaces the default one and is changed in place from then on. A
				// missing or empty selection keeps the fresh empty map.
				selectedServices = requestBody.selectServices;
			}
		}
	}
	private void bindListeners() {
		okBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		searchEditText.setOnClearListener(onClearListener);
		searchEditText.setOnSearchTextChangedListener(searchTextChangedListener);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListViewListener);
		emptyLayout.setOnClickListener(this);
	}
	/**
	 * When nothing is selected, selectServices is left at the default of a new
	 * SelectGoodsServiceResult.
	 */
	public SelectGoodsServiceResult getResult() {
		SelectGoodsServiceResult requestBody = new SelectGoodsServiceResult();
		if (selectedServices != null && selectedServices.size() > 0) {
			requestBody.selectServices = selectedServices;
		}
		return requestBody;
	}

	/**
	 * Setting adapter to null makes the next successful page build a new adapter that replaces the
	 * list contents instead of appending to them. This method does not cancel a running task
	 * itself.
	 */
	public void resetSearch(){
		searchEditText.getEditText().setHint("搜索服务名称，编码");
		pageIndex = 0;
		adapter = null;
		requestPage();
	}
	private void onSearchChanged() {
		if (TextUtils.isEmpty(searchEditText.getSearchText().toString())) {
			resetSearch();
		} else {
			resetSearch();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reset:
				clearSelected();
				break;
			case R.id.btn_ok:
				Intent intent = new Intent();
				intent.putExtra("SelectGoodsServiceResult", getResult());
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;
			// Tapping the empty view retries the search from page 0, but only when no request is
			// running.
			case R.id.ll_empty:
				if (!isLoading) {
					resetSearch();
				}
				break;
			default:
				break;
		}
	}

	private void requestPage() {
		GoodsServiceRequest request = new GoodsServiceRequest();
		request.key = searchEditText.getSearchText().toString();
		// Example: with pageIndex 3 the request asks for rows from offset 30, at most 10 of them.
		request.start = pageIndex * 10;
		request.max = 10;
		queryTask = new ServiceQueryTask(activity, new TaskListener<ResponseResult<ServiceQueryResult>>() {
			@Override
			public void onPreExecute() {
				// Only the first page shows the full loading layout. Later pages rely on the
				// list's pull indicator.
				if (pageIndex == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				isLoading = true;
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				isLoading = false;
				// Starts as the generic failure text for a null result, and becomes result.msg
				// once a result arrives. It is shown only when the request did not succeed.
				String errormsg = activity.getString(R.string.getdatafailed);
				boolean isSuccess = false;
				if (result != null) {
					errormsg = result.msg;
					if (result.success) {
						isSuccess = true;
						// pageIndex advances on every success, even an empty page, so the next
						// pull asks for the following offset.
						pageIndex++;
						String total = result.resultObject.total;
						ArrayList<ServiceBillDetail> objects = result.resultObject.rows;
						if (objects != null && objects.size() > 0) {
							emptyLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							setAdapterData(objects);
						} else {
							// An empty page means the end if the adapter already holds rows,
							// and they stay shown. Otherwise nothing
							// matched at all, so the empty view is shown.
							if (adapter != null && adapter.getCount() > 0) {
								Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
							} else {
								listView.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				if (!isSuccess) {
					// A failure on the first page hides the list and shows the empty view. On
					// later pages the loaded rows stay and only the toast appears.
					if (pageIndex == 0) {
						listView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
					Toast.makeText(activity, errormsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		queryTask.setRequest(request);
		queryTask.execute();
	}

	/**
	 * Appends to the existing adapter, or, for the first page after resetSearch, creates an
	 * adapter and binds it to the list.
	 */
	private void setAdapterData(ArrayList<ServiceBillDetail> datas) {
		if (adapter != null) {
			adapter.addItems(datas);
		} else {
			adapter = new ViewHolderAdapter<ServiceBillDetail>(activity, datas, R.layout.act_rightslide_reception_fliter_select_project_item) {
				@Override
				public void convert(ViewHolder holder, final ServiceBillDetail item, final int position) {
					LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_root);
					TextView tv_project = (TextView) holder.findView(R.id.tv_name);
					TextView tv_project_number_label = (TextView) holder.findView(R.id.tv_project_number_label);
					TextView tv_project_number = (TextView) holder.findView(R.id.tv_project_number);
					ImageView iv_check = (ImageView) holder.findView(R.id.iv_check);

					tv_project_number_label.setText("服务编码：");

					if (TextUtils.isEmpty(item.name)) {
						tv_project.setText("");
					} else {
						// Text containing "</font>" goes through TextFormatUtils.highlightRedText
						// to become a SpannableString. If that returns null, the TextView is left
						// unchanged.
						if (item.name.contains("</font>")) {
							SpannableString sp = TextFormatUtils.highlightRedText(item.name);
							if (sp != null) {
								tv_project.setText(sp);
							}
						} else {
							tv_project.setText(item.name);
						}
					}
					if (TextUtils.isEmpty(item.serviceItemCode)) {
						tv_project_number.setText("");
					} else {
						if (item.serviceItemCode.contains("</font>")) {
							SpannableString sp = TextFormatUtils.highlightRedText(item.serviceItemCode);
							if (sp != null) {
								tv_project_number.setText(sp);
							}
						} else {
							tv_project_number.setText(item.serviceItemCode);
						}
					}

					// Tapping a row toggles the service in or out of the selection, then redraws
					// all rows so the check icons match the map.
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectedServices.containsKey(item.serviceId)){
								removeSelected(item);
							} else {
								addSelected(item);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
					if (selectedServices != null && selectedServices.containsKey(item.serviceId)){
						iv_check.setImageResource(R.drawable.btn_check_on);
					} else {
						iv_check.setImageResource(R.drawable.btn_check_off);
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}
}
