/*
 * Shows expense statistics for the period passed in the host activity's intent. init reads the
 * period, derives a wider trend range from it, sets the labels, and then starts two independent
 * tasks. The main-board task fills the total and a clickable row for each expense type. The trend
 * task fills a line chart of current and previous totals. Both callbacks read the fields
 * startTime, endTime, trendStartDate and periodType, so these must be set before either request is
 * sent. Only the main-board request shows the progress dialog.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.IncomeAndExpenseMainBoardRequest;
import com.jalvonex.supercarstore.model.IncomeAndExpenseMainBoardResult;
import com.jalvonex.supercarstore.model.IncomeOrExpenseDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TrendAnalysisDetail;
import com.jalvonex.supercarstore.model.TrendAnalysisRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.view.chartview.LineChartView;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.IncomeAndExpenseMainBoardTask;
import app.task2.TrendAnalysisTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 支出统计列表
 */
public class ExpenseStatisticsFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = ExpenseStatisticsFragment.class.getSimpleName();
	private Activity activity;
	private TextView titleView;
	private TextView expenseTotalView;
	private TextView periodLabelView;
	private TextView startDateView;
	private TextView endDateView;
	private LineChartView trendChartView;
	private LinearLayout detailContainer;
	private LinearLayout detailSection;
	private String startTime;
	private String endTime;
	/**
	 * Trend range bounds, written by computeDateRange and read by requestTrend and showTrend.
	 */
	private String trendStartDate;
	private String trendEndDate;
	/**
	 * Read from the intent extra "type" with a default of 0. Zero selects one set of labels, trend
	 * range and timeUnit, and any other value selects the second set.
	 */
	private int periodType;

	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_expense_statistics;
	}

	private void findViews(View contentView) {
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		expenseTotalView = (TextView) contentView.findViewById(R.id.tv_income_total);
		periodLabelView = (TextView) contentView.findViewById(R.id.time_type);
		startDateView = (TextView) contentView.findViewById(R.id.start_time);
		endDateView = (TextView) contentView.findViewById(R.id.end_time);
		trendChartView = (LineChartView) contentView.findViewById(R.id.income_line_chart);
		detailContainer = (LinearLayout) contentView.findViewById(R.id.income_type_container);
		detailSection = (LinearLayout) contentView.findViewById(R.id.income_type_layout);
	}

	private void setListener() {
	}

	/**
	 * Sets the total, then rebuilds one row per expense detail. The section is hidden and nothing
	 * is inflated when the list is null or empty.
	 */
	private void showExpenseDetails(final IncomeAndExpenseMainBoardResult result) {
		expenseTotalView.setText(DecimalUtils.stripTrailingZeros(result.expenseTotal));
		if (result.expenseDetail == null || result.expenseDetail.size() <= 0) {
			detailSection.setVisibility(View.GONE);
			return;
		}

		detailSection.setVisibility(View.VISIBLE);
		// Clears earlier rows so a second result replaces the list instead of appending to it.
		detailContainer.removeAllViews();
		for (int i = 0; i < result.expenseDetail.size(); i++) {
			final IncomeOrExpenseDetail detail = result.expenseDetail.get(i);
			View itemView = LayoutInflater.from(activity).inflate(R.layout.activity_income_statistics_item, null);
			TextView typeView = (TextView) itemView.findViewById(R.id.super_name);
			TextView amountView = (TextView) itemView.findViewById(R.id.tv_amount);
			TextView percentView = (TextView) itemView.findViewById(R.id.tv_percent);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					State statisticTypeOption = detail.statisticTypeOption;
					if (statisticTypeOption == null) {
						return;
					}
					// Option values above 15 only show an upgrade toast. An empty value skips this
					// check and matches none of the branches below, so the click does nothing.
					if (!TextUtils.isEmpty(statisticTypeOption.getValue()) && Integer.valueOf(statisticTypeOption.getValue()) > 15) {
						ToastUtils.showSampleToast(activity, "请升级App到最新版本，查看相应数据");
						return;
					}
					// Each handled value opens its own list screen with the current start and end
					// time. Values 6 and 7 open the same screen, and 8 also passes the detail's
					// revenueSubtypeId. Values 10 and 11 differ only in the "0"/"1" argument. Any
					// other value falls through with no navigation.
					if ("4".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openListMoneyAdjustmentExpense(activity, startTime, endTime, statisticTypeOption.getValue(), null);
					} else if ("5".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openInventoryPurchase(activity, startTime, endTime, statisticTypeOption.getValue(), null);
					} else if ("6".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openPurchaseShippingAndCustomerReturn(activity, startTime, endTime, statisticTypeOption.getValue(), null);
					} else if ("7".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openPurchaseShippingAndCustomerReturn(activity, startTime, endTime, statisticTypeOption.getValue(), null);
					} else if ("8".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openOtherIncomeOrExpenses(activity, startTime, endTime, detail.revenueSubtypeId, "8", null);
					} else if ("10".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openListPartnerAccountRecord(activity, startTime, endTime, "0", "2", statisticTypeOption.getValue(), null);
					} else if ("11".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openListPartnerAccountRecord(activity, startTime, endTime, "1", "2", statisticTypeOption.getValue(), null);
					} else if ("12".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openDepositList(activity, "1", startTime, endTime, null);
					} else if ("15".equals(statisticTypeOption.getValue())) {
						ActivityNavigator.openListReceiptAndPaymentRecord(activity, startTime, endTime, "0", null);
					}
				}
			});
			if (detail.statisticTypeOption != null) {
				// Rows of option 8 show the subtype name; rows of every other option show the
				// option's description. Rows with no option keep the layout's text.
				if ("8".equals(detail.statisticTypeOption.getValue())) {
					typeView.setText(detail.revenueSubtypeName);
				} else {
					typeView.setText(detail.statisticTypeOption.getDesc());
				}
			}
			amountView.setText(DecimalUtils.stripTrailingZeros(detail.total));
			if (!TextUtils.isEmpty(detail.percent)) {
				// The percent string is a fraction: "0.25" is multiplied to 25, formatted to two
				// decimals with trailing zeros stripped, and followed by "%". An empty percent
				// leaves the layout's text.
				percentView.setText((DecimalUtils.stripTrailingZeros(DecimalUtils.formatTwoDecimalsFloat(Float.valueOf(detail.percent) * 100)) + "%"));
			}
			detailContainer.addView(itemView);
		}
	}

	private void init() {
		startTime = activity.getIntent().getStringExtra("startTime");
		endTime = activity.getIntent().getStringExtra("endTime");
		// Without a "type" extra the period defaults to 0.
		periodType = activity.getIntent().getIntExtra("type", 0);
		// Must run before requestTrend, which builds its request from trendStartDate and
		// trendEndDate.
		computeDateRange();
		updateLabels();
		requestMainBoard();
		requestTrend();
	}

	private void computeDateRange() {
		if (periodType == 0) {
			// Period 0 starts the trend at the first day of startTime's month, so "YYYY-MM-DD"
			// becomes "YYYY-MM-1". Other periods start it on "YYYY-1-1". If startTime is empty or
			// has no "-", trendStartDate stays null.
			if (!TextUtils.isEmpty(startTime) && startTime.contains("-")) {
				String[] timeInfo = startTime.split("-");
				trendStartDate = timeInfo[0] + "-" + timeInfo[1] + "-1";
			}
		} else if (!TextUtils.isEmpty(startTime) && startTime.contains("-")) {
			trendStartDate = startTime.split("-")[0] + "-1-1";
		}
		// The end date comes from DateUtils.yearEndDate using the same start time and period type.
		trendEndDate = DateUtils.yearEndDate(startTime, periodType);
	}

	private void updateLabels() {
		if (periodType == 0) {
			titleView.setText("本日支出（元）");
			periodLabelView.setText(getString(R.string.day_unit));
			startDateView.setText(getString(R.string.start_time));
			endDateView.setText(getString(R.string.end_time));
		} else {
			titleView.setText("本月支出（元）");
			periodLabelView.setText(getString(R.string.month_unit));
			startDateView.setText(getString(R.string.start_month));
			endDateView.setText(getString(R.string.end_month));
		}
	}

	/**
	 * Builds three parallel arrays from the trend details. currentValues keeps each raw total.
	 * currentTotals and previousTotals hold the plotted points, divided by 1000. A total or
	 * lastTotal that contains "-" is plotted as 0, while its raw value stays in currentValues. For
	 * example, "2500" plots as 2.5, and "-12.5" plots as 0 but keeps -12.5.
	 */
	private void showTrend(List<TrendAnalysisDetail> details) {
		if (details == null || details.size() <= 0) {
			return;
		}

		double[] currentValues = new double[details.size()];
		float[] currentTotals = new float[details.size()];
		float[] previousTotals = new float[details.size()];
		for (int i = 0; i < details.size(); i++) {
			currentValues[i] = Double.valueOf(DecimalUtils.stripTrailingZeros(details.get(i).total));
			if (!TextUtils.isEmpty(details.get(i).total) && details.get(i).total.contains("-")) {
				currentTotals[i] = 0;
			} else {
				currentTotals[i] = Float.valueOf(DecimalUtils.stripTrailingZeros(details.get(i).total)) / 1000;
			}
			if (!TextUtils.isEmpty(details.get(i).lastTotal) && details.get(i).lastTotal.contains("-")) {
				previousTotals[i] = 0;
			} else {
				previousTotals[i] = Float.valueOf(DecimalUtils.stripTrailingZeros(details.get(i).lastTotal)) / 1000;
			}
		}

		String[] xLabels = DateUtils.buildDateAxisLabels(trendStartDate, periodType);
		// The larger maximum of the two plotted series is combined with "1.5" through multiply2,
		// and that result is the factor buildLabels uses to make the 10 y-axis labels starting
		// from "0".
		float maxValue = DecimalUtils.maxOfBoth(currentTotals, previousTotals);
		String yFactor = DecimalUtils.multiply2(String.valueOf(maxValue), "1.5");
		String[] yLabels = trendChartView.buildLabels(yFactor, "0", 10);

		String[] labelNumbers = DateUtils.buildNumberLabels(trendStartDate, periodType);
		// Looks up where the requested start time falls among the axis number labels, so the chart
		// can mark that point.
		int clickedIndex = DateUtils.indexOfDateSegment(startTime, periodType, labelNumbers);
		// For period 0, a non-zero index is shifted down by one before it reaches the chart, as
		// long as it stays inside the data: index 5 with 31 points marks point 4. Index 0, an
		// index beyond the data, or any other period passes the index unchanged.
		if (periodType == 0 && clickedIndex != 0 && clickedIndex - 1 < currentTotals.length) {
			trendChartView.setData(xLabels, yLabels, currentTotals, previousTotals, currentValues, clickedIndex - 1);
		} else {
			trendChartView.setData(xLabels, yLabels, currentTotals, previousTotals, currentValues, clickedIndex);
		}
	}

	private void requestMainBoard() {
		IncomeAndExpenseMainBoardRequest request = new IncomeAndExpenseMainBoardRequest();
		// Times are extended to cover whole days, from 00:00:00 on the start date to 23:59:59 on
		// the end date.
		request.startTime = startTime + " 00:00:00";
		request.endTime = endTime + " 23:59:59";
		request.revenueType = "OUTCOME";
		request.needPayTypeDetail = true;
		IncomeAndExpenseMainBoardTask task = new IncomeAndExpenseMainBoardTask(activity, new TaskListener<ResponseResult<IncomeAndExpenseMainBoardResult>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<IncomeAndExpenseMainBoardResult> result) {
				dismissProgressDialog();
				// Falls back to the generic error text when the task returns null. A successful
				// result with a null body shows nothing and no toast.
				String msg = activity.getString(R.string.errorTip);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					success = result.success;
					if (success && result.resultObject != null) {
						showExpenseDetails(result.resultObject);
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	private void requestTrend() {
		TrendAnalysisRequest request = new TrendAnalysisRequest();
		request.startTime = trendStartDate + " 00:00:00";
		request.endTime = trendEndDate + " 23:59:59";
		// The period type is mapped to the timeUnit codes "0" and "2" that the trend service
		// expects.
		if (periodType == 0) {
			request.timeUnit = "0";
		} else {
			request.timeUnit = "2";
		}
		request.revenueType = "OUTCOME";
		request.needDetail = false;
		TrendAnalysisTask task = new TrendAnalysisTask(activity, new TaskListener<ResponseResult<List<TrendAnalysisDetail>>>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<List<TrendAnalysisDetail>> result) {
				String msg = activity.getString(R.string.errorTip);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					success = result.success;
					// An empty trend list counts as success, so it leaves the chart untouched and
					// shows no toast.
					if (success && result.resultObject != null && result.resultObject.size() > 0) {
						showTrend(result.resultObject);
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	@Override
	public void onClick(View v) {
	}

}
