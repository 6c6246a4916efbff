/*
 * Shows a paged list of other income or expense records for one date range, revenue subtype and
 * optional pay type, all read from the hosting activity's intent. initView finds the views, wires
 * the pull-from-end refresh and item clicks, then init reads the extras and loads the first page.
 * Each loadRevenueDetails call asks FindRevenueTask for ten rows starting at page * 10, and the
 * callback advances page and appends the rows through showRevenueDetails. The loading flag is set
 * before each request and cleared in its callback, so a pull made while a request is pending is
 * ignored. Tapping a row opens its detail screen with the same range and subtype name.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.FindRevenueDetail;
import com.jalvonex.supercarstore.model.FindRevenueRequest;
import com.jalvonex.supercarstore.model.FindRevenueResult;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.FindRevenueTask;
import app.util3.DateUtils;
import app.util3.MoneyUtils;

import java.util.List;

public class OtherIncomeOrExpensesListFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = OtherIncomeOrExpensesListFragment.class.getSimpleName();
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private PullToRefreshListView listView;
	private Activity activity;
	private ViewHolderAdapter<FindRevenueDetail> adapter;
	// 开始日期
	private String startTime;
	// 结束日期
	private String endTime;
	private String subtypeId;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts one from the clicked list position to get the adapter index, so list
			// position 1 maps to the first loaded row.
			FindRevenueDetail detail = adapter.getItem(position - 1);
			// 其它收入、支出详情
			ActivityNavigator.openOtherIncomeOrExpensesDetail(activity, startTime, endTime, subtypeName, detail);
		}
	};
	private PayTypeDetail payTypeDetail;
	private String subtypeName;
	@Override
	protected int getContentView() {
		return R.layout.fragment_revenue_detail3;
	}

	private void findViews(View view) {
		loadingView = (LinearLayout) view.findViewById(R.id.ll_loading);
		emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_consumer);
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView(View parentView) {
		activity = getActivity();
		findViews(parentView);
		setListener();
		init();
	}

	/**
	 * 初始化参数
	 */
	private void init() {
		subtypeName = activity.getIntent().getStringExtra("RevenueSubType");
		startTime = activity.getIntent().getStringExtra("startTime");
		endTime = activity.getIntent().getStringExtra("endTime");
		subtypeId = activity.getIntent().getStringExtra("revenueSubtypeId");
		payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("PayTypeDetail");
		loadRevenueDetails();
	}

	/**
	 * 收入、支出收费详情
	 */
	private void loadRevenueDetails() {
		// Pages hold ten rows, matching request.max: page 0 asks from row 0, page 2 from row 20.
		int start = page * 10;
		loading = true;
		FindRevenueRequest request = new FindRevenueRequest();
		// The bare dates are widened to cover the whole of both days, from the first second of
		// startTime to the last second of endTime.
		request.startTime = startTime + " 00:00:00";
		request.endTime = endTime + " 23:59:59";
		request.revenueSubtypeId = subtypeId;
		request.start = start;
		request.max = 10;
		// A preset pay type option sends its value; otherwise a custom pay type sends the fixed
		// code with its own id; with no PayTypeDetail, neither field is set.
		if (payTypeDetail != null) {
			if (payTypeDetail.payTypeOption != null) {
				request.payType = payTypeDetail.payTypeOption.getValue();
			} else if (payTypeDetail.customPayType != null) {
				request.payType = "53";
				request.customPayTypeId = payTypeDetail.customPayType.customPayTypeId;
			}
		}
		FindRevenueTask findRevenueTask = new FindRevenueTask(activity, new TaskListener<ResponseResult<FindRevenueResult>>() {
			@Override
			public void onPreExecute() {
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<FindRevenueResult> result) {
				// These steps run whatever the outcome, so the spinner, the pull indicator and the
				// loading flag never stay stuck after a reply.
				loadingView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;
				boolean success = false;
				String msg = activity.getString(R.string.loading_failure);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						// page advances only on success, so after a failure the next pull asks
						// again from the same offset.
						page++;
						if (result.resultObject != null) {
							String total = result.resultObject.total;
							if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
								List<FindRevenueDetail> rows = result.resultObject.rows;
								showRevenueDetails(rows);
							} else {
								// An empty later page, or one with an adapter whose count equals
								// total, means every row has been loaded, so the rows already shown
								// stay. Otherwise the empty view replaces the list.
								if (adapter != null && (page > 1 || adapter.getCount() == Integer.valueOf(total))) {
									Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
								} else {
									listView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				// A null result or an unsuccessful reply hides the list, even if earlier pages
				// were shown, and shows the server message or the default loading failure text.
				if (!success) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		findRevenueTask.setFindRevenueRequest(request);
		findRevenueTask.execute();
	}

	/**
	 * 展示列表详情
	 */
	private void showRevenueDetails(final List<FindRevenueDetail> details) {
		// The first non-empty page creates the adapter and attaches it; later pages are appended
		// to it.
		if (adapter != null) {
			adapter.addItems(details);
		} else {
			adapter = new ViewHolderAdapter<FindRevenueDetail>(activity, details, R.layout.adapter_income_or_expenses) {

				@Override
				public void convert(ViewHolder holder, FindRevenueDetail revenueDetail, int position) {
					TextView type = (TextView) holder.getView(R.id.tv_title);
					TextView titleRight = (TextView) holder.getView(R.id.tv_title_right);
					TextView amount = (TextView) holder.getView(R.id.tv_money);
					TextView remark = (TextView) holder.getView(R.id.tv_remark);
					TextView date = (TextView) holder.getView(R.id.tv_date);
					View topLine = holder.getView(R.id.v_top_line);
					View bottomLine = holder.getView(R.id.v_bottom_line);
					// Only the row at the last index of details shows a bottom divider; every
					// other row shows a top divider instead.
					if (position == details.size() - 1) {
						topLine.setVisibility(View.GONE);
						bottomLine.setVisibility(View.VISIBLE);
					} else {
						topLine.setVisibility(View.VISIBLE);
						bottomLine.setVisibility(View.GONE);
					}
					if (revenueDetail.revenueSubtype != null) {
						type.setText(revenueDetail.revenueSubtype.revenueSubtypeName);
					}
					if (!TextUtils.isEmpty(revenueDetail.revenueDate)) {
						date.setText(DateUtils.formatDate(revenueDetail.revenueDate));
					}
					if (!TextUtils.isEmpty(revenueDetail.remark)) {
						remark.setText(revenueDetail.remark);
						remark.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE keeps the remark's space, so rows with and
						// without remarks keep the same layout.
						remark.setVisibility(View.INVISIBLE);
					}
					if (!TextUtils.isEmpty(revenueDetail.amount)) {
						amount.setText("¥" + MoneyUtils.formatMoney(revenueDetail.amount));
					} else {
						// A missing amount is shown as zero rather than left blank.
						amount.setText("¥0");
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}

	private void setListener() {
		// Only pulling at the bottom of the list triggers onRefresh, which loads the next page
		// instead of reloading.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Skips the pull while a request is still pending, so the same page is not fetched
			// twice.
			if (loading)
				return;
			loadRevenueDetails();
		}
	};

	/**
	 * Number of pages loaded so far; it also sets the start offset of the next request.
	 */
	private int page = 0;

	private boolean loading = false;
}
