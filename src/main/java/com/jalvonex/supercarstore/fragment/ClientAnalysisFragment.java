/*
 * Requests client analysis for the period from twelve months ago to yesterday and shows it as a
 * revenue summary, a donut chart of each client level's share of sales, a grid of level icons and
 * a row of page dots. initView finds the views and starts the request; on success showAnalysis
 * stores the level list, which the chart data, the dots and the slice/level index mapping all
 * read. currentIndex is the shared position in that list: nextLevel and previousLevel step it and
 * rebuild the whole chart, while a tapped slice sets it and only refreshes the center text and
 * detail fields. Levels without an option get no pie slice, so slice positions and level indices
 * are converted both ways.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ClientAnalysis;
import com.jalvonex.supercarstore.model.ClientAnalysisRequest;
import com.jalvonex.supercarstore.model.ClientLevelInfo;
import com.jalvonex.supercarstore.model.ClientShowItem;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.CircleProgressBar;
import com.jalvonex.supercarstore.view.MyGridView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.reminder.ColorPalette;
import app.task2.ClientAnalysisTask;
import app.util3.ScreenSizeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 客户分析
 */
public class ClientAnalysisFragment extends BaseProgressFragment implements
        View.OnClickListener,
        OnChartValueSelectedListener {

    // View
    private Activity activity;
    private MyGridView levelGrid;
    /**
     * Replaced by a new adapter over showItems on each successful load.
     */
    private ViewHolderAdapter<ClientShowItem> clientAdapter;
    private TextView registeredAmountText;
    private TextView totalRevenueText;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    /**
     * Holds one dot per level; the dot at currentIndex gets the large drawable.
     */
    private LinearLayout indicatorLayout;
    private TextView dateRangeText;
    private PieChart pieChart;
    private CircleProgressBar percentProgressBar;
    private TextView averagePriceText;
    private TextView clientNumText;
    private TextView percentText;
    private TextView detailText;
    private LinearLayout levelInfoLayout;
    private LinearLayout rootLayout;

    // Model
    private String selectedLevelValue;
    /**
     * Set from the first level after loading and from each tapped slice; stays null until a level
     * with an option has been recorded, and is what the detail button passes on.
     */
    private State selectedLevelOption;
    /**
     * Request bounds in yyyy/MM/dd form, filled by initDateRange before the request is built.
     */
    private String requestStart;
    private String requestEnd;
    /**
     * Dotted forms of the same two days, used only for the range label.
     */
    private String startDateLabel;
    private String endDateLabel;
    /**
     * Index into levelInfos of the level on display; nextLevel and highlightSlice reduce it modulo
     * the list size before use.
     */
    private int currentIndex = 0;
    /**
     * Starts empty so the chart and index helpers can run before data arrives; replaced by the
     * list from the result, whose entries are null-checked wherever they are read.
     */
    private List<ClientLevelInfo> levelInfos = new ArrayList<ClientLevelInfo>();
    private List<ClientShowItem> showItems = new ArrayList<ClientShowItem>();

    // Font
    private Typeface regularTypeface;
    private Typeface lightTypeface;
    private static final String TAG = ClientAnalysisFragment.class.getSimpleName();

    /**
     * Must run before any other method here, since every view field starts null.
     */
    private void findViews(View view) {
        levelGrid = (MyGridView) view.findViewById(R.id.grid_level);
        registeredAmountText = (TextView) view.findViewById(R.id.tv_registeredAmount);
        totalRevenueText = (TextView) view.findViewById(R.id.tv_totalRevenue);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_indicator);
        dateRangeText = (TextView) view.findViewById(R.id.tv_dateRange);
        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        percentProgressBar = (CircleProgressBar) view.findViewById(R.id.professonal_vehicle_maintenance_circle_percent);
        averagePriceText = (TextView) view.findViewById(R.id.tv_averagePrice);
        clientNumText = (TextView) view.findViewById(R.id.tv_clientNum);
        detailText = (TextView) view.findViewById(R.id.tv_detail);
        percentText = (TextView) view.findViewById(R.id.tv_percent);
        levelInfoLayout = (LinearLayout) view.findViewById(R.id.layout_levelInfo);
        rootLayout = (LinearLayout) view.findViewById(com.netease.nim.uikit.R.id.ll_root);
    }

    private void showAnalysis(ClientAnalysis result) {
        // One decimal with half-even rounding, e.g. 1234.56 shows as 1234.6; values are parsed
        // from their string form first.
        DecimalFormat df = new DecimalFormat("#0.0");

        String amount = "¥" + df.format(new Double(result.registeredAmount + ""));
        String total = df.format(new Double(result.totalSaleAmount + ""));
        String unregistered = df.format(new Double(result.unregisteredAmount + ""));
        registeredAmountText.setText(amount);
        totalRevenueText.setText("本期总营业收入¥" + total + "，¥" + unregistered + " 为流离车辆创造");
        // 等级信息
        if (result.clientLevelInfos != null && result.clientLevelInfos.size() > 0) {
            // Must be assigned before showLevelChart, because updateChartData builds the slices
            // from this field rather than from the argument.
            levelInfos = result.clientLevelInfos;

            showLevelChart(result.clientLevelInfos.get(0));
            // Runs after the chart data is set, since updateChartData clears every highlight;
            // level 0 maps to the slice of the first level that has an option.
            highlightSlice(0);
            if (levelInfos.get(0).clientLevelOption != null) {
                selectedLevelValue = levelInfos.get(0).clientLevelOption.getValue();
                selectedLevelOption = levelInfos.get(0).clientLevelOption;
            }
            buildLevelItems(result.clientLevelInfos);
            // A single level gets no dots at all.
            if (result.clientLevelInfos.size() > 1) {
                createIndicators(result.clientLevelInfos.size());
            }
        }
    }

    /**
     * Fully reconfigures the chart for one level and rebuilds its data from every level, replaying
     * the 1.4 s animation each time; it serves the initial load and next/previous, while a slice
     * tap uses the lighter updateLevelDetail. The typefaces are loaded first because
     * updateChartData, called further down, reads lightTypeface.
     */
    private void showLevelChart(ClientLevelInfo clientLevelInfo) {
        if (clientLevelInfo == null)
            return;

        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        lightTypeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Light.ttf");

        // The ring gets a truncated whole percentage: a share of 0.256 gives 25 here while the
        // text below shows 25.6%.
        setPercent((int) (clientLevelInfo.clientPercentage * 100));

        DecimalFormat df = new DecimalFormat("#0.0");
        String salePercentage = df.format(new Double(clientLevelInfo.amountPercentage * 100 + ""));
        String levelDesc = clientLevelInfo.clientLevelOption == null ? "" : clientLevelInfo.clientLevelOption.desc + " ";
        String oneAmount = "¥" + df.format(new Double(clientLevelInfo.amount + ""));

        // 等级均价
        averagePriceText.setText("¥" + clientLevelInfo.averagePrice);
        // 等级人数
        clientNumText.setText(clientLevelInfo.clientNum);
        // 等级人数占比
        String clientNumPercent = df.format(new Double(clientLevelInfo.clientPercentage * 100 + ""));
        percentText.setText(clientNumPercent + "%");

        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setCenterTextTypeface(lightTypeface);
        pieChart.setCenterText(buildCenterSpan());

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setHoleRadius(70f);
        pieChart.setTransparentCircleRadius(58f);
        // levelDesc already ends in a space, so desc "A", amount 1200 and a sales share of 0.125
        // give "A  ¥1200.0", a blank line, then "12.5%".
        String center = levelDesc + " " + oneAmount + "\n\n" + salePercentage + "%";
        pieChart.setCenterText(center);
        pieChart.setDrawCenterText(true);
        pieChart.setNoDataText("暂无数据");

        // An angle of -90 degrees starts the first slice at the top of the ring.
        pieChart.setRotationAngle(-90);
        // no slice labels, no rotation by touch
        pieChart.setDrawSliceText(false);
        pieChart.setRotationEnabled(false);
        // A tap highlights a slice and reaches onValueSelected through the listener set below.
        pieChart.setHighlightPerTapEnabled(true);

        // listen for slice selection
        pieChart.setOnChartValueSelectedListener(this);

        // 设置数据
        updateChartData();

        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setEnabled(false);

        // entry label styling
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTypeface(regularTypeface);
        pieChart.setEntryLabelTextSize(12f);
        pieChart.setUsePercentValues(false);
        pieChart.invalidate();
    }

    private SpannableString buildCenterSpan() {
        SpannableString s = new SpannableString("MPAndroidChart\ndeveloped by Philipp Jahoda");
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 14, s.length() - 15, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, s.length() - 15, 0);
        s.setSpan(new RelativeSizeSpan(.8f), 14, s.length() - 15, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 14, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 14, s.length(), 0);
        return s;
    }

    /**
     * Start is today minus twelve months and end is yesterday; each is formatted twice, with
     * slashes for the request and dots for the label. Must run before init builds the request.
     */
    private void initDateRange() {
        String pattern = "yyyy/MM/dd";
        String showPattern = "yyyy.MM.dd";
        SimpleDateFormat sdf = null;
        Calendar cal = null;
        // 开始时间
        cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -12);// 向前一年
        sdf = new SimpleDateFormat(pattern);
        requestStart = sdf.format(cal.getTime());
        sdf = new SimpleDateFormat(showPattern);
        startDateLabel = sdf.format(cal.getTime());
        // 结束时间
        cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);// 向前一天
        sdf = new SimpleDateFormat(pattern);
        requestEnd = sdf.format(cal.getTime());
        sdf = new SimpleDateFormat(showPattern);
        endDateLabel = sdf.format(cal.getTime());

        dateRangeText.setText("（" + startDateLabel + "-" + endDateLabel + "）");
    }

    private void createIndicators(int count) {
        // Clearing first keeps exactly one dot per level when data is reloaded.
        indicatorLayout.removeAllViews();
        // All dots share one 7dp square layout with 4dp side margins; their drawables are applied
        // by updateIndicatorSelection.
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(ScreenSizeUtils.dpToPx(7f), ScreenSizeUtils.dpToPx(7f));
        dotParams.leftMargin = ScreenSizeUtils.dpToPx(4f);
        dotParams.rightMargin = ScreenSizeUtils.dpToPx(4f);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(activity);

            imageView.setLayoutParams(dotParams);
            indicatorLayout.addView(imageView, dotParams);
        }
        updateIndicatorSelection();
    }

    /**
     * One grid item is added per level, even for a null level or one without an option, so grid
     * positions match levelInfos indices. Level values 0, 1, 2, -1 and -2 pick an icon; any other
     * value leaves the icon field at its default.
     */
    private void buildLevelItems(List<ClientLevelInfo> clientLevelInfos) {
        showItems.clear();
        for (int i = 0; i < clientLevelInfos.size(); i++) {
            ClientLevelInfo tempLevelInfo = clientLevelInfos.get(i);
            ClientShowItem showItem = new ClientShowItem();
            if (tempLevelInfo != null && tempLevelInfo.clientLevelOption != null) {
                String clientLevelId = tempLevelInfo.clientLevelOption.value;
                showItem.clientLevelId = clientLevelId;
                if ("0".equals(clientLevelId)) {
                    showItem.clientLevelImg = R.drawable.ico_client_unsale;
                } else if ("1".equals(clientLevelId)) {
                    showItem.clientLevelImg = R.drawable.ico_client_sale;
                } else if ("2".equals(clientLevelId)) {
                    showItem.clientLevelImg = R.drawable.ico_client_potential;
                } else if ("-1".equals(clientLevelId)) {
                    showItem.clientLevelImg = R.drawable.ico_client_noposs;
                } else if ("-2".equals(clientLevelId)) {
                    showItem.clientLevelImg = R.drawable.ico_client_others;
                }
                showItem.clientLevelName = tempLevelInfo.clientLevelOption.desc;
            }
            showItems.add(showItem);
        }

        clientAdapter = new ViewHolderAdapter<ClientShowItem>(activity, showItems, R.layout.item_client_analysis) {
            @Override
            public void convert(ViewHolder viewHolder, ClientShowItem item, int position) {
                ImageView clientImageView = (ImageView) viewHolder.findView(R.id.iv_clientType);
                TextView tvClientName = (TextView) viewHolder.findView(R.id.tv_client_name);
                clientImageView.setImageResource(item.clientLevelImg);
                tvClientName.setText(item.clientLevelName);
            }
        };
        levelGrid.setAdapter(clientAdapter);
    }

    /**
     * Only levels with an option become slices, each valued at its sales share in percent (0.125
     * gives 12.5), so slice positions can differ from level indices; levelIndexOfSlice and
     * highlightSlice convert between the two.
     */
    private void updateChartData() {
        List<PieEntry> values = new ArrayList<PieEntry>();
        for (ClientLevelInfo tempLevelInfo : levelInfos) {
            if (tempLevelInfo != null && tempLevelInfo.clientLevelOption != null) {
                String desc = tempLevelInfo.clientLevelOption.desc;
                values.add(new PieEntry(tempLevelInfo.amountPercentage * 100, desc));
            }
        }
        PieDataSet dataSet = new PieDataSet(values, "Election Results");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);
        // slice colors by level
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colors are added per level in the same order and with the same skip rule as the entries,
        // so each slice gets the color of its level value, or holo blue for an unknown value.
        for (int i = 0; i < levelInfos.size(); i++) {
            ClientLevelInfo tempLevelInfo = levelInfos.get(i);
            if (tempLevelInfo != null && tempLevelInfo.clientLevelOption != null) {
                String value = tempLevelInfo.clientLevelOption.value;
                if ("0".equals(value)) {
                    colors.add(ColorPalette.colors[0]);
                } else if ("1".equals(value)) {
                    colors.add(ColorPalette.colors[1]);
                } else if ("2".equals(value)) {
                    colors.add(ColorPalette.colors[2]);
                } else if ("-1".equals(value)) {
                    colors.add(ColorPalette.colors[3]);
                } else if ("-2".equals(value)) {
                    colors.add(ColorPalette.colors[4]);
                } else {
                    colors.add(ColorTemplate.getHoloBlue());
                }
            }
        }
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(lightTypeface);
        data.setDrawValues(false);
        pieChart.setData(data);
        // undo all highlights
        pieChart.highlightValues(null);
    }

    private void setListener() {
        detailText.setOnClickListener(this);
    }

    /**
     * An index outside 0 to size-1 hides the whole row; otherwise every dot is reset to the small
     * drawable and then the current one is made large.
     */
    private void updateIndicatorSelection() {
        if (!(currentIndex >= 0 && currentIndex <= levelInfos.size() - 1)) {
            indicatorLayout.setVisibility(View.INVISIBLE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            // 未选取的情况
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                ImageView tmpImageView = (ImageView) (indicatorLayout.getChildAt(i));
                tmpImageView.setBackgroundResource(R.drawable.positioncircle);
            }
            // 选取的情况
            if (indicatorLayout.getChildCount() > 0) {
                ImageView tmpImageView = (ImageView) (indicatorLayout.getChildAt(currentIndex));
                tmpImageView.setBackgroundResource(R.drawable.positioncircle_large);
            }
        }
    }

    /**
     * Refreshes only the center text and detail fields, without rebuilding chart data, so the
     * tapped slice stays highlighted and no animation replays. It also records the level as the
     * selection for the detail button, and level -2 hides the per-level detail block.
     */
    public void updateLevelDetail(ClientLevelInfo clientLevelInfo) {
        if (clientLevelInfo == null)
            return;
        // 流离车辆不显示个别详细信息
        if (clientLevelInfo.clientLevelOption != null && "-2".equals(clientLevelInfo.clientLevelOption.getValue()))
            levelInfoLayout.setVisibility(View.GONE);
        else
            levelInfoLayout.setVisibility(View.VISIBLE);

        setPercent((int) (clientLevelInfo.clientPercentage * 100));

        DecimalFormat df = new DecimalFormat("#0.0");
        String salePercentage = df.format(new Double(clientLevelInfo.amountPercentage * 100 + ""));
        String levelDesc = "";
        if (clientLevelInfo.clientLevelOption != null) {
            levelDesc = clientLevelInfo.clientLevelOption.desc + " ";
            selectedLevelValue = clientLevelInfo.clientLevelOption.getValue();
            selectedLevelOption = clientLevelInfo.clientLevelOption;
        }

        String oneAmount = "¥" + df.format(new Double(clientLevelInfo.amount + ""));
        // Same center text format as showLevelChart, e.g. "A  ¥1200.0", a blank line, then
        // "12.5%".
        String center = levelDesc + " " + oneAmount + "\n\n" + salePercentage + "%";
        pieChart.setCenterText(center);

        // 等级均价
        averagePriceText.setText("¥" + clientLevelInfo.averagePrice);
        // 等级人数
        clientNumText.setText(clientLevelInfo.clientNum);
        // 等级人数占比
        String clientNumPercent = df.format(new Double(clientLevelInfo.clientPercentage * 100 + ""));
        percentText.setText(clientNumPercent + "%");
    }

    /**
     * Runs the request through a task listener: onPreExecute shows the spinner and hides the empty
     * view, and onPostExecute hides the spinner, then either renders the result or shows the empty
     * view.
     */
    public void init() {
        // 初始化时间
        initDateRange();
        // 请求客户分析
        ClientAnalysisRequest request = new ClientAnalysisRequest();
        request.start = requestStart;
        request.end = requestEnd;
        ClientAnalysisTask task = new ClientAnalysisTask(activity, new TaskListener<ResponseResult<ClientAnalysis>>() {
            @Override
            public void onPostExecute(ResponseResult<ClientAnalysis> resultBack) {
                loadingLayout.setVisibility(View.GONE);

                boolean isSuccess = false;
                // Default message for a null response; a failed response shows its own msg in the
                // toast instead.
                String resultMsg = activity.getString(R.string.request_unify_error);
                if (resultBack != null) {
                    resultMsg = resultBack.msg;
                    if (resultBack.success) {
                        isSuccess = true;
                        if (resultBack.resultObject != null) {
                            showAnalysis(resultBack.resultObject);
                        } else {
                            // A success with no payload shows the empty view but no toast.
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!isSuccess) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_client_analysis;
    }

    @Override
    protected void initView(View rootView) {
        // activity must be set and the views found before init, which uses both the activity and
        // the date label.
        activity = getActivity();

        findViews(rootView);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_detail) {
            boolean isNotShowAmount = selectedLevelOption != null
                    && "-2".equals(selectedLevelOption.getValue());
            // Opens the client list for the recorded level, which is still null if no data with an
            // option has loaded.
            ActivityNavigator.openClientAnalysisList(activity, selectedLevelOption);
        }
    }

    public void nextLevel() {
        currentIndex += 1;
        if (levelInfos != null && levelInfos.size() > 0) {
            // Wraps by modulo without resetting the counter: with 3 levels, index 3 shows level 0
            // and index 4 shows level 1.
            ClientLevelInfo nextLevel = levelInfos.get(currentIndex % levelInfos.size());
            if (nextLevel != null) {
                showLevelChart(nextLevel);
                highlightSlice(currentIndex);
                updateIndicatorSelection();
            }
        }
    }

    public void previousLevel() {
        if (levelInfos != null && levelInfos.size() > 0) {
            currentIndex -= 1;
            // Stepping back from 0 jumps to the last level, e.g. to 3 when there are 4 levels.
            if (currentIndex == -1) {
                currentIndex = levelInfos.size() - 1;
            }
            ClientLevelInfo preLevel = levelInfos.get(currentIndex % levelInfos.size());
            if (preLevel != null) {
                showLevelChart(preLevel);
                highlightSlice(currentIndex);
                updateIndicatorSelection();
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;
        if (h == null)
            return;
        // The highlight's x is the slice's position among the pie entries, and it is mapped to the
        // level index.
        currentIndex = levelIndexOfSlice((int) h.getX());
        updateIndicatorSelection();
        // Uses updateLevelDetail rather than showLevelChart, because the latter rebuilds the data
        // and would clear the tapped highlight.
        updateLevelDetail(levelInfos.get(currentIndex));
    }

    /**
     * Walks the levels counting only those with an option and returns the level index of the
     * slice-th one: for levels [A, null, B], slice 1 maps to index 2. A slice past the last
     * counted level returns the slice number itself.
     */
    private int levelIndexOfSlice(int slice) {
        int count = 0;
        for (int i = 0; i < levelInfos.size(); i++) {
            ClientLevelInfo info = levelInfos.get(i);
            if (info != null && info.clientLevelOption != null) {
                if (count == slice)
                    return i;
                count++;
            }
        }
        return slice;
    }

    @Override
    public void onNothingSelected() {
    }

    public void setPercent(int percent) {
        percentProgressBar.setProgress(percent);
        percentProgressBar.invalidate();
    }

    /**
     * The modulo keeps the highlight inside the level range, and the level index is mapped to its
     * slice. levelInfos must not be empty here.
     */
    public void highlightSlice(int index) {
        int slice = 0;
        // Counts option-bearing levels before the target: for [A, null, B] and index 2 the slice
        // is 1, and an index on a null level lands on the following slice.
        for (int i = 0; i < index % levelInfos.size(); i++) {
            ClientLevelInfo info = levelInfos.get(i);
            if (info != null && info.clientLevelOption != null)
                slice++;
        }
        // x is the slice position and 0 names the only data set.
        pieChart.highlightValue(slice, 0);
        pieChart.invalidate();
    }
}
