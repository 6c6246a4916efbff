/*
 * Shows the log of one material bill as two lists: entries with operator, date and time, and the
 * goods lines (name, code, quantity) of the selected entry. The bill id comes from the
 * materialBillId intent extra; when it is empty the empty view shows and no query runs. After a
 * successful query the first entry is selected and its details shown, and tapping an entry
 * highlights it through selectedIndex and swaps the detail list. Each detail adapter is built anew
 * from the chosen entry's list rather than updated in place.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.LogByMaterialBillResult;
import com.jalvonex.supercarstore.model.MaterialBillLogDetail;
import com.jalvonex.supercarstore.model.QueryBillLogDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.MaterialBillLogTask;
import app.util3.DateUtils;

/**
 * 仓库记录
 * 
 * @类名 MaterialBillLogFragment.java
 */
public class MaterialBillLogFragment extends BaseProgressFragment implements View.OnClickListener {
	public final static String TAG = MaterialBillLogFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout progressView;
	private LinearLayout emptyView;
	private ListView billListView;
	private ListView detailListView;
	private adapter2.ViewHolderAdapter<MaterialBillLogDetail> detailAdapter;
	private adapter2.ViewHolderAdapter<LogByMaterialBillResult> billAdapter;
	/**
	 * Starts empty so size checks work before any query; a successful non-empty reply replaces it.
	 */
	private List<LogByMaterialBillResult> bills = new ArrayList<LogByMaterialBillResult>();
	private String materialBillId;
	/**
	 * Position of the highlighted entry in bills; -1 means none, which no row position matches.
	 */
	private int selectedIndex = -1;

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void setListener() {
	}

	private void findViews(View view) {
		progressView = (LinearLayout) view.findViewById(R.id.progressView);
		emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
		billListView = (ListView) view.findViewById(R.id.lv_bills);
		detailListView = (ListView) view.findViewById(R.id.lv_details);
	}

	private void init() {
		materialBillId = activity.getIntent().getStringExtra("materialBillId");

		if (TextUtils.isEmpty(materialBillId)) {
			emptyView.setVisibility(View.VISIBLE);
			billListView.setVisibility(View.GONE);
			detailListView.setVisibility(View.GONE);
		} else {
			loadBillLogs();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_material_bill_log;
	}

	private void setupBillAdapter() {
		// Selecting entry 0 before the adapter is built makes the first drawn row appear
		// highlighted. If that entry has no details, nothing is bound to the detail list.
		if (bills.size() >= 1) {
			selectedIndex = 0;

			if (bills.get(0).materialBillLogDetail != null && bills.get(0).materialBillLogDetail.size() > 0) {
				showDetails(bills.get(0).materialBillLogDetail);
			}
		}

		billAdapter = new adapter2.ViewHolderAdapter<LogByMaterialBillResult>(activity, bills, R.layout.item_bill_log) {
			@Override
			public void convert(adapter2.ViewHolder holder, final LogByMaterialBillResult bill, final int position) {
				final LinearLayout root = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
				TextView operatorNameText = (TextView) holder.findView(R.id.tv_operator_name);
				TextView operateDateText = (TextView) holder.findView(R.id.tv_operate_date);
				TextView operateTimeText = (TextView) holder.findView(R.id.tv_operate_time);
				View divider = holder.findView(com.netease.nim.uikit.R.id.divider);

				// Only the last row hides its divider, e.g. with 3 entries position 2 has none.
				if (position == bills.size() - 1) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}

				String formatedDateCreated = DateUtils.formatDotMinuteFromMinute(bill.dateCreated);
				// The formatted value is split at spaces: the first part goes to the date view and
				// the second to the time view; with no space only the date view is set.
				String[] splits = formatedDateCreated.split(" ");

				if (splits != null && splits.length > 1) {
					operateDateText.setText(splits[0]);
					operateTimeText.setText(splits[1]);
				} else if (splits != null && splits.length == 1) {
					operateDateText.setText(splits[0]);
				}

				operatorNameText.setText(bill.operatorName);

				// Rows are recycled, so both branches set the colors; leaving one out would let a
				// reused view keep an old highlight.
				if (selectedIndex == position) {
					operatorNameText.setTextColor(activity.getResources().getColor(R.color.gray6c));
					root.setBackgroundColor(activity.getResources().getColor(R.color.white_f5));
				} else {
					operatorNameText.setTextColor(activity.getResources().getColor(R.color.gray56));
					root.setBackgroundColor(activity.getResources().getColor(R.color.white_ff));
				}

				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedIndex = position;
						// notifyDataSetChanged redraws the visible rows so the old highlight
						// clears and the new one shows.
						notifyDataSetChanged();

						List<MaterialBillLogDetail> materialBillLogDetail = bill.materialBillLogDetail;

						if (materialBillLogDetail != null && materialBillLogDetail.size() > 0) {
							detailListView.setVisibility(View.VISIBLE);
							showDetails(bill.materialBillLogDetail);
						} else {
							// An entry with no details hides the list instead of leaving the
							// previous entry's lines on screen.
							detailAdapter = null;
							detailListView.setVisibility(View.GONE);
						}
					}
				});
			}
		};

		billListView.setAdapter(billAdapter);
	}

	private void loadBillLogs() {
		QueryBillLogDetailRequest request = new QueryBillLogDetailRequest();
		request.materialBillId = materialBillId;
		MaterialBillLogTask task = new MaterialBillLogTask(activity, new TaskListener<ResponseResult<List<LogByMaterialBillResult>>>() {
			@Override
			public void onPreExecute() {
				progressView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}

			@Override
			public void onProgressUpdate(final String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<List<LogByMaterialBillResult>> result) {
				progressView.setVisibility(View.GONE);

				boolean isSuccess = false;
				String msg = activity.getString(R.string.network_exception);

				if (result != null) {
					msg = result.msg;

					if (result.success) {
						isSuccess = true;

						// A successful reply with no entries shows the empty view without a toast;
						// a failure toasts result.msg, or the local network-error text when the
						// result is null.
						if (result.resultObject != null && result.resultObject.size() > 0) {
							bills = result.resultObject;

							setupBillAdapter();
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}

				if (!isSuccess) {
					ToastUtils.showSampleToast(activity, msg);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});

		task.setRequest(request);
		task.execute();
	}

	/**
	 * Binds a new adapter for one entry's goods lines, each shown as name, code and ×num, with the
	 * divider hidden on the last line.
	 */
	private void showDetails(List<MaterialBillLogDetail> materialBillLogDetails) {
		detailAdapter = new adapter2.ViewHolderAdapter<MaterialBillLogDetail>(activity, materialBillLogDetails, R.layout.item_bill_detail_log) {
			@Override
			public void convert(adapter2.ViewHolder holder, MaterialBillLogDetail detail, final int position) {
				TextView goodsNameText = (TextView) holder.findView(R.id.tv_goods_name);
				TextView goodsCodeText = (TextView) holder.findView(R.id.tv_goods_code);
				TextView goodsAmountText = (TextView) holder.findView(R.id.tv_goods_amount);
				View divider = holder.findView(com.netease.nim.uikit.R.id.divider);

				if (position == materialBillLogDetails.size() - 1) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}

				goodsNameText.setText(detail.goodsName);
				goodsCodeText.setText(detail.goodsCode);
				goodsAmountText.setText("×" + detail.num);
			}
		};

		detailListView.setAdapter(detailAdapter);
	}
}
