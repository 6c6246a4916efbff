/*
 * Shows paged revenue records for one payment type over a date range, read from the hosting
 * activity's intent extras startTime, endTime, statisticType and PayTypeDetail. loadData builds a
 * query of 10 rows per page that spans whole days, uses fixed revenue type and subtype values, and
 * selects by either payType or customPayTypeId, depending on the PayTypeDetail. The query's
 * PayTypeDetailTask callback appends rows through bindAdapter and advances pageIndex. Pulling from
 * the end loads the next page unless a load is running. Tapping a row opens the bill detail only
 * when the local ACL set contains "224".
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

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.LocalStore;
import app.task2.PayTypeDetailTask;
import app.util3.DateUtils;
import app.util3.MoneyUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.QueryPayTypeDetail;
import com.jalvonex.supercarstore.model.QueryPayTypeDetailRequest;
import com.jalvonex.supercarstore.model.RevenueSubType;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 收入流水记录<br />
 */
public class PayTypeRevenueFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = PayTypeRevenueFragment.class
			.getSimpleName();
	private Activity activity;
	private LinearLayout loadingView;

	private LinearLayout emptyView;
	private PullToRefreshListView listView;
	/**
	 * Count of successful loads; the next query starts at pageIndex * 10.
	 */
	private int pageIndex = 0;
	// 是否正在加载
	private boolean loading = false;

	private ViewHolderAdapter<QueryPayTypeDetail> adapter;
	private PayTypeDetail payTypeDetail;
	private String startTime;
	private String endTime;
	private String statisticType;

	private void findViews(View contentView) {
		loadingView = (LinearLayout) contentView.findViewById(R.id.view_loading);
		emptyView = (LinearLayout) contentView.findViewById(R.id.layout_empty);
		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.list_view);

	}

	/**
	 * Requires initView to have set activity; all filter values come from the hosting activity's
	 * intent, so this fragment assumes those extras are present.
	 */
	private void init() {
		startTime = activity.getIntent().getStringExtra("startTime");
		endTime = activity.getIntent().getStringExtra("endTime");
		statisticType = activity.getIntent().getStringExtra("statisticType");
		payTypeDetail = (PayTypeDetail) activity.getIntent()
				.getSerializableExtra("PayTypeDetail");
		loadData();
	}

	/**
	 * Appends to the existing adapter for later pages; on the first successful page it creates the
	 * adapter and attaches it to listView.
	 */
	private void bindAdapter(List<QueryPayTypeDetail> rows) {
		if (adapter != null) {
			adapter.addItems(rows);
		} else {
			adapter = new ViewHolderAdapter<QueryPayTypeDetail>(activity, rows,
					R.layout.item_revenue_pay_type_detail) {

				@Override
				public void convert(ViewHolder holder,
						final QueryPayTypeDetail item, int position) {
					TextView carNumberText = (TextView) holder.findView(R.id.tv_right_title);
					TextView des = (TextView) holder.findView(R.id.tv_des);
					TextView price = (TextView) holder.findView(R.id.tv_price);
					TextView serviceCategory = (TextView) holder
							.findView(R.id.tv_service_category);
					TextView paidTime = (TextView) holder
							.findView(R.id.tv_paid_time);
					// Each branch writes a value, including empty text, so a reused row does not
					// keep the previous record's car number or description.
					if (!TextUtils.isEmpty(item.carNumber)) {
						carNumberText.setText(item.carNumber);
					} else {
						carNumberText.setText("");
					}
					ModelDetail modelDetail = item.modelDetail;
					if (modelDetail != null) {
						des.setText(modelDetail.description);
					} else {
						des.setText("");
					}
					if (!TextUtils.isEmpty(item.paidTime)) {
						paidTime.setText(DateUtils.formatDotDateTimeMinute(item.paidTime));
					}
					if (!TextUtils.isEmpty(item.serviceCategoryNames)) {
						serviceCategory.setVisibility(View.VISIBLE);
						serviceCategory.setText(item.serviceCategoryNames);
					}else{
						serviceCategory.setVisibility(View.INVISIBLE);
					}
					if(!TextUtils.isEmpty(item.paid)){
						// The amount is shown after stripping trailing zeros; a missing amount is
						// shown as ¥0.
						price.setText("¥"+ MoneyUtils.stripTrailingZeros(item.paid));
					}else{
						price.setText("¥0");
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}

	private void loadData() {
		int start = pageIndex * 10;

		QueryPayTypeDetailRequest queryPayTypeDetailRequest = new QueryPayTypeDetailRequest();
		queryPayTypeDetailRequest.start = start;
		queryPayTypeDetailRequest.max = 10;
		// The added time-of-day suffixes make the range run from the start of the first day to the
		// last second of the last day.
		queryPayTypeDetailRequest.startTime = startTime + " 00:00:00";
		queryPayTypeDetailRequest.endTime = endTime + " 23:59:59";
		queryPayTypeDetailRequest.revenueType = "0";

		RevenueSubType revenueSubType = new RevenueSubType();
		revenueSubType.type = "0";
		queryPayTypeDetailRequest.revenueSubType = revenueSubType;
		if (payTypeDetail != null) {
			State payTypeOption = payTypeDetail.payTypeOption;
			// A present option whose value is not "53" is sent as payType; otherwise, whether the
			// option is missing or equals "53", the custom pay type id is sent when one exists.
			if (payTypeOption != null && !("53").equals(payTypeOption.getValue())) {
				queryPayTypeDetailRequest.payType = payTypeDetail.payTypeOption
						.getValue();
			} else{
				PayTypeInfo customPayType = payTypeDetail.customPayType;
				if(customPayType != null){	
					queryPayTypeDetailRequest.customPayTypeId = customPayType.customPayTypeId;
				}
			}
		}
		queryPayTypeDetailRequest.needOtherRevenue = false;
		PayTypeDetailTask payTypeDetailTask = new PayTypeDetailTask(activity,
				new TaskListener<ResponseResult<CommonRowsResult<QueryPayTypeDetail>>>() {

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPreExecute() {
						if (pageIndex == 0) {
							loadingView.setVisibility(View.VISIBLE);
						}
						loading = true;
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<QueryPayTypeDetail>> result) {
						loadingView.setVisibility(View.GONE);
						loading = false;
						listView.onRefreshComplete();
						boolean success = false;
						// The generic failure text applies only when result is null; otherwise the
						// server's msg is used.
						String msg = activity.getString(R.string.loading_failed);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								// pageIndex advances on every successful response, even one with
								// no rows.
								pageIndex += 1;
								CommonRowsResult<QueryPayTypeDetail> data = result.resultObject;
								String total = data != null ? data.total : null;
								if (data != null && result.resultObject.rows != null
										&& result.resultObject.rows != null
										&& result.resultObject.rows.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									emptyView.setVisibility(View.GONE);
									List<QueryPayTypeDetail> rows = result.resultObject.rows;
									bindAdapter(rows);
								} else {
									// For an empty page, the "no more" toast appears only when the
									// adapter already holds exactly total rows: with total "25"
									// and 25 rows loaded, an empty fourth page toasts. In every
									// other case the list is hidden and the empty view is shown.
									if (adapter != null && total != null
											&& adapter.getCount() == Integer
													.valueOf(total).intValue()) {
										Toast.makeText(
												activity,
												"没有更多了",
												Toast.LENGTH_SHORT).show();
									} else {
										listView.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						// A failure on the first page shows the empty view; on later pages the
						// loaded rows stay, and the message is shown in a toast either way.
						if (!success) {
							if (pageIndex == 0) {
								listView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		payTypeDetailTask.setRequest(queryPayTypeDetailRequest);
		payTypeDetailTask.execute();
	}

	private void setListener() {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);

	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading) {
				return;
			} else {
				loadData();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is one ahead of the adapter index, so it is reduced by one before
			// the lookup.
			QueryPayTypeDetail billDetail = adapter.getItem(position - 1);
			if (billDetail == null) {
				return;
			}
			BillDetailResult result = new BillDetailResult();
			result.billId = billDetail.billId;
			// The bill detail opens only when the local ACL set contains "224"; otherwise the user
			// gets a permission-denied toast.
			if(LocalStore.getAclSet().contains("224")){
				ActivityNavigator.openReceptionRecordDetailGoodsService(activity, result, true);
			}else{
				ToastUtils.showSampleToast(activity, "无权限");
			}
		
		}
	};


	@Override
	protected int getContentView() {
		return R.layout.fragment_pay_type_detail;
	}

	@Override
	protected void initView(View rootView) {
		// activity must be set before findViews and init, because init reads the intent through it
		// and starts the first load.
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {}

}
