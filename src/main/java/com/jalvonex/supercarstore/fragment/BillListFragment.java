/*
 * Shows a paged list of bills in one of two modes, chosen by whether a refresh callback was given.
 * Without one, init() reads a date range, item type and optional category from the activity's
 * intent. loadBills then fetches pages of bills in state "1", bindBills appends them to
 * billAdapter, and each pull from the list's end asks for the next page. With a callback,
 * requestBills fetches pages filtered by the given state, setBillList and fillItem render them,
 * pulls in either direction load the first or the next page, and refreshHandler repeats the reload
 * while the fragment is resumed. Both modes share the loading flag and the loading and empty
 * views, which every response toggles.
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
import app.task2.BillListTask;
import app.util3.DateUtils;
import app.util3.MoneyUtils;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillListRequest;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsOrServiceStatisticsBySecondCategory;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import com.jalvonex.supercarstore.fragment.OrderStatusFragment.RefreshCallback;
import com.jalvonex.supercarstore.model.Category;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;
import com.jalvonex.supercarstore.view.PullToRefreshBase.OnRefreshListener2;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import java.util.Calendar;

/**
 * 账单列表
 * <p>
 * Two lists share this class. Made with no arguments, it lists a statistics period's bills from
 * the activity's extras. Made with a state and a refresh callback, it lists the bills in that
 * state, reloads on a pull down and every two minutes.
 * <p>
 * The lint check is suppressed because the state filter and refresh callback come in through this
 * constructor instead of fragment arguments.
 */
