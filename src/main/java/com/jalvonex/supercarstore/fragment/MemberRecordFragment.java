/*
 * Shows a paged list of member-card records for a date range and filter taken from the hosting
 * activity's intent, ten rows per request. initView wires the views and listeners, then init reads
 * the intent extras and fetches the first page. Each later page is fetched when the list is pulled
 * from its end. requestRecords builds each request from the shared fields, and its callback
 * advances pageIndex, appends rows through setAdapterData and toggles the loading and empty
 * layouts. Tapping a row opens a detail screen chosen by the row's operation type.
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

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.MemberRecordDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

public class MemberRecordFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = MemberRecordFragment.class.getSimpleName();
	/**
	 * 布局
	 */
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private PullToRefreshListView listView;

	/**
	 * Plain day strings from the intent; requestRecords appends start-of-day and end-of-day times
	 * so both whole days are covered.
	 */
	private String startTime;
	private String endTime;
	/**
	 * When equal to "1", requests are limited to operation types 0 and 7.
	 */
	private String statisticType;
	private PayTypeDetail payTypeDetail;

	private Activity activity;

	private ViewHolderAdapter<MemberRecordDetail> adapter;
	/**
	 * True while a request is in flight; the pull listener ignores pulls until the callback clears
	 * it, so two pages are never requested at once.
	 */
	private boolean loading = false;
	/**
	 * Index of the next page to fetch; it rises only after a successful response, so a failed page
	 * is asked for again on the next pull.
	 */
	private int pageIndex = 0;

	private void findViews(View view) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
	}

	private void init() {
		startTime = activity.getIntent().getStringExtra("startTime");
		endTime = activity.getIntent().getStringExtra("endTime");
		statisticType = activity.getIntent().getStringExtra("statisticType");
		payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("PayTypeDetail");
		requestRecords();
	}

	/**
	 * The first page creates the adapter and binds it to the list; later pages are appended to
	 * that same adapter, so rows accumulate across pulls.
	 */
	private void setAdapterData(List<MemberRecordDetail> datas) {
		if (adapter != null) {
			adapter.addItems(datas);
		} else {
			adapter = new ViewHolderAdapter<MemberRecordDetail>(activity,
					datas, R.layout.market_record_item) {
				@Override
				public void convert(ViewHolder holder,
									MemberRecordDetail item, int position) {
					TextView mcardName = (TextView) holder
							.findView(R.id.tv_mcard_name);
					TextView mcardUserName = (TextView) holder
							.findView(R.id.tv_mcard_username);
					TextView payAmount = (TextView) holder
							.findView(R.id.tv_record_pay_amount);
					TextView payType = (TextView) holder
							.findView(R.id.tv_pay_type);
					TextView time = (TextView) holder.findView(R.id.tv_record_time);
					View upView = holder.findView(R.id.view_record_top);
					View divideView = holder.findView(R.id.view_record_divide);
					// 设置最后一项的divide为充满式的
					if (position == datas.size() - 1) {
						// The position is compared with the size of datas, the list given when the
						// adapter was first built.
						upView.setVisibility(View.GONE);
						divideView.setVisibility(View.VISIBLE);
					} else {
						upView.setVisibility(View.VISIBLE);
						divideView.setVisibility(View.GONE);
					}
					MemberCard memberCard = item.memberCard;
					if (memberCard != null) {
						mcardName.setText(memberCard.cardName);
						Client cardHolder = memberCard.cardHolder;
						if (cardHolder != null) {
							mcardUserName.setText(cardHolder.clientName);
						}
					}
					State operationTypeOption = item.operationTypeOption;
					if (operationTypeOption != null) {
						payType.setText(operationTypeOption.getDesc());
					}
					// An empty or missing price shows as ¥0; otherwise the amount gets the ¥
					// prefix after trailing zeros are stripped.
					if (!TextUtils.isEmpty(item.consumePrice)){
						payAmount.setText("\u00A5" + DecimalUtils.stripTrailingZeros(item.consumePrice));
					} else {
						payAmount.setText("\u00A50");
					}
					if (!TextUtils.isEmpty(item.checkDate)) {
						time.setText(DateUtils
								.formatDotDateTimeMinute(item.checkDate));
					}
				}
			};
			listView.setAdapter(adapter);
		}
	}

	private void requestRecords() {
		// Pages are ten rows each: pageIndex 2 gives start 20 and max 10, which is rows 20 to 29.
		int start = pageIndex * 10;
		MemberRecordDetailRequest request = new MemberRecordDetailRequest();
		request.startTime = startTime + " 00:00:00";
		request.endTime = endTime + " 23:59:59";
		request.start = start;
		request.max = 10;
		if ("1".equals(statisticType)){
			request.operationTypes = new int[2];
			request.operationTypes[0] = 0;
			request.operationTypes[1] = 7;
		}
		// A pay type option other than "53" is sent as payType; when the option is null or equals
		// "53", the custom pay type id is sent instead, if one exists.
		if (payTypeDetail !=null){
			State payTypeOption = payTypeDetail.payTypeOption;
			if (payTypeOption !=null && !"53".equals(payTypeOption.getValue())){
				request.payType = payTypeDetail.payTypeOption.getValue();
			} else {
				PayTypeInfo customPayType = payTypeDetail.customPayType;
				if (customPayType != null) {
					request.customPayTypeId = customPayType.customPayTypeId;
				}
			}
		}
		MemberRecordDetailTask task = new MemberRecordDetailTask(
				activity, new TaskListener<ResponseResult<MemberRecordDetailResult>>() {

			@Override
			public void onPreExecute() {
				// The full-screen loading layout appears only for the first page; later pages show
				// only the list's own refresh indicator.
				if(pageIndex == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				emptyLayout.setVisibility(View.GONE);
				loading = true;
			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
				// Loading state is reset before the result is checked, so the next pull is
				// accepted whatever the outcome.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;
				String desc = activity.getString(R.string.net_error_retry);
				boolean success = false;
				if (result != null) {
					desc = result.msg;
					if (result.success) {
						success = true;
						// Advances even when the page comes back empty, so a later pull asks for
						// the page after it.
						pageIndex++;
						if (result.resultObject != null && result.resultObject.rows.size() > 0) {
							emptyLayout.setVisibility(View.GONE);
							setAdapterData(result.resultObject.rows);
						} else {
							// An empty page counts as the end of the list when the adapter already
							// holds rows, and shows a "no more" toast. Otherwise it shows the
							// empty layout.
							if (!(adapter != null && adapter.getCount() > 0)) {
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				// On failure the toast shows the server's msg, or the network-retry text when
				// there is no result; if no page has loaded yet, the empty layout is shown as
				// well.
				if (!success) {
					if (pageIndex == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
					Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	private void setListener() {
		// Only pulling from the end is enabled, so the refresh listener acts as load-more.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loading) {
				return;
			}
			requestRecords();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// The click position is shifted down by one before the adapter lookup, so position 1
			// reads the first record.
			MemberRecordDetail recordDetail = adapter.getItem(position - 1);
			if (recordDetail == null) {
				return;
			}
			// Types "7" and "0" open the recharge detail with a new record holding only the
			// operation option and bill id; "1" opens the change detail and "4" the invalid list,
			// both by bill id; any other type does nothing.
			if("7".equals(recordDetail.operationType)||"0".equals(recordDetail.operationType)){
				MemberRecordDetail memberRecordDetail = new MemberRecordDetail();
				memberRecordDetail.operationTypeOption = recordDetail.operationTypeOption;
				memberRecordDetail.memberCardBillId = recordDetail.memberCardBillId;
				ActivityNavigator
						.openMemberRechargeDetail(activity,
								memberRecordDetail);
			}else if("1".equals(recordDetail.operationType)){
				ActivityNavigator.openMemberChangeDetail(activity,recordDetail.memberCardBillId);
			}else if("4".equals(recordDetail.operationType)){
				ActivityNavigator.openMemberInvalidList(activity,recordDetail.memberCardBillId);
			}
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.fragment_memberrecord;
	}

	@Override
	protected void initView(View view) {
		// The activity is stored before anything else because init reads its intent and every task
		// and toast uses it.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {

	}
}
