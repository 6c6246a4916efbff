/*
 * Shows a paged list of member card records for the card in the `MemberDetail` passed in the
 * activity intent, loading ten rows per request through `MemberRecordListTask`. Pulling up from
 * the end of the list fetches the next page, and the rows are appended to the same adapter.
 * Choosing an option in the filter popup changes the operation types sent and restarts from the
 * first page through `init`. `requestGeneration` lets `init` invalidate requests still in flight,
 * so their late responses are dropped. Tapping a row opens a detail screen chosen from the
 * record's operation type.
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
import permission.UserSession;
import app.task2.MemberRecordListTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.FilterPopup;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class MemberCardRecordListFragment extends BaseProgressFragment implements View.OnClickListener {

	private static final String TAG = MemberCardRecordListFragment.class.getSimpleName();
	private Activity activity;

	private PullToRefreshListView listView;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private ViewHolderAdapter<MemberRecordDetail> adapter;

	/**
	 * Set in `onPreExecute` and cleared only by a response from the current generation. While it
	 * is true, pull-to-refresh does not start another request.
	 */
	private boolean loading;
	/**
	 * Number of successful responses in the current run. It is used as the page offset, so after
	 * two successes the next request asks for rows starting at 20.
	 */
	private int pageIndex = 0;
	/**
	 * Incremented by every `init`. Each request captures the value it started with and ignores its
	 * response if the value has changed since.
	 */
	private int requestGeneration = 0;

	private MemberDetail memberDetail;
	/**
	 * "10" means the request is sent without `operationTypes`. Any other value sends the array
	 * last set by the filter popup.
	 */
	private String operationType = "10";
	private int[] operationTypes;

	@Override
	protected int getContentView() {
		return R.layout.member_record_activity4;
	}

	private void findViews(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		loadingView = (LinearLayout) v.findViewById(R.id.layout_loading);
		emptyView = (LinearLayout) v.findViewById(R.id.layout_retry);
	}

	/**
	 * Bumping the generation before clearing state discards any response still pending from the
	 * previous filter. Setting the adapter to null makes the next page create a fresh adapter
	 * instead of appending to the old rows.
	 */
	private void init() {
		requestGeneration++;
		pageIndex = 0;
		adapter = null;
		listView.setAdapter(adapter);
		loadRecords();
	}

	/**
	 * The first non-empty page creates the adapter and attaches it. Later pages are appended
	 * through `addItems`.
	 */
	private void showRecords(List<MemberRecordDetail> memberRecordDetails) {
		if (adapter != null) {
			adapter.addItems(memberRecordDetails);
		} else {
			adapter = new ViewHolderAdapter<MemberRecordDetail>(activity, memberRecordDetails, R.layout.member_record_item) {

				@Override
				public void convert(ViewHolder viewHolder, MemberRecordDetail item, int position) {
					TextView tv_operation_type = (TextView) viewHolder.findView(R.id.tv_operation_type);
					TextView tv_consume_price = (TextView) viewHolder.findView(R.id.tv_consume_price);
					TextView tv_after_card_name = (TextView) viewHolder.findView(R.id.tv_after_card_name);
					TextView tv_after_client_name = (TextView) viewHolder.findView(R.id.tv_after_client_name);
					TextView tv_after_client_phone = (TextView) viewHolder.findView(R.id.tv_after_client_phone);
					TextView tv_car_plate = (TextView) viewHolder.findView(R.id.tv_car_plate);
					TextView tv_consume_items = (TextView) viewHolder.findView(R.id.tv_consume_items);
					TextView tv_balance = (TextView) viewHolder.findView(R.id.tv_balance);
					TextView tv_date_time = (TextView) viewHolder.findView(R.id.tv_date_time);
					TextView tv_company = (TextView) viewHolder.findView(R.id.tv_company);

					View line = viewHolder.findView(R.id.line);
					// The divider is shown only at the position equal to the last index of
					// `memberRecordDetails`, the list this adapter was created with.
					if (position == (memberRecordDetails.size() - 1)) {
						line.setVisibility(View.VISIBLE);
					} else {
						line.setVisibility(View.GONE);
					}

					if (item.operationTypeOption != null) {
						tv_operation_type.setText(item.operationTypeOption.getDesc());
						// Operation values "5" and "8" show the car plate row, and the plate text
						// is filled only when the record has a car.
						if ("5".equals(item.operationTypeOption.getValue())
								|| "8".equals(item.operationTypeOption.getValue())) {
							tv_car_plate.setVisibility(View.VISIBLE);
							if (item.car != null) {
								tv_car_plate.setText(item.car.carNumber);
							}
						} else {
							tv_car_plate.setVisibility(View.GONE);
						}
					}

					// 余额
					tv_balance.setText("¥" + item.balance);
					// 消费金额
					if (!TextUtils.isEmpty(item.consumePrice)) {
						// An empty price hides the field and sets placeholder text. The
						// operation-detail branch below can make the field visible again.
						tv_consume_price.setVisibility(View.VISIBLE);
						tv_consume_price.setText("¥" + item.consumePrice);
					} else {
						tv_consume_price.setVisibility(View.GONE);
						tv_consume_price.setText("¥0.00");
					}

					// This block runs after the price block and overrides its visibility. The two
					// card-change kinds hide the price and show their "after" fields. Every other
					// record shows the price field, which may hold the placeholder.
					if ("CHANGE_CARD_SORT".equals(item.operationTypeDetail)) {
						tv_after_card_name.setVisibility(View.VISIBLE);
						tv_consume_price.setVisibility(View.GONE);
						tv_after_client_name.setVisibility(View.GONE);
						tv_after_client_phone.setVisibility(View.GONE);
						tv_after_card_name.setText(item.afterCardName);
					} else if ("CHANGE_CARD_HOLDER".equals(item.operationTypeDetail)) {
						tv_after_card_name.setVisibility(View.GONE);
						tv_consume_price.setVisibility(View.GONE);
						tv_after_client_name.setVisibility(View.VISIBLE);
						tv_after_client_phone.setVisibility(View.VISIBLE);
						tv_after_client_name.setText(item.afterClientName);
						tv_after_client_phone.setText(item.afterClientPhone);
					} else {
						tv_after_card_name.setVisibility(View.GONE);
						tv_after_client_name.setVisibility(View.GONE);
						tv_after_client_phone.setVisibility(View.GONE);
						tv_consume_price.setVisibility(View.VISIBLE);
					}

					if (item.company != null) {
						tv_company.setText(item.company.companyName);
					} else {
						tv_company.setText("");
					}
					// 操作时间
					if (!TextUtils.isEmpty(item.dateCreated)) {
						// Dashes in the creation timestamp become dots, so "a-b-c" is shown as
						// "a.b.c".
						tv_date_time.setText((item.dateCreated).replace("-", "."));
					} else {
						tv_date_time.setText("");
					}
					tv_consume_items.setText(item.consumeItems);
				}
			};
			listView.setAdapter(adapter);
		}
	}

	private void setListener() {
		// Only a pull at the bottom of the list triggers `refreshListener`, which loads the next
		// page rather than reloading the first one.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
	}

	private void readIntent() {
		memberDetail = (MemberDetail) activity.getIntent().getSerializableExtra(MemberDetail.class.getSimpleName());
	}

	private void loadRecords() {
		MemberRecordDetailRequest request = new MemberRecordDetailRequest();
		final int generation = requestGeneration;
		// The offset is the page count times the page size of 10, which matches `max`.
		request.start = pageIndex * 10;
		request.max = 10;
		if (memberDetail != null) {
			request.cardId = memberDetail.cardId;
		}
		// The filter types are attached only when a filter other than "10" is active.
		if (!"10".equals(operationType)) {
			request.operationTypes = operationTypes;
		}
		MemberRecordListTask task = new MemberRecordListTask(activity, new TaskCallback<ResponseResult<MemberRecordDetailResult>>() {

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				// The full loading layout appears only for the first page. Later pages rely on the
				// list's own refresh indicator.
				if (pageIndex == 0) {
					loadingView.setVisibility(View.VISIBLE);
				}
				loading = true;
			}

			@Override
			public void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
				// A response whose captured generation no longer matches belongs to a request made
				// before the last `init`, so it is dropped without touching the views.
				if (generation != requestGeneration) {
					return;
				}
				loadingView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				loading = false;
				String msg = activity.getString(R.string.request_error);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						String total = result.resultObject.total;
						// Advanced on every successful response, including one with no rows.
						pageIndex++;
						if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							List<MemberRecordDetail> memberRecordDetails = result.resultObject.rows;
							showRecords(memberRecordDetails);
						} else {
							// An empty page counts as "no more" when rows are already shown.
							// Otherwise the empty view replaces the list.
							if (adapter != null && adapter.getCount() > 0) {
								Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
							} else {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
					}
				}

				if (!success) {
					// When nothing has been loaded in this run, the empty layout replaces the
					// list. After some pages, the loaded rows stay visible and only the toast
					// appears.
					if (pageIndex == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		readIntent();
		init();
	}

	@Override
	public void onClick(View v) {
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignores pulls while a request is in flight, so the same offset is not requested
			// twice.
			if (loading) {
				return;
			}
			loadRecords();
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position is shifted down by one before the adapter lookup, so the row at
			// position 1 maps to adapter item 0.
			MemberRecordDetail item = adapter.getItem(position - 1);
			if (item == null) {
				return;
			}
			// The card-holder change is tested first, on `operationTypeDetail`, and the other
			// branches test `operationType`. Types "5" and "8" need "224" in the session's ACL
			// set, or a no-permission toast is shown instead. Types "7" and "0" pass the record
			// itself to the recharge detail. Any other type does nothing.
			if ("CHANGE_CARD_HOLDER".equals(item.operationTypeDetail)) {
				// 更换持卡人 获取详情
				ActivityNavigator.openChangeCardHolderDetail(activity, item.memberCardBillId);
			} else if ("1".equals(item.operationType)) {
				ActivityNavigator.openMemberChangeDetail(activity, item.memberCardBillId);
			} else if ("5".equals(item.operationType)) {
				BillDetailResult billDetailResult = new BillDetailResult();
				billDetailResult.billId = item.billId;

				if (UserSession.getAclSet().contains("224")) {
					ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetailResult, false);
				} else {
					ToastUtils.showSampleToast(activity, "无权限");
				}
			} else if ("7".equals(item.operationType) || "0".equals(item.operationType)) {
				MemberRecordDetail memberRecordDetail = new MemberRecordDetail();
				memberRecordDetail.operationTypeOption = item.operationTypeOption;
				ActivityNavigator.openMemberRechargeDetail(activity, item);
			} else if ("8".equals(item.operationType)) {
				BillDetailResult billDetailResult = new BillDetailResult();
				billDetailResult.billId = item.billId;
				if (UserSession.getAclSet().contains("224")) {
					ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetailResult, false);
				} else {
					ToastUtils.showSampleToast(activity, "无权限");
				}
			}
		}
	};

	/**
	 * The current `operationType` is handed to the popup. Option "5" sends both 5 and 8, matching
	 * the two types that show a car plate. Unrecognised text keeps the previous filter, but `init`
	 * still reloads from page 0.
	 */
	public void showFilterDialog(final View v) {
		FilterPopup.showPopup(activity, v, new FilterPopup.OptionListener() {
			@Override
			public void onOptionSelected(String text) {

				if ("10".equals(text)) {
					operationType = "10";
				} else if ("7".equals(text)) {
					operationType = "7";
					operationTypes = new int[1];
					operationTypes[0] = Integer.valueOf("7");
				} else if ("5".equals(text)) {
					operationType = "5";
					operationTypes = new int[2];
					operationTypes[0] = Integer.valueOf("5");
					operationTypes[1] = 8;
				} else if ("1".equals(text)) {
					operationType = "1";
					operationTypes = new int[1];
					operationTypes[0] = Integer.valueOf("1");
				}
				init();

			}
		}, operationType);
	}
}
