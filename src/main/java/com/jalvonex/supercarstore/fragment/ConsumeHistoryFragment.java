/*
 * Loads a car's consumption bills ten at a time and shows them in a pull-to-refresh list. It also
 * hands each successful result object to the listener given to the constructor. init reads the car
 * id from the activity intent, resets paging and the adapter, and calls requestBills. requestBills
 * sends the company, car id, keyword and offset; its callback appends rows through showBills or
 * switches to the no-data view. setCompany, search and resetAndLoad restart from page zero, while
 * setKeyword only stores a value for the next request. Tapping a bill opens its reception record
 * detail.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyResult;
import com.jalvonex.supercarstore.model.ConsumeHistoryResult;
import com.jalvonex.supercarstore.model.ConsumeItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ConsumeHistoryTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class ConsumeHistoryFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = ConsumeHistoryFragment.class.getSimpleName();

	private Activity activity;
	private PullToRefreshListView listView;
	private LinearLayout loadingView;
	private LinearLayout noDataView;
	private ViewHolderAdapter<ConsumeItem> adapter;
	private ConsumeHistoryTask queryTask;
	private Company company;
	private String carId;
	private String keyword;
	/**
	 * Count of successful responses since the last reset. request.start is page * 10.
	 */
	private int page = 0;
	/**
	 * Changed only through setLoading. The refresh guard and isLoading read it, so whoever starts
	 * or cancels queries must keep it current.
	 */
	private boolean loading = false;
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading) {
				return;
			}
			requestBills();
		}
	};
	/**
	 * Receives the result object of every successful response, page by page. onPostExecute calls
	 * it without a null check, so the constructor must be given a non-null listener.
	 */
	private ConsumptionRecordTabsFragment.ConsumeListener resultListener;

	@SuppressLint("ValidFragment")
	public ConsumeHistoryFragment(ConsumptionRecordTabsFragment.ConsumeListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_consume_history;
	}

	@Override
	protected void initView(View mainView) {

		this.activity = getActivity();

		findViews(mainView);
		setListener();
		init();
	}

	private void findViews(View mainView) {
		loadingView = (LinearLayout) mainView.findViewById(R.id.loading_layout);
		noDataView = (LinearLayout) mainView.findViewById(R.id.ll_no_data);
		listView = (PullToRefreshListView) mainView.findViewById(R.id.lv_consume);
	}

	private void showBills(final ArrayList<ConsumeItem> bills) {

		// An existing adapter appends the page. A null adapter, set by init or resetAndLoad,
		// builds a new one and binds it to the list.
		if (adapter != null) {
			adapter.addItems(bills);
		} else {
			adapter = new ViewHolderAdapter<ConsumeItem>(activity, bills, R.layout.item_fragment_consume_list) {
				@Override
				public void convert(final ViewHolder viewHolder, final ConsumeItem item, int position) {
					LinearLayout layout = (LinearLayout) viewHolder.findView(R.id.ll_root);
					TextView yearText = (TextView) viewHolder.findView(R.id.tv_year);
					TextView dateText = (TextView) viewHolder.findView(R.id.tv_date);
					TextView priceText = (TextView) viewHolder.findView(R.id.tv_price);
					TextView currentMileageText = (TextView) viewHolder.findView(R.id.tv_current_mileage);
					TextView consumeTypeText = (TextView) viewHolder.findView(R.id.tv_consume_type);
					TextView consumeItemText = (TextView) viewHolder.findView(R.id.tv_consume_item);
					ImageView flagImage = (ImageView) viewHolder.findView(R.id.iv_consume_flag);
					TextView companyText = (TextView) viewHolder.findView(R.id.tv_company);
					TextView remarkText = (TextView) viewHolder.findView(R.id.tv_remark);
					View divider = viewHolder.findView(R.id.v_divider3);

					// Calendar.MONTH is zero-based, hence the +1. A bill created on the 7th of
					// March shows "3-7" with its year above it, with no zero padding.
					Calendar calendar = DateUtils.parseCalendar(item.dateCreated);
					yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
					dateText.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
					priceText.setText("¥" + DecimalUtils.stripTrailingZeros(item.paid));
					currentMileageText.setText(item.mileage);
					consumeTypeText.setText(item.serviceItemNames);
					if (!TextUtils.isEmpty(item.items)) {
						consumeItemText.setText(item.items);
					} else {
						consumeItemText.setText("暂无消费");
					}
					CompanyResult companyInfo = item.companyInfo;
					if (companyInfo != null) {
						companyText.setText(companyInfo.companyName);
					} else {
						companyText.setText("");
					}

					// The detail screen gets a BillDetailResult carrying only the bill id.
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							BillDetailResult billDetailResult = new BillDetailResult();
							billDetailResult.billId = item.billId;
							ActivityNavigator.openReceptionRecordDetailDefault(activity, billDetailResult, false, true);
						}
					});
					
					// The "备注：" prefix is always shown, even when there is no remark.
					if (!TextUtils.isEmpty(item.billCheckRemark)) {
						remarkText.setText("备注：" + item.billCheckRemark);
					} else {
						remarkText.setText("备注：");
					}
				}

			};
			listView.setAdapter(adapter);
		}

	}

	private void requestBills() {
		BillRequest request = new BillRequest();
		// Without a company, no company id is sent.
		if(company != null){
			request.companyId = company.companyId;
		}
		request.carId = carId;
		request.key = keyword;
		request.start = page * 10;
		request.max = 10;

		queryTask = new ConsumeHistoryTask(activity, new TaskListener<ResponseResult<ConsumeHistoryResult>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// The full loading view appears only for the first page. The loading flag is not
				// changed in this callback.
				if (page == 0) {
					loadingView.setVisibility(View.VISIBLE);
				}
				noDataView.setVisibility(View.GONE);
			}

			@Override
			public void onPostExecute(ResponseResult<ConsumeHistoryResult> response) {

				listView.onRefreshComplete();
				loadingView.setVisibility(View.GONE);

				String message = activity.getString(R.string.network_error_please_retry);

				boolean handlerSuccess = true;
				String total = "";

				if (response != null) {
					message = response.msg;

					if (response.success) {
						// The page advances on any successful response, before the result object
						// is checked.
						page++;
						if (response.resultObject != null) {
							// The listener is notified before the rows are handled, including for
							// pages that turn out to be empty.
							resultListener.onHistoryLoaded(response.resultObject);
							if (response.resultObject.results != null) {
								total = response.resultObject.results.total;
							}
							if (response.resultObject.results != null && response.resultObject.results.rows != null && response.resultObject.results.rows.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								noDataView.setVisibility(View.GONE);
								showBills(response.resultObject.results.rows);
							} else {
								if (adapter != null) {
									// A later page, or bills on screen equal to the server's total,
									// marks an exhausted list rather than an empty result.
									if (page > 1 || TextUtils.isEmpty(total) || adapter.getCount() == Integer.valueOf(total)) {
										Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
									} else {
										listView.setVisibility(View.GONE);
										noDataView.setVisibility(View.VISIBLE);
									}
								} else {
									listView.setVisibility(View.GONE);
									noDataView.setVisibility(View.VISIBLE);
								}
							}
						} else {
							// A successful response without a result object is shown as an empty
							// list, even when earlier rows were on screen.
							listView.setVisibility(View.GONE);
							noDataView.setVisibility(View.VISIBLE);
						}
					} else {
						handlerSuccess = false;
					}
				} else {
					handlerSuccess = false;
				}

				// A failure keeps rows already shown. Only a failed first page falls back to the
				// no-data view. The toast shows the server's msg, or the network error text when
				// the response was null.
				if (!handlerSuccess) {
					if (page == 0) {
						listView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
					}
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}

		});
		queryTask.setRequest(request);
		queryTask.execute();
	}
	

	private void setListener() {
		noDataView.setOnClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
	}

	public void init() {
		// carId is read from the intent again on each init, so it always follows the activity's
		// current intent.
		Intent intent = activity.getIntent();
		carId = intent.getStringExtra("carId");
		page = 0;
		adapter = null;
		requestBills();
	}

	/**
	 * Changing the company reloads from page zero with the new filter.
	 */
	public void setCompany(Company company) {
		this.company = company;
		init();
	}

	@Override
	public void onClick(View view) {
	}

	public boolean isLoading() {
		return loading;
	}

	public ConsumeHistoryTask getQueryTask() {
		return queryTask;
	}

	/**
	 * Both branches store the keyword and reload from page zero, so an empty keyword lists every
	 * bill.
	 */
	public void search(String keyword) {
		this.keyword = keyword;
		if(TextUtils.isEmpty(keyword)) {
			init();
		}else {
			init();
		}
	}

	/**
	 * Clears the keyword and restarts paging but keeps the company and car id, without reading the
	 * intent again.
	 */
	public void resetAndLoad(){
		page = 0;
		adapter = null;
		keyword = "";
		requestBills();
	}

	/**
	 * Stores the keyword without reloading. It takes effect on the next request.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