@SuppressLint("ValidFragment")
public class BillListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = BillListFragment.class.getSimpleName();

    // 分页大小
    private static final int PAGE_SIZE = 10;
    // view
    private Activity activity;
    private LinearLayout loadingLayout; //加载中layout
    private LinearLayout emptyLayout;
    /**
     * In the state list this is the R.id.listView view, otherwise R.id.lv_content; findViews hides
     * whichever list the current mode does not use.
     */
    private PullToRefreshListView listView;
    // data
    private ViewHolderAdapter<BillResult> billAdapter;
    /**
     * startTime, endTime, itemType and category are filled from the intent extras by init() in the
     * statistics list only. startTime and endTime are day strings, to which loadBills appends the
     * start and end of day.
     */
    private String startTime;
    private String endTime;
    private String itemType;
    /**
     * When present, narrows loadBills to a single goods id or a single service item id, depending
     * on itemType.
     */
    private GoodsOrServiceStatisticsBySecondCategory category;

    // flag
    private int pageIndex = 0;
    /**
     * Set by onPreExecute and cleared by onPostExecute in both loaders, so the pull-up handlers
     * skip a page request while another is in flight.
     */
    private boolean loading = false;
    // Raised by init() in the state list, so responses to earlier requests are ignored.
    private int requestGeneration = 0;

    /**
     * year, month, day and date are set from the current day by initDate(). month keeps Calendar's
     * zero-based value, and date holds the padded year/MM/dd text.
     */
    private int                   year;
    private int                   month;
    private int                   day;
    private String                date;
    /**
     * The last task started by requestBills; each call replaces it.
     */
    private BillListTask          loadTask;
    /**
     * Adapter of the state list, built by setBillList on the first non-empty page after a reset
     * and appended to afterwards.
     */
    private ViewHolderAdapter<BillResult> adapter;

    /**
     * Zero-based page counter of the state list. requestBills asks for rows starting at page * 10,
     * and the counter advances only on a successful response.
     */
    private int                   page                   = 0;
    /**
     * An empty state means requestBills sends no state filter at all.
     */
    private String                state                  = "";

    /**
     * Leaves callback null, which selects the statistics list in findViews, init, initView,
     * setListener and onResume.
     */
    public BillListFragment() {
    }

    public BillListFragment(String state, RefreshCallback callback) {
        this.state = state;
        this.callback = callback;
    }

    /**
     * Installed only in the state list, with Mode.BOTH. A pull down restarts from the first page
     * and then asks the host to refresh through the callback; a pull up loads the next page.
     */
    private OnRefreshListener2<ListView> hostRefreshListener = new OnRefreshListener2<ListView>() {
                                                            @Override
                                                            public void onPullDownToRefresh(
                                                                                            PullToRefreshBase<ListView> refreshView) {
                                                                init();
                                                                callback.refresh();
                                                            }

                                                            @Override
                                                            public void onPullUpToRefresh(
                                                                                          PullToRefreshBase<ListView> refreshView) {
                                                                // While a request runs, the pull is ignored; the
                                                                // running request's onPostExecute calls
                                                                // onRefreshComplete and ends the pull indicator.
                                                                if (loading) {
                                                                    return;
                                                                } else {
                                                                    requestBills();
                                                                }
                                                            }

                                                        };

    /**
     * Non-null only when the two-argument constructor was used; its presence switches every
     * branching method to the state list.
     */
    private RefreshCallback       callback;
    /**
     * When non-empty, requestBills limits the bills to that one day, from 00:00:00 to 23:59:59.
     */
    private String                queryDate              = "";

    // 定时刷新列表
    Handler                       refreshHandler         = new Handler() {
                                                             // Handles any message the same way: it reloads from
                                                             // the first page, then queues the next reload, so
                                                             // the cycle repeats every two minutes until
                                                             // cancelRefresh() removes the queued message.
                                                             @Override
                                                             public void handleMessage(
                                                                                       Message msg) {
                                                                 init();
                                                                 scheduleRefresh();
                                                             };
                                                         };


    /**
     * The layout carries two list views. The state list uses listView with loadingLayout and
     * emptyLayout; the statistics list uses lv_content with ll_loading and ll_empty. Each mode
     * hides the list the other one uses.
     */
    private void findViews(View contentView) {
        if (callback != null) {
            View view = contentView;
            listView = (PullToRefreshListView) view.findViewById(R.id.listView);
            loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
            emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
            view.findViewById(R.id.lv_content).setVisibility(View.GONE);
            return;
        }
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.lv_content);
        contentView.findViewById(R.id.listView).setVisibility(View.GONE);
    }

    /**
     * 根据传参载入账单列表
     * <p>
     * In the state list, clearing the adapter makes the next successful load replace the list
     * instead of appending to it.
     */
    public void init() {
        // Increasing requestGeneration makes a response still in flight from an earlier request
        // return before it touches the views, so stale rows are never appended to the fresh list.
        if (callback != null) {
            page = 0;
            adapter = null;
            requestGeneration++;
            requestBills();
            return;
        }
        // The statistics list rereads its filters from the hosting activity's intent on every
        // call, then loads the page at pageIndex, which is not reset here.
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        itemType = activity.getIntent().getStringExtra("itemType");
        category = (GoodsOrServiceStatisticsBySecondCategory) activity.getIntent().getSerializableExtra("GoodsOrServiceStatisticsBySecondCategory");

        loadBills();
    }

    /**
     * 展示数据
     */
    private void bindBills(final List<BillResult> billList) {
        // The first non-empty page creates billAdapter and attaches it to the list; later pages go
        // through addItems on the same adapter.
        if (billAdapter != null) {
            billAdapter.addItems(billList);
        } else {
            billAdapter = new ViewHolderAdapter<BillResult>(activity, billList, R.layout.item_bill_list) {

                @Override
                public void convert(ViewHolder holder, BillResult bill, int position) {
                    TextView carNumView = (TextView) holder.findView(R.id.tv_key);
                    TextView modelView = (TextView) holder.findView(R.id.tv_model);
                    TextView amountView = (TextView) holder.findView(R.id.tv_amount);
                    TextView tagsView = (TextView) holder.findView(R.id.tv_tags);
                    TextView dateView = (TextView) holder.findView(R.id.tv_checkdate);
                    View divider = holder.findView(R.id.divider);
                    View noPaddingDivider = holder.findView(R.id.divider_no_padding);
                    // The row at the last index of billList, the list the adapter was built with,
                    // swaps the padded divider for the full-width one; all other rows show the
                    // padded divider.
                    if (position == billList.size() - 1) { // 最后一行
                        divider.setVisibility(View.GONE);
                        noPaddingDivider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        noPaddingDivider.setVisibility(View.GONE);
                    }
                    CarInfo carInfo = bill.carInfo;
                    // With no carInfo, the car number and model views are cleared.
                    if (carInfo != null) {
                        carNumView.setText(carInfo.carNumber);
                        ModelDetail modelDetail = carInfo.modelDetail;
                        // The model description takes priority over carInfo.type; when both are
                        // missing the model view is cleared, so a recycled row does not keep an
                        // older text.
                        if (modelDetail != null) {
                            modelView.setText(modelDetail.description);
                        } else if (!TextUtils.isEmpty(carInfo.type)) {
                            modelView.setText(bill.carInfo.type);
                        } else {
                            modelView.setText("");
                        }
                    } else {
                        carNumView.setText("");
                        modelView.setText("");
                    }
                    if (!TextUtils.isEmpty(bill.checkDate)) {
                        dateView.setText(DateUtils.formatDotDateTimeMinute(bill.checkDate));
                    }
                    // INVISIBLE rather than GONE keeps the tags row's space in the layout when the
                    // bill has no category names.
                    if (!TextUtils.isEmpty(bill.serviceCategoryNames)) {
                        tagsView.setVisibility(View.VISIBLE);
                        tagsView.setText(bill.serviceCategoryNames);
                    } else {
                        tagsView.setVisibility(View.INVISIBLE);
                    }
                    // itemType "0" shows the goods total and any other value shows the service
                    // item total; an empty total shows "¥0".
                    if ("0".equals(itemType)) {
                        if (!TextUtils.isEmpty(bill.goodsTotal)) {
                            amountView.setText("¥" + MoneyUtils.stripTrailingZeros(bill.goodsTotal));
                        } else {
                            amountView.setText("¥0");
                        }
                    } else {
                        if (!TextUtils.isEmpty(bill.serviceItemTotal)) {
                            amountView.setText("¥" + MoneyUtils.stripTrailingZeros(bill.serviceItemTotal));
                        } else {
                            amountView.setText("¥0");
                        }
                    }
                }
            };
            listView.setAdapter(billAdapter);
        }
    }

    private void loadBills() {
        // start is a row offset, not a page number: pageIndex 2 gives start 20 and max 10, which
        // asks for rows 20 to 29.
        final int start = pageIndex * PAGE_SIZE;
        BillListRequest request = new BillListRequest();
        request.start = start;
        request.max = PAGE_SIZE;
        request.states = new ArrayList<>();
        // Only bills in state "1" are requested by this loader.
        request.states.add("1");

        // Appending the times makes the range cover every second of both days, with both ends
        // included.
        request.checkDateStartTime = startTime + " 00:00:00";
        request.checkDateEndTime = endTime + " 23:59:59";
        // Without a category, neither a goods filter nor a service filter is sent.
        if (category != null) {
            if ("0".equals(itemType)) {
                request.goodsIds = new ArrayList<>();
                request.goodsIds.add(category.goodsId);
            } else {
                request.serviceIds = new ArrayList<>();
                request.serviceIds.add(category.serviceItemId);
            }
        }

        BillListTask task = new BillListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<BillResult>>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the full loading view; later pages leave the list on
                // screen while they load.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<BillResult>> response) {
                // Runs for success and failure alike, so the loading view, the loading flag and
                // the pull indicator are always reset.
                loadingLayout.setVisibility(View.GONE);
                // 处理上下拉刷新状态
                loading = false;
                listView.onRefreshComplete();

                // data_error is shown only for a null response; otherwise the server's msg is the
                // text of the failure toast.
                String msg = activity.getString(R.string.data_error);
                boolean error = response == null;
                if (!error) {
                    msg = response.msg;
                    error = !response.success;
                    if (!error) { // 请求成功
                        // 更改当前分页
                        pageIndex++;
                        String total = response.resultObject.total;
                        if (response.resultObject.rows != null && response.resultObject.rows != null
                                && response.resultObject.rows.size() > 0) { // 有数据
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            List<BillResult> billList = response.resultObject.rows;
                            bindBills(billList);
                        } else {
                            // An empty page counts as the end of data when the adapter
                            // already holds rows, which stay shown. Any
                            // other empty result shows the empty view.
                            if (billAdapter != null && billAdapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // On failure pageIndex is unchanged, so the next pull asks for the same rows
                // again.
                if (error) {
                    // 如果第一页加载失败
                    if (pageIndex == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Same create-then-append pattern as bindBills, for the state list's item_rv_bill_list rows,
     * with each row filled by fillItem.
     */
    private void setBillList(List<BillResult> billList) {
        if (adapter == null) {
            adapter = new ViewHolderAdapter<BillResult>(activity, billList,
                                                        R.layout.item_rv_bill_list) {
                @Override
                public void convert(ViewHolder holder, final BillResult bill,
                                    int position) {
                    fillItem(holder, bill);
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.addItems(billList);
        }
    }

    private void fillItem(ViewHolder holder, final BillResult bill) {
        // 获取View
        RemoteImageView ivCarLog = (RoundedImageView) holder.getView(R.id.ivCarLog);
        TextView tvCarType = (TextView) holder.getView(R.id.tvCarType);
        TextView tvCarNumber = (TextView) holder.getView(R.id.tvCarNumber);
        ImageView ivGrade = (ImageView) holder.getView(R.id.ivGrade);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvState = (TextView) holder.getView(R.id.tvState);
        LinearLayout ll_project = (LinearLayout) holder.getView(R.id.ll_project);
        TextView tv_beizhu = (TextView) holder.getView(R.id.tv_beizhu);
        TextView tvPayAmount = (TextView) holder.getView(R.id.tvPayAmount);
        TextView tvInStore = (TextView) holder.getView(R.id.tvInStore);
        TextView tv_finish_time = (TextView) holder.getView(R.id.tv_finish_time);
        TextView tv_source_type = (TextView) holder.getView(R.id.tv_source_type);
        TextView tv_salesman = (TextView) holder.getView(R.id.tv_salesman);
        TextView tv_type = (TextView) holder.getView(R.id.tv_type);
        LinearLayout fl_background = (LinearLayout) holder.getView(R.id.fl_background);
        tvState.setVisibility(View.GONE);
        // INVISIBLE keeps the source type's space in the row when the bill has none.
        if (bill.sourceType != null) {
            tv_source_type.setVisibility(View.VISIBLE);
            tv_source_type.setText(bill.sourceType.name);
        }else{
            tv_source_type.setVisibility(View.INVISIBLE);
        }
        if(bill.creator != null) {
            tv_salesman.setText("接待：" + bill.creator.realName);
        } else {
            tv_salesman.setText("");
        }
        // tv_type shows the bill's creation time, formatted by DateUtils.
        String type = DateUtils.formatDotDateTimeMinuteText(bill.dateCreated);

        tv_type.setText(type);

        // 车图标
        ivCarLog.showResource(R.drawable.picture_bz);
        // The placeholder is set before any URL load, so a row without carInfo shows it rather
        // than the image of the bill the row showed before.
        if (bill.carInfo != null) {// 车信息
            ivCarLog.loadUrl(bill.carInfo.imagePath);
            // 车型或类型
            if (bill.carInfo.modelDetail != null) {
                tvCarType.setText(bill.carInfo.modelDetail.description);
            } else {
                if (!TextUtils.isEmpty(bill.carInfo.type)) {
                    tvCarType.setText(bill.carInfo.type);
                } else {
                    tvCarType.setText("");
                }
            }
            // 车牌号
            tvCarNumber.setText(bill.carInfo.carNumber);
            if (bill.carInfo.client != null) { // 车主
                tvName.setText(bill.carInfo.client.clientName);
                // 等级
                if (bill.carInfo.client.clientLevelOption != null
                        && !TextUtils
                                .isEmpty(bill.carInfo.client.clientLevelOption.value)) {
                    // Level value "0", "1" and "2" map to level_1, level_2 and level_3; any other
                    // value, an empty value or a missing option hides the grade icon.
                    ivGrade.setVisibility(View.VISIBLE);
                    if ("0".equals(bill.carInfo.client.clientLevelOption.value)) {
                        ivGrade.setImageResource(R.drawable.level_1);
                    } else if ("1"
                            .equals(bill.carInfo.client.clientLevelOption.value)) {
                        ivGrade.setImageResource(R.drawable.level_2);
                    } else if ("2"
                            .equals(bill.carInfo.client.clientLevelOption.value)) {
                        ivGrade.setImageResource(R.drawable.level_3);
                    } else {
                        ivGrade.setVisibility(View.GONE);
                    }
                } else {
                    ivGrade.setVisibility(View.GONE);
                }
            } else {
                tvName.setText("");
                ivGrade.setVisibility(View.GONE);
            }
        } else {
            tvCarType.setText("");
            tvCarNumber.setText("");
            tvName.setText("");
            ivGrade.setVisibility(View.GONE);
        }
        // 状态
        if (bill.state != null) {
            // The colour follows state value "0" to "3"; state "3" also replaces the description
            // with the finish_pay string.
            tvState.setText(bill.state.getDesc());
            if ("0".equals(bill.state.getValue())) {
                tvState.setTextColor(Color.parseColor("#FF9900"));
            } else if ("1".equals(bill.state.getValue())) {
                tvState.setTextColor(Color.parseColor("#2BDD57"));
            } else if ("2".equals(bill.state.getValue())) {
                tvState.setTextColor(Color.parseColor("#147DFA"));
            } else if ("3".equals(bill.state.getValue())) {
                tvState.setText(getResources().getString(R.string.finish_pay));
                tvState.setTextColor(Color.parseColor("#888C90"));
            }
        }
        if (TextUtils.isEmpty(bill.serviceCategoryNames)) {// 服务
            ll_project.setVisibility(View.GONE);
        } else {
            // Cleared first because a recycled row still holds the project views of the bill it
            // showed before.
            ll_project.removeAllViews();
            // Names are split on "、" and each gets its own inflated bill_list_project view; for
            // example "A、B" adds two views.
            String[] projects = bill.serviceCategoryNames.split("、");
            ll_project.setVisibility(View.VISIBLE);
            if (projects != null && projects.length > 0) {
                for (int i = 0; i < projects.length; i++) {
                    String name = projects[i];
                    View view = LayoutInflater.from(activity).inflate(
                            R.layout.bill_list_project, null);
                    TextView tvProjectTitle = (TextView) view
                            .findViewById(R.id.tvProjectTitle);
                    tvProjectTitle.setText(name);
                    ll_project.addView(view);
                }
            }
        }

        // 备注
        if (!TextUtils.isEmpty(bill.remark)) {
            tv_beizhu.setText("嘱咐：" + bill.remark);
        } else {
            tv_beizhu.setText("嘱咐：无");
        }
        // 在店等
        if (bill.waitInStore) {
            tvInStore.setText("在店等，");
        } else {
            tvInStore.setText("不在店等，");
        }
        // 预约完工时间
        if (!TextUtils.isEmpty(bill.planFinishTime)) {
            // Expects "yyyy-MM-dd HH:mm" and shows it as "MM.dd HH:mm", dropping the year and
            // anything after the minutes.
            String[] arr = bill.planFinishTime.split(" ");// 格式：yyyy-MM-dd HH:mm
            String[] dateArr = arr[0].split("-");
            String[] timeArr = arr[1].split(":");
            tv_finish_time.setText(dateArr[1] + "."+ dateArr[2] +" " + timeArr[0] + ":" + timeArr[1]);
        } else {
            tv_finish_time.setText("无");
        }

        // paid is printed exactly as received, with no money formatting.
        tvPayAmount.setText("¥" + bill.paid);

        // item点击，跳到对应单据
        fl_background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only billId is set on the detail object passed to the detail screen.
                BillDetailResult billDetail = new BillDetailResult();
                billDetail.billId = bill.billId;
                ActivityNavigator.openReceptionRecordDetail(activity,
                        billDetail, false, false,true);
            }
        });
    }

    private void initDefaults() {
        initDate();
    }

    /**
     * Calendar.MONTH is zero-based, so one is added before padding; month index 8 becomes "09".
     */
    private void initDate() {
        Calendar c = Calendar.getInstance();// 获得当前日期
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        date = year + "/" + DateUtils.padTwoDigits(month + 1) + "/"
                + DateUtils.padTwoDigits(day);
    }

    /**
     * Builds the state list's query from state, queryDate and page. It captures requestGeneration
     * so that onPostExecute can tell whether init() has run since the request started.
     */
    private void requestBills() {
        BillListRequest request = new BillListRequest();
        request.key = "";
        if (!TextUtils.isEmpty(state)) {
            request.states = new ArrayList<String>();
            request.states.add(state);
        }
        if (!TextUtils.isEmpty(queryDate)) {
            request.startTime = queryDate + " 00:00:00";
            request.endTime = queryDate + " 23:59:59";
        }
        // The page size here is a literal 10 rather than PAGE_SIZE; page 3 gives start 30.
        request.start = page * 10;
        request.max = 10;
        // An empty Category object is sent with every request.
        request.category = new Category();
        final int generation = requestGeneration;

        loadTask = new BillListTask(activity,
                new TaskListener<ResponseResult<CommonRowsResult<BillResult>>>() {
                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPreExecute() {
                        if (page == 0) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        loading = true;
                    }

                    @Override
                    public void onPostExecute(
                                              ResponseResult<CommonRowsResult<BillResult>> result) {
                        // A response from before the latest init() is dropped before it touches
                        // the views or the loading flag.
                        if (generation != requestGeneration) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        loading = false;
                        listView.onRefreshComplete();
                        boolean success = true;
                        String tips = activity
                                .getString(R.string.server_exception);
                        if (result != null) {
                            tips = result.msg;
                            if (result.success) {
                                // page advances on any successful response, including an empty
                                // one.
                                page++;
                                String total = result.resultObject.total;
                                if (result.resultObject.rows == null
                                        || result.resultObject.rows == null
                                        || result.resultObject.rows.size() <= 0) {
                                    // An empty page after earlier rows means the end was reached,
                                    // and those rows stay shown.
                                    if (adapter != null
                                            && adapter.getCount() > 0) {
                                        Toast.makeText(activity, "没有更多了",
                                                       Toast.LENGTH_SHORT).show();
                                    } else {
                                        listView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    List<BillResult> list = result.resultObject.rows;
                                    setBillList(list);
                                }
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }

                        // page is still 0 only if no page has loaded since the last reset, so only
                        // then does a failure replace the list with the empty view.
                        if (!success) {
                            if (page == 0) {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(activity, tips, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bill_list;
    }

    @Override
    protected void initView(View contentView) {
        // activity is assigned before init(), which reads the intent or creates tasks with it, and
        // findViews runs before setListener, which configures the list view it finds. In the state
        // list, initDefaults fills the date fields before the first load.
        activity = getActivity();
        findViews(contentView);
        setListener();
        if (callback != null) {
            initDefaults();
        }
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }
    }

    /**
     * The state list pulls in both directions through hostRefreshListener. The statistics list
     * only pulls from the end, and only it gets an item click listener.
     */
    private void setListener() {
        if (callback != null) {
            listView.setMode(Mode.BOTH);
            listView.setOnRefreshListener(hostRefreshListener);
            return;
        }
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) { // 正在请求时页脚拉，不重新发起请求
                return;
            }
            loadBills();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting one maps the list position to the adapter index, so position 1 is
            // billAdapter row 0.
            BillResult item = billAdapter.getItem(position - 1);
            if (item == null) {
                return;
            }

            BillDetailResult finalBill = new BillDetailResult();
            finalBill.billId = item.billId;

            // The detail opens only when the session's ACL set contains "224"; otherwise a
            // no-permission toast is shown.
            if (UserSession.getAclSet().contains("224")) {
                ActivityNavigator.openReceptionRecordDetailDefault(activity, finalBill, false, false);
            } else {
                ToastUtils.showSampleToast(activity, "无权限");
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer whenever the fragment pauses, in either mode.
        cancelRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the two-minute timer whenever the state list becomes visible. onPause() stops it.
        if (callback != null) {
            scheduleRefresh();
        }
    }

    // 两分钟后自动刷新
    public void scheduleRefresh() {
        // Removing any pending message first keeps at most one reload queued, so repeated onResume
        // calls do not stack timers. The delay of 1000 * 60 * 2 ms is 120000 ms.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessageDelayed(1, 1000 * 60 * 2);
    }

    public void cancelRefresh() {
        refreshHandler.removeMessages(1);
    }
}
