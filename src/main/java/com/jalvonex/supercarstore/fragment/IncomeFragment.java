/*
 * Shows the income breakdown for a date range taken from the launching intent, plus a line chart
 * of income per period against the previous total. initView caches the activity and binds the
 * views, then init reads startTime, endTime and type from the intent, derives the trend date
 * range, sets the labels and starts two independent async requests. The main-board result fills
 * the total and builds one clickable row per income category. The trend result scales totals to
 * thousands and feeds the chart with a selected index. Both requests read fields set earlier in
 * init, so parseDates must run before requestTrendAnalysis.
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
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.IncomeAndExpenseMainBoardRequest;
import com.jalvonex.supercarstore.model.IncomeAndExpenseMainBoardResult;
import com.jalvonex.supercarstore.model.IncomeOrExpenseDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TrendAnalysisDetail;
import com.jalvonex.supercarstore.model.TrendAnalysisRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.chartview.LineChartView;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.IncomeAndExpenseMainBoardTask;
import app.task2.TrendAnalysisTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

public class IncomeFragment extends BaseProgressFragment
    implements View.OnClickListener {
  public static final String TAG = IncomeFragment.class.getSimpleName();
  private Activity activity;
  private String startTime;
  private String endTime;
  /**
   * Type 0 selects month mode: month-start trend range, month labels and timeUnit "0". Any other
   * value selects year mode: year-start range, year labels and timeUnit "2".
   */
  private int type;

  /**
   * 趋势起始日：type 为 0 时为月初，否则为年初
   */
  private String trendStartDate;
  /**
   * Computed by DateUtils.yearEndDate from startTime and type, and sent as the inclusive end day
   * of the trend request.
   */
  private String trendEndDate;

  private TextView totalText;
  // 图表
  private LineChartView trendChart;
  private TextView incomeLabel;
  private TextView expenseLabel;
  private TextView transferLabel;

  /**
   * 收入分析-列表
   */
  private LinearLayout incomeEmptyLayout;
  /**
   * Rebuilt with one inflated row per income detail. incomeEmptyLayout (inner_layout) is made
   * visible only when there is at least one detail, and is hidden otherwise.
   */
  private LinearLayout incomeDetailLayout;

  @Override
  protected int getContentView() {
    return R.layout.fragment_income;
  }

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
    totalText = (TextView) view.findViewById(R.id.total_text);
    trendChart = (LineChartView) view.findViewById(R.id.trend_chart);

    incomeLabel = (TextView) view.findViewById(R.id.income_label);
    expenseLabel = (TextView) view.findViewById(R.id.expense_label);
    transferLabel = (TextView) view.findViewById(R.id.transfer_label);

    incomeEmptyLayout = (LinearLayout) view.findViewById(R.id.inner_layout);
    incomeDetailLayout = (LinearLayout) view.findViewById(R.id.income_layout);
  }

  private void init() {
    startTime = activity.getIntent().getStringExtra("startTime");
    endTime = activity.getIntent().getStringExtra("endTime");
    // A missing extra defaults to 0, so the screen falls back to month mode.
    type = activity.getIntent().getIntExtra("type", 0);

    // Order matters: parseDates fills trendStartDate and trendEndDate, which requestTrendAnalysis
    // and showTrend read.
    parseDates();
    setLabels();
    requestIncomeMainBoard();
    requestTrendAnalysis();
  }

  /**
   * 计算趋势图的起止日期
   */
  private void parseDates() {
    // The first two dash-separated parts of startTime are kept. A "Y-M-D" value becomes "Y-M-1" in
    // month mode and "Y-1-1" in year mode. Without a dash, trendStartDate is left unset.
    if (type == 0) {
      if (!TextUtils.isEmpty(startTime) && startTime.contains("-")) {
        String times[] = startTime.split("-");
        trendStartDate = times[0] + "-" + times[1] + "-" + "1";
      }
    } else {
      if (!TextUtils.isEmpty(startTime) && startTime.contains("-")) {
        String times[] = startTime.split("-");
        trendStartDate = times[0] + "-1-1";
      }
    }
    trendEndDate = DateUtils.yearEndDate(startTime, type);
  }

  /**
   * 按统计类型设置标签文字
   */
  private void setLabels() {
    if (type == 0) {
      incomeLabel.setText(getString(R.string.income_abandon));
      expenseLabel.setText(getString(R.string.expenses));
      transferLabel.setText(getString(R.string.transfer));
    } else {
      incomeLabel.setText(getString(R.string.income_year));
      expenseLabel.setText(getString(R.string.expenses_year));
      transferLabel.setText(getString(R.string.transfer_year));
    }
  }

  // 请求收入分析主面板数据
  private void requestIncomeMainBoard() {
    // 请求服务器端数据
    IncomeAndExpenseMainBoardRequest task_request = new IncomeAndExpenseMainBoardRequest();
    // The dates are day strings; appending the first and last second of the day makes the range
    // cover both end days in full.
    task_request.startTime = startTime + " 00:00:00";
    task_request.endTime = endTime + " 23:59:59";
    task_request.revenueType = "INCOME";
    task_request.needPayTypeDetail = true;
    IncomeAndExpenseMainBoardTask task = new IncomeAndExpenseMainBoardTask(activity,
        new TaskListener<ResponseResult<IncomeAndExpenseMainBoardResult>>() {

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
            // A toast appears when the result is null (generic message) or unsuccessful (server
            // message). A success with a null resultObject changes nothing and shows no toast.
            int success = 0;
            String error_msg = activity.getString(R.string.data_get_error);
            if (result != null) {
              error_msg = result.msg;
              if (result.success) {
                success = 1;
                if (result.resultObject != null)
                  showIncomeDetails(result.resultObject);
              }
            }

            if (success == 0)
              Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
          }
        });
    task.setRequest(task_request);
    task.execute();
  }

  /**
   * 请求收入趋势数据
   */
  private void requestTrendAnalysis() {

    TrendAnalysisRequest task_request = new TrendAnalysisRequest();
    task_request.startTime = trendStartDate + " 00:00:00";
    task_request.endTime = trendEndDate + " 23:59:59";
    if (type == 0) {
      task_request.timeUnit = "0";
    } else {
      task_request.timeUnit = "2";
    }
    task_request.revenueType = "INCOME";
    task_request.needDetail = false;
    TrendAnalysisTask task = new TrendAnalysisTask(activity,
        new TaskListener<ResponseResult<List<TrendAnalysisDetail>>>() {

          @Override
          public void onPreExecute() {
          }

          @Override
          public void onProgressUpdate(String... values) {
          }

          @Override
          public void onPostExecute(ResponseResult<List<TrendAnalysisDetail>> result) {
            int success = 0;
            String error_msg = activity.getString(R.string.data_get_error);
            if (result != null) {
              error_msg = result.msg;
              if (result.success) {
                success = 1;
                // An empty trend list on success leaves the chart untouched and shows no toast.
                if (result.resultObject != null && result.resultObject.size() > 0) {
                  showTrend(result.resultObject);
                }
              }
            }

            if (success == 0)
              Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
          }
        });
    task.setRequest(task_request);
    task.execute();
  }

  private void showIncomeDetails(final IncomeAndExpenseMainBoardResult result) {
    totalText.setText(DecimalUtils.stripTrailingZeros(result.incomeTotal));

    List<IncomeOrExpenseDetail> details = result.incomeDetail;
    if (details != null && details.size() > 0) {
      incomeEmptyLayout.setVisibility(View.VISIBLE);

      // Clearing first keeps a repeated result from stacking duplicate rows.
      incomeDetailLayout.removeAllViews();

      for (int i = 0; i < result.incomeDetail.size(); i++) {
        final IncomeOrExpenseDetail detail = result.incomeDetail.get(i);

        View view = LayoutInflater.from(activity).inflate(R.layout.item_layout_income_statistics, null);

        TextView name = (TextView) view.findViewById(R.id.name);

        TextView total = (TextView) view.findViewById(R.id.total);

        TextView percentText = (TextView) view.findViewById(R.id.percent_text);

        // 设置点击监听
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            State task= detail.statisticTypeOption;

            if (task != null) {
              if (!TextUtils.isEmpty(task.getValue())) {
                // Option values above 15 show an upgrade toast and do not navigate.
                int flag = Integer.valueOf(task.getValue()).intValue();
                if (flag > 15) {
                  ToastUtils.showSampleToast(activity, "请升级App到最新版本，查看相应数据");
                  return;
                }
              }

              // Each known category value opens its own list screen with the same date range.
              // Values not matched here, such as 4 or 15, do nothing on click.
              if ("0".equals(task.getValue())) {
                ActivityNavigator.openBusinessIncome(activity, startTime, endTime, task.getValue(),
                    null);
              } else if ("3".equals(task.getValue())) {
                ActivityNavigator.openListRepaidBills(activity, startTime, endTime, null);
              } else if ("1".equals(task.getValue())) {
                ActivityNavigator.openListMemberIncome(activity, startTime, endTime, task.getValue(),
                    null);
              } else if ("2".equals(task.getValue())) {
                ActivityNavigator.openOtherIncomeOrExpenses(activity, startTime, endTime,
                    detail.revenueSubtypeId, "2", null);
              } else if ("9".equals(task.getValue())) {
                ActivityNavigator.openListPartnerAccountRecord(activity, startTime, endTime, "1",
                    "3", task.getValue(), null);
              } else if ("13".equals(task.getValue())) {
                ActivityNavigator.openDepositList(activity, "0", startTime, endTime, null);
              } else if ("14".equals(task.getValue())) {
                ActivityNavigator.openListReceiptAndPaymentRecord(activity, startTime, endTime,
                    "1", null);
              }
            }
          }
        });

        // Category "2" shows its revenue subtype name instead of the generic category description.
        // With no option, the inflated default text is kept.
        if (detail.statisticTypeOption != null) {
          if ("2".equals(detail.statisticTypeOption.getValue())) {
            name.setText(detail.revenueSubtypeName);
          } else {
            name.setText(detail.statisticTypeOption.getDesc());
          }
        }

        total.setText(DecimalUtils.stripTrailingZeros(detail.total));

        if (!TextUtils.isEmpty(detail.percent)) {
          // percent is a fraction; for example, 0.1234 times 100 gives 12.34, which is then
          // formatted, stripped of trailing zeros and suffixed with "%".
          float f = Float.valueOf(detail.percent).floatValue();
          String percent = DecimalUtils.formatTwoDecimalsFloat(f * 100f);
          percentText.setText(DecimalUtils.stripTrailingZeros(percent) + "%");
        }

        incomeDetailLayout.addView(view);
      }

    } else {
      incomeEmptyLayout.setVisibility(View.GONE);
    }
  }

  private void showTrend(List<TrendAnalysisDetail> tads) {
    if (tads != null && tads.size() > 0) {
      // orgTotals keeps the unscaled values passed alongside the scaled series, while totals and
      // lastTotals hold values divided by 1000; a total of 1500 plots as 1.5.
      double[] orgTotals = new double[tads.size()];

      // 本期与上期合计（以千为单位）
      float[] totals = new float[tads.size()];
      float[] lastTotals = new float[tads.size()];

      for (int i = 0; i < tads.size(); i++) {
        orgTotals[i] = Double.valueOf(DecimalUtils.stripTrailingZeros(tads.get(i).total));

        // A total containing '-' (a negative amount) is plotted as 0, but its raw value still goes
        // into orgTotals. The same rule applies to lastTotal below.
        if (!TextUtils.isEmpty(tads.get(i).total) && tads.get(i).total.contains("-")) {
          totals[i] = 0;
        } else {
          totals[i] = Float.valueOf(DecimalUtils.stripTrailingZeros(tads.get(i).total)) / 1000f;
        }
        if (!TextUtils.isEmpty(tads.get(i).lastTotal) && tads.get(i).lastTotal.contains("-")) {
          lastTotals[i] = 0;
        } else {
          lastTotals[i] =
              Float.valueOf(DecimalUtils.stripTrailingZeros(tads.get(i).lastTotal)) / 1000f;
        }
      }

      String[] xLabels = DateUtils.buildDateAxisLabels(trendStartDate, type);

      // 取totals和lastTotals的最大值
      String max = String.valueOf(DecimalUtils.maxOfBoth(totals, lastTotals));
      // The axis top is 1.5 times the largest scaled value of either series; a peak of 4.0 gives
      // "6.0". It is passed to buildLabels with "0" as the lower bound.
      String f = DecimalUtils.multiply2(max, "1.5");

      String[] yLabels = trendChart.buildLabels(f, "0", 10);

      // 构建序号标签
      String[] nowLabels = DateUtils.buildNumberLabels(trendStartDate, type);
      // 找到 “startTime” 在 nowLabels 中所处的位置
      int selectedIndex = DateUtils.indexOfDateSegment(startTime, type, nowLabels);

      // In month mode with a non-zero index, the chart selects the previous segment, but only if
      // that index exists in tads. For example, with selectedIndex 5 and 3 points, previousIndex 4
      // fails the check and index 5 is used. Year mode and index 0 always use selectedIndex.
      if (type == 0 && selectedIndex != 0) {
        // 自然月
        int previousIndex = selectedIndex - 1;

        // 防止数组下标越界
        if (previousIndex < tads.size()) {
          trendChart.setData(xLabels, yLabels, totals, lastTotals, orgTotals, previousIndex);
          return;
        }
      }
      trendChart.setData(xLabels, yLabels, totals, lastTotals, orgTotals, selectedIndex);
    }
  }

  /**
   * Empty; each income row installs its own click listener in showIncomeDetails.
   */
  @Override
  public void onClick(View v) {
  }
}
