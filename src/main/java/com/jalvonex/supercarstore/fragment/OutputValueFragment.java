/*
 * Shows an output-value dashboard for a single month or a single year, either in a normal layout
 * or in a chain-control layout that adds sales-target progress. init reads the period, the mode
 * and an optional company id from the activity intent. It then derives the trend range, sets the
 * month or year captions and sends a single OutputValueMainBoardTask. On success, showResult fills
 * the totals, draws the trend chart, and rebuilds the service and goods category rows.
 * resolveDateRange must run before loadStatistics, because the request and drawTrendChart both
 * read trendStartTime and trendEndTime.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import app.util3.DateUtils;
import app.util3.MoneyUtils;
import com.jalvonex.supercarstore.model.FirstCategoryDetail;
import com.jalvonex.supercarstore.model.OutputValueMainBoardResult;
import com.jalvonex.supercarstore.model.OutputValueTrend;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.OutputValueMainBoardTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.CircleProgressBar;
import com.jalvonex.supercarstore.view.chartview.LineChartView;

import java.util.List;

public class OutputValueFragment extends BaseProgressFragment implements OnClickListener{
	public final static String TAG = OutputValueFragment.class.getSimpleName();
	private Activity activity;
	//views
	private TextView totalOutputValueView;
	private TextView carNumView;
	private TextView perCarOutputValueView;
	private TextView serviceTitleView;
	private TextView serviceCountView;
	private TextView serviceAmountView;

	private LineChartView lineChartView;
	private LinearLayout serviceTitleLayout;
	private TextView serviceTitleTotalView;
	private LinearLayout serviceLayout;

	private LinearLayout goodsTitleLayout;
	private TextView goodsTitleTotalView;
	private TextView discountAmountView;
	private LinearLayout goodsLayout;

	//chainControl
	private boolean isChainControl;
	/**
	 * The views from here to layout_normal belong to chain-control mode; init shows
	 * chainControlLayout or layout_normal, never both.
	 */
	private RelativeLayout chainControlLayout;
	private CircleProgressBar circle_progress_bar;
	private TextView saleTargetView;
	private TextView actualOutputView;
	private TextView intoCarNumView;
	private LinearLayout layout_normal;


	//data
	private String startTime;
	private String endTime;
	/**
	 * The trend range can be wider than the startTime/endTime range shown in the item details: it
	 * starts on the first day of the month or of the year that contains startTime.
	 */
	private String trendStartTime;
	private String trendEndTime;
	/**
	 * 0 means month dimension, and every other value is treated as year dimension; when the extra
	 * is missing the value is 0.
	 */
	private int type;

	/**
	 * Copied into the request only when it is non-empty.
	 */
	private String companyId;

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void findViews(View view) {

		chainControlLayout = (RelativeLayout) view.findViewById(R.id.chainControlLayout);
		circle_progress_bar = (CircleProgressBar) view.findViewById(R.id.circle_progress_bar);
		saleTargetView = (TextView) view.findViewById(R.id.saleTargetView);
		actualOutputView = (TextView) view.findViewById(R.id.actualOutputView);
		intoCarNumView = (TextView) view.findViewById(R.id.intoCarNumView);
		layout_normal = (LinearLayout) view.findViewById(R.id.layout_normal);

		totalOutputValueView = (TextView) view.findViewById(R.id.totalOutputValueView);
		discountAmountView = (TextView) view.findViewById(R.id.discountAmountView);
		carNumView = (TextView) view.findViewById(R.id.carNumView);
		perCarOutputValueView = (TextView) view.findViewById(R.id.perCarOutputValueView);
		serviceTitleView = (TextView) view.findViewById(R.id.serviceTitleView);
		serviceCountView = (TextView) view.findViewById(R.id.serviceCountView);
		serviceAmountView = (TextView) view.findViewById(R.id.serviceAmountView);
		
		lineChartView = (LineChartView) view.findViewById(R.id.lineChartView);
		serviceTitleLayout = (LinearLayout) view.findViewById(R.id.serviceTitleLayout);
		serviceTitleTotalView = (TextView) view.findViewById(R.id.serviceTitleTotalView);
		serviceLayout = (LinearLayout) view.findViewById(R.id.serviceLayout);
		goodsTitleLayout = (LinearLayout) view.findViewById(R.id.goodsTitleLayout);
		goodsTitleTotalView = (TextView) view.findViewById(R.id.goodsTitleTotalView);
		goodsLayout = (LinearLayout) view.findViewById(R.id.goodsLayout);
	}
	
	private void setListener() {

	}

	private void init() {
		startTime = activity.getIntent().getStringExtra("startTime");
		endTime = activity.getIntent().getStringExtra("endTime");
		type = activity.getIntent().getIntExtra("type", 0);
		// When the "isFromChainControl" extra is absent, the normal layout is used.
		isChainControl = activity.getIntent().getBooleanExtra("isFromChainControl", false);
		companyId = activity.getIntent().getStringExtra("companyId");

		if (!isChainControl) {
			chainControlLayout.setVisibility(View.GONE);
			layout_normal.setVisibility(View.VISIBLE);
		} else {
			chainControlLayout.setVisibility(View.VISIBLE);
			layout_normal.setVisibility(View.GONE);
		}
		resolveDateRange();
		updateTabTitles();
		loadStatistics();
	}

	/**
	 * For a month, a start of the form "Y-M-D" becomes "Y-M-1"; for a year it becomes "Y-1-1",
	 * with no zero padding. If startTime is empty or has no dash, trendStartTime is left unset.
	 */
	private void resolveDateRange() {
		// the trend starts on the first day of the chosen month (type 0) or of the chosen year
		if (type == 0) {
			if (!TextUtils.isEmpty(startTime) && startTime.contains("-")) {
				String[] parts = startTime.split("-");
				trendStartTime = parts[0] + "-" + parts[1] + "-" + "1";
			}
		} else {
			if (!TextUtils.isEmpty(startTime) && startTime.contains("-")) {
				String[] parts = startTime.split("-");
				trendStartTime = parts[0] + "-" + "1" + "-" + "1";
			}
		}
		// trendEndTime is computed from startTime and type, whichever branch ran above.
		trendEndTime = DateUtils.yearEndDate(startTime, type);
	}

	private void updateTabTitles() {
		if (type == 0) {
			// month dimension
			serviceTitleView.setText(getString(R.string.str_serviceOutputValueMonth));
			serviceCountView.setText(getString(R.string.str_serviceCountMonth));
			serviceAmountView.setText(getString(R.string.str_serviceAmountMonth));
		} else {
			serviceTitleView.setText(getString(R.string.str_serviceOutputValueYear));
			serviceCountView.setText(getString(R.string.str_serviceCountYear));
			serviceAmountView.setText(getString(R.string.str_serviceAmountYear));
		}
	}

	/**
	 * The request carries two ranges, one for the trend and one for the category items, and each
	 * is widened to whole days by adding 00:00:00 and 23:59:59.
	 */
	private void loadStatistics() {
		StatisticRequest request = new StatisticRequest();
		// trend uses trendStartTime/trendEndTime
		request.trendStartTime = trendStartTime + " 00:00:00";
		request.trendEndTime = trendEndTime + " 23:59:59";
		// detail items use startTime/endTime
		request.itemStartTime = startTime + " 00:00:00";
		request.itemEndTime = endTime + " 23:59:59";
		// companyId
		if(!TextUtils.isEmpty(companyId)){
			request.companyId=companyId;
		}
		if (type == 0) {
			// The server uses timeUnit 0 for month and 2 for year; no other value is sent.
			request.timeUnit = 0; // month dimension
		} else {
			request.timeUnit = 2; // year dimension
		}
		OutputValueMainBoardTask task = new OutputValueMainBoardTask(activity, new TaskListener<ResponseResult<OutputValueMainBoardResult>>() {
			@Override
			public void onProgressUpdate(String... values) {
			}
			@Override
			public void onPreExecute() {
				// The progress dialog shown here is dismissed first thing in onPostExecute, so it
				// is closed whether or not the request succeeds.
				showProgressDialog();
			}
			
			@Override
			public void onPostExecute(ResponseResult<OutputValueMainBoardResult> result) {
				dismissProgressDialog();
				boolean success = false;
				// The generic HTTP error text is replaced by the server msg whenever a result
				// arrives; a toast appears only when success stays false, and a successful result
				// with no payload changes nothing.
				String errorMessage = activity.getString(R.string.http_httperror);
				if (result != null) {
					errorMessage = result.msg;
					if (result.success) {
						success = true;
						if (result.resultObject != null) {
							showResult(result.resultObject);
						}
					} 
				}
				if(!success){
					Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	@SuppressLint("InflateParams")
	private void showResult(final OutputValueMainBoardResult result) {
		// In chain mode the sale-target panel is filled as well; the normal-layout fields below
		// are still set even though that layout is hidden.
		if(isChainControl){
			showSaleTarget(result);
		}
		totalOutputValueView.setText(MoneyUtils.stripTrailingZeros(result.outputValueTotal));
		discountAmountView.setText("整单折扣 "+MoneyUtils.stripTrailingZeros(result.discountAmount));
		carNumView.setText(result.carNum);
		perCarOutputValueView.setText(MoneyUtils.stripTrailingZeros(result.perCarOutputValue));
		//trend line chart
		List<OutputValueTrend> outputValueTrendList = result.outputValueTrend;
		// The chart is drawn only when there are trend points, so an empty or null list leaves the
		// chart as it was.
		if (outputValueTrendList != null && outputValueTrendList.size() > 0) {
			drawTrendChart(result.outputValueTrend);
		}

		//service data
		if (result.serviceItemOutputValue != null) {
			serviceTitleTotalView.setText("¥"+
					MoneyUtils.stripTrailingZeros(result.serviceItemOutputValue.total));
			List<FirstCategoryDetail> firstCategoryDetails = result.serviceItemOutputValue.firstCategoryDetails;
			if (firstCategoryDetails != null && firstCategoryDetails.size() > 0) {
				// Old rows are cleared only when there are new rows to add, so an empty or null
				// detail list keeps the previous rows.
				serviceLayout.removeAllViews();
				for (int i = 0; i < result.serviceItemOutputValue.firstCategoryDetails.size(); i++) {
					final FirstCategoryDetail firstCategoryDetail = result.serviceItemOutputValue.firstCategoryDetails.get(i);
					View itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_third_type, null);
					TextView typeNameView = (TextView) itemView.findViewById(R.id.typeNameView);
					TextView totalView = (TextView) itemView.findViewById(R.id.totalView);
					TextView cost = (TextView) itemView.findViewById(R.id.cost);
					TextView countView = (TextView) itemView.findViewById(R.id.countView);
					ImageView rightEdgeImageView = (ImageView) itemView.findViewById(R.id.rightEdgeImageView);
					View divider = itemView.findViewById(com.netease.nim.uikit.R.id.divider);
					// Only the last service row hides its divider; goods rows never touch a
					// divider.
					if (i == result.serviceItemOutputValue.firstCategoryDetails.size() - 1) {
						divider.setVisibility(View.GONE);
					} else {
						divider.setVisibility(View.VISIBLE);
					}
					// Rows are clickable, with the arrow shown, only outside chain mode; a click
					// opens the next-level category list for this row, using flag "1" for services
					// and "0" for goods.
					if(!isChainControl){
						rightEdgeImageView.setVisibility(View.VISIBLE);
						itemView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								ActivityNavigator.openOutputValueNextLevelCategoryDetailList(activity, firstCategoryDetail, startTime, endTime, "1");
							}
						});
					}
					else {
						rightEdgeImageView.setVisibility(View.GONE);
					}
					typeNameView.setText(firstCategoryDetail.categoryName);
					totalView.setText("¥"+MoneyUtils.stripTrailingZeros(firstCategoryDetail.total));
					if(!TextUtils.isEmpty(firstCategoryDetail.num)){
						// num is parsed as a float, formatted to two decimals, stripped of
						// trailing zeros and given a count suffix; an empty num leaves countView
						// as inflated.
						String formatNum = MoneyUtils.stripTrailingZeros(MoneyUtils.formatTwoDecimalsFloat(Float.valueOf(firstCategoryDetail.num)));
						countView.setText(formatNum+"次");
					}
					serviceLayout.addView(itemView);
				}
			}
		}
		
		//goods data
		if (result.goodsOutputValue != null) {
			goodsTitleTotalView.setText("¥"+
					MoneyUtils.stripTrailingZeros(result.goodsOutputValue.total));
			List<FirstCategoryDetail> firstCategoryDetails = result.goodsOutputValue.firstCategoryDetails;
			if (firstCategoryDetails != null && firstCategoryDetails.size() > 0) {
				goodsLayout.removeAllViews();
				for (int i = 0; i < result.goodsOutputValue.firstCategoryDetails.size(); i++) {
					final FirstCategoryDetail firstCategoryDetail = result.goodsOutputValue.firstCategoryDetails.get(i);
					View itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_third_type, null);
					TextView typeNameView = (TextView) itemView.findViewById(R.id.typeNameView);
					TextView totalView = (TextView) itemView.findViewById(R.id.totalView);
					TextView cost = (TextView) itemView.findViewById(R.id.cost);
					TextView countView = (TextView) itemView.findViewById(R.id.countView);
					ImageView rightEdgeImageView = (ImageView) itemView.findViewById(R.id.rightEdgeImageView);
					if(!isChainControl){
						rightEdgeImageView.setVisibility(View.VISIBLE);
						itemView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								ActivityNavigator.openOutputValueNextLevelCategoryDetailList(activity, firstCategoryDetail, startTime, endTime, "0");
							}
						});
					}else {
						rightEdgeImageView.setVisibility(View.GONE);
					}
					// Only goods rows show the cost view, which holds the row's cost and gross
					// profit separated by "/".
					cost.setVisibility(View.VISIBLE);
					cost.setText(MoneyUtils.stripTrailingZeros(firstCategoryDetail.cost)+"/"+
							MoneyUtils.stripTrailingZeros(firstCategoryDetail.grossProfitTotal));
					typeNameView.setText(firstCategoryDetail.categoryName);
					totalView.setText("¥"+MoneyUtils.stripTrailingZeros(firstCategoryDetail.total));
					if(!TextUtils.isEmpty(firstCategoryDetail.num)){
						String formatNum = MoneyUtils.stripTrailingZeros(MoneyUtils.formatTwoDecimalsFloat(Float.valueOf(firstCategoryDetail.num)));
						countView.setText(formatNum+"次");
					}
					goodsLayout.addView(itemView);
				}
			}
		}
	}

	private void showSaleTarget(OutputValueMainBoardResult mainBoardResult) {
		// The maximum is 100, so the progress is a whole percentage of the target.
		circle_progress_bar.setMax(100);
		if(!TextUtils.isEmpty(mainBoardResult.saleTarget)){
			saleTargetView.setText("¥"+MoneyUtils.stripTrailingZeros(mainBoardResult.saleTarget));
		}
		else {
			// When no target is set, a fixed placeholder text is shown in place of an amount.
			saleTargetView.setText("未设置");
		}
		intoCarNumView.setText(mainBoardResult.intoCarNum);
		actualOutputView.setText("¥"+MoneyUtils.stripTrailingZeros(mainBoardResult.outputValueTotal));
		//progress
		if(!TextUtils.isEmpty(mainBoardResult.outputValueTotal)&&
				!TextUtils.isEmpty(mainBoardResult.saleTarget)){
			int progress = 0;
			float saleTarget = Float.valueOf(mainBoardResult.saleTarget);
			// A zero target skips the division and leaves progress at 0. For example, output
			// "1500" against target "2000" gives 1500/2000*100 = 75.0, which is formatted by
			// MoneyUtils.formatWhole and parsed as the int progress.
			if(saleTarget!=0){
				String formatProgress = MoneyUtils.formatWhole(Double.valueOf(Float.valueOf(mainBoardResult.outputValueTotal)/saleTarget*100));
				if(!TextUtils.isEmpty(formatProgress)){
					progress = Integer.valueOf(formatProgress);
				}
			}
			circle_progress_bar.setProgress(progress);
		}else{
			circle_progress_bar.setProgress(0);
		}
	}

	/**
	 * draw trend chart from data
	 * @param data trend points
	 */
	private void drawTrendChart(List<OutputValueTrend> data) {
		// Each trend point fills three arrays: linearData holds the raw total, while trendData and
		// lastYearTrendData hold this period's and the previous year's totals in thousands, so a
		// total of "2500" is plotted as 2.5.
		int length = 0;
		if(data.size()>0){
			double[] linearData = new double[data.size()];
			length = data.size();
			float[] trendData = new float[length];
			float[] lastYearTrendData = new float[data.size()];
			for (int i = 0; i < data.size(); i++) {
				linearData[i] = Double.valueOf(MoneyUtils.stripTrailingZeros(data.get(i).total));
				// A total containing "-" is plotted as 0 in the scaled series; linearData has no
				// such check and keeps the parsed value.
				if(!TextUtils.isEmpty(data.get(i).total)&&data.get(i).total.contains("-")){
					trendData[i] = 0;
				}
				else{
					trendData[i] = Float.valueOf(MoneyUtils.stripTrailingZeros(data.get(i).total))/1000;
				}

				if(!TextUtils.isEmpty(data.get(i).lastTotal)&&data.get(i).lastTotal.contains("-")){
					lastYearTrendData[i] = 0;
				}
				else {
					lastYearTrendData[i] = Float.valueOf(MoneyUtils.stripTrailingZeros(data.get(i).lastTotal))/1000;
				}
			}
			// build axis labels using helper
			String[] xLabels;
			xLabels = DateUtils.buildDateAxisLabels(trendStartTime, type);
			// y labels are derived from the larger maximum of both series
			String maxVal = MoneyUtils.multiply(String.valueOf(MoneyUtils.maxOfBoth(trendData,lastYearTrendData)), "1.5");
			String[] yLabels = lineChartView.buildLabels(maxVal,"0",10);
			String[] numbers = DateUtils.buildNumberLabels(trendStartTime, type);
			// This is the position of startTime's date segment among the number labels built from
			// trendStartTime, and it is passed to setData as the start index.
			int hideWhichStartPosition = DateUtils.indexOfDateSegment(startTime,type,numbers);

			if(type==0){ //以月份为维度时
				// In month mode a non-zero index is moved back by one when the result still falls
				// within the data, so an index of 5 with 31 points becomes 4; an index of 0 or one
				// past the data is passed unchanged.
				if(hideWhichStartPosition!=0&&hideWhichStartPosition-1<length){
					lineChartView.setData(xLabels, yLabels, trendData, lastYearTrendData,linearData,hideWhichStartPosition-1);
				}else{
					lineChartView.setData(xLabels, yLabels, trendData, lastYearTrendData,linearData,hideWhichStartPosition);
				}
			}else{
				// In year mode the index is passed to setData without any shift.
				lineChartView.setData(xLabels, yLabels, trendData, lastYearTrendData,linearData,hideWhichStartPosition);
			}
		}
		
	}
	@Override
	protected int getContentView() {
		return R.layout.layout_output_fragment;
	}

	@Override
	public void onClick(View v) {
	}
}
