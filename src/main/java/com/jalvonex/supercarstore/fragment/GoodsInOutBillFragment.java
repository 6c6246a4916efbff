/*
 * Shows the inventory in/out bills for one goods item within a date range, as a list that loads
 * ten rows at a time. initView binds the views, reads the goods item from the activity's intent
 * and defaults the range to the current month. It then calls init, which resets paging and
 * requests page 0. Pulling at the list's end fetches the next page, and picking a date or tapping
 * the empty view restarts from page 0. All of these share pageIndex, loading, adapter and
 * requestGeneration: the task callbacks update them, and showList either builds the adapter or
 * appends to it.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InAndOutBillGoods;
import com.jalvonex.supercarstore.model.InAndOutBillsByGoods;
import com.jalvonex.supercarstore.model.ListInAndOutBillsByGoodsRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import app.task2.InOutBillsByGoodsTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 物料出入库单
 */
public class GoodsInOutBillFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = GoodsInOutBillFragment.class
            .getSimpleName();

    /**
     * Set once in initView and used as the context for the task, the adapter, toasts, the date
     * dialog and the intent read.
     */
    private Activity activity;

    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private TextView startDateText;
    private TextView endDateText;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout listLayout;
    private PullToRefreshListView listView;
    /**
     * Date strings from DateUtils or the picker; loadPage adds a time of day to each before
     * sending, and a null bound is left out of the request.
     */
    private String startDate;
    private String endDate;
    /* 物料对象 */
    private GoodsBillDetail goodsBill;

    /**
     * Holds the most recent task; earlier tasks are not kept, and their responses are filtered by
     * requestGeneration instead.
     */
    private InOutBillsByGoodsTask loadTask;

    /**
     * Null until the first non-empty page arrives; resetPaging clears it so the next page builds a
     * fresh adapter instead of appending.
     */
    private ViewHolderAdapter<InAndOutBillsByGoods> adapter;

    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // pageIndex only advances when a response arrives, so a second pull during a load
            // would request the same offset again and append duplicate rows.
            if (loading) {
                return;
            }
            loadPage();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Reads the row through the list's own adapter, and a position that yields no item is
            // ignored.
            InAndOutBillsByGoods inOutBill = (InAndOutBillsByGoods) parent.getAdapter().getItem(position);
            if (inOutBill == null) {
                return;
            }
            // Only the bill id is filled in before the detail screen is opened.
            InAndOutBillDetail detail = new InAndOutBillDetail();
            detail.inventoryInAndOutBillId = inOutBill.inventoryInAndOutBillId;
            ActivityNavigator.openInventoryInAndOutBillDetail(activity,
                    detail, true, false, false);
        }
    };

    /**
     * Number of successful responses since the last reset, including empty ones; loadPage
     * multiplies it by 10 for the row offset.
     */
    private int pageIndex = 0;
    /**
     * Set in onPreExecute and cleared in onPostExecute; the refresh listener checks it to avoid
     * overlapping loads.
     */
    private boolean loading = false;
    /* Bumped by init so that a response for an earlier range is ignored. */
    private int requestGeneration = 0;

    private void setListener() {
        emptyLayout.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        // Only a pull from the bottom triggers a load, so this gesture always fetches the next
        // page and never reloads the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(onRefreshListener);
    }

    /**
     * The first call creates the adapter with the page's rows and attaches it; later calls append
     * to it. The click listener is set again on every call.
     */
    private void showList(List<InAndOutBillsByGoods> items) {
        if (adapter != null) {
           adapter.addItems(items);
        } else {
            adapter = new ViewHolderAdapter<InAndOutBillsByGoods>(activity,items,R.layout.in_out_bill_item) {
                @Override
                public void convert(ViewHolder holder, final InAndOutBillsByGoods inOutBill,int position) {
                    LinearLayout billItemLayout = holder.findView(R.id.bill_item_layout);
                    TextView inAndOutBillTypeName = holder.findView(R.id.in_and_out_bill_type_name);
                    TextView numText = holder.findView(R.id.num);
                    TextView storeRoomText = holder.findView(R.id.store_romm);
                    TextView billCodeText = holder.findView(R.id.bill_code);
                    ImageView oldImage = holder.findView(R.id.bill_old_image);
                    TextView inAndOutBillDate = holder.findView(R.id.in_and_out_bill_date);
                    final State inAndOutType = inOutBill.inventoryInAndOutTypeOption;
                    if (inAndOutType != null) {
                        inAndOutBillTypeName.setText(inAndOutType.getDesc());
                    }
                    InAndOutBillGoods inAndOutGoods = inOutBill.inventoryInAndOutGoods;
                    if (inAndOutGoods != null) {
                        if (inAndOutType != null) {
                            // Type values 0, 1, 2, 3, 9 and 11 count as inbound and get a plus
                            // sign; any other value gets a minus. For example, type "5" with num 4
                            // shows "-4". When the type is null the quantity text is not set.
                            if ("0".equals(inAndOutType.getValue())
                                    || "1".equals(inAndOutType.getValue())
                                    || "2".equals(inAndOutType.getValue())
                                    || "3".equals(inAndOutType.getValue()) || "9".equals(inAndOutType.getValue())
                                    || "11".equals(inAndOutType.getValue())) {
                                numText.setText("+"+inAndOutGoods.num);
                                // 入库单
                            } else {
                                numText.setText("-"+inAndOutGoods.num);// 出库单
                            }
                        }
                        // Joins the storeroom name and the location name with a dash, e.g. "A" and
                        // "B" give "A-B"; with no storeroom it gives "-B". The view is set only
                        // when the result is non-empty.
                        StringBuilder builder = new StringBuilder("");
                        StoreRoomDetail storeRoom = inAndOutGoods.storeRoom;
                        if (storeRoom != null) {
                            builder.append(storeRoom.storeRoomName);
                        }
                        if (inAndOutGoods.location != null) {
                            builder.append("-");
                            builder.append(inAndOutGoods.location.locationName);
                        }
                        String location = builder.toString();
                        if (location != null && location.length() > 0) {
                            storeRoomText.setText(builder.toString());
                        }
                    }
                    if (!TextUtils.isEmpty(inOutBill.inventoryInAndOutBillDate)) {
                        // Keeps only the text before the first space, which drops a time part from
                        // the date.
                        inAndOutBillDate.setText(inOutBill.inventoryInAndOutBillDate.split(" ")[0]);
                    }
                    // Visibility is set in both branches because rows are reused and would
                    // otherwise keep the previous row's state.
                    if (inOutBill.isOldInAndOutBill) {
                        oldImage.setVisibility(View.VISIBLE);
                    } else {
                        oldImage.setVisibility(View.GONE);
                    }
                    billCodeText.setText(inOutBill.inventoryInAndOutBillCode);
                }
            };
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(onItemClickListener);
    }

    private void bindViews(View view) {
        startDateLayout = (LinearLayout) view.findViewById(R.id.startDateLayout);
        startDateText = (TextView) view.findViewById(R.id.startDate);
        endDateText = (TextView) view.findViewById(R.id.endDate);
        endDateLayout = (LinearLayout) view.findViewById(R.id.endDateLayout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
        listLayout = (LinearLayout) view.findViewById(R.id.listLayout);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
    }

    private void readArguments() {
        // May be null, in which case loadPage sends no goods filter.
        goodsBill = (GoodsBillDetail) activity.getIntent().getSerializableExtra("GoodsBillDetail");//物料对象
        // The range starts as the first to the last day of the current month, and both text views
        // mirror it.
        startDate = DateUtils.firstDayOfMonth();
        endDate = DateUtils.lastDayOfMonth();
        startDateText.setText(startDate);
        endDateText.setText(endDate);
    }

    /**
     * Type 1 edits the start date and type 2 the end date; the dialog opens on the date currently
     * shown.
     */
    private void showEditDialog(final int type) {
        String defaultValue = "";
        if (type == 1) {
            defaultValue = startDateText.getText().toString();
        } else if (type == 2) {
            defaultValue = endDateText.getText().toString();
        }

        final DatePickerDialog dialog = new DatePickerDialog(activity,
                defaultValue);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedDate) {
                // The picked value is parsed to minute precision and reformatted as a dash date.
                // Only the chosen bound changes, and then init restarts the list from page 0.
                String newDate = DateUtils.formatDashDate(DateUtils.parseDateMinute(selectedDate));
                if (type == 1) {
                    startDate = newDate;
                    startDateText.setText(newDate);
                } else if (type == 2) {
                    endDate = newDate;
                    endDateText.setText(newDate);
                }
                init();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void loadPage() {
        ListInAndOutBillsByGoodsRequest request = new ListInAndOutBillsByGoodsRequest();
        if (goodsBill != null) {
            request.goodsId = new ArrayList<String>();
            request.goodsId.add(goodsBill.goodsId);
        }
        // Page size is fixed at 10: pageIndex 2 gives start 20, requesting rows 20 to 29.
        request.start = pageIndex * 10;
        request.max = 10;
        if (startDate != null) {
            // The bounds are widened to cover the whole first and last day.
            request.startTime = startDate + " 00:00:00";
        }
        if (endDate != null) {
            request.endTime = endDate + " 23:59:59";
        }
        // The generation is captured now so the callback can tell whether init ran again while
        // this request was pending.
        final int generation = requestGeneration;
        loadTask = new InOutBillsByGoodsTask(activity,
                new TaskListener<ResponseResult<CommonRowsResult<InAndOutBillsByGoods>>>() {
                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<CommonRowsResult<InAndOutBillsByGoods>> result) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        // The loading layout is hidden, the refresh indicator ended and the flag
                        // cleared before the result is checked, so a failed load can still be
                        // retried by pulling.
                        loadingLayout.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        loading = false;

                        // Defaults to the generic failure text and is replaced by the server
                        // message whenever a result arrives.
                        String msg = activity.getString(R.string.sendDatafailureinfo);
                        boolean taskSuccess = false;
                        String total = "";// 总条数
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                taskSuccess = true;
                                // Any successful response advances the page, even an empty one.
                                pageIndex++;
                                if (result.resultObject != null) {
                                    total = result.resultObject.total;
                                }
                                if (result.resultObject != null
                                        && result.resultObject.rows.size() > 0) {
                                    listLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    showList(result.resultObject.rows);
                                } else {
                                    // An empty page after rows exist shows "没有更多了" when it is
                                    // a later page or the adapter already holds total rows, for
                                    // example 25 of total "25". Any other empty page switches to
                                    // the empty view.
                                    if (adapter != null&& result.resultObject != null && (pageIndex > 1 || adapter.getCount()==Integer.valueOf(total))) {
                                        Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                    } else {
                                        listLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        if (!taskSuccess) {
                            // The empty view only appears when nothing has loaded yet, and tapping
                            // it retries through init; a failure on a later page keeps the rows
                            // and only shows the toast.
                            if (pageIndex == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        // The full loading layout is shown only for the first page; later pages
                        // rely on the pull indicator.
                        if (pageIndex == 0) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        emptyLayout.setVisibility(View.GONE);
                        loading = true;
                    }
                });

        loadTask.setListInOutBillsRequest(request);
        loadTask.execute();
    }

    /**
     * Clearing adapter makes the next showList call set a new adapter, which replaces the old rows
     * instead of appending to them.
     */
    private void resetPaging() {
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
    }

    /**
     * The generation is bumped before reloading so that any response still pending for the old
     * range returns early.
     */
    public void init() {
        requestGeneration++;
        resetPaging();
        loadPage();
    }

    @Override
    protected void initView(View view) {
        // Views must be bound before listeners and arguments touch them, and readArguments must
        // run before init so the first request carries the goods item and dates.
        activity = getActivity();
        bindViews(view);
        setListener();
        readArguments();
        init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.startDateLayout:
                showEditDialog(1);
                break;
            case R.id.endDateLayout:
                showEditDialog(2);
                break;
            case R.id.emptyLayout:
                // Tapping the empty view retries from page 0 with the current range.
                init();
                break;
            default:
                break;
        }

    }

    @Override
    protected int getContentView() {
        // The layout has to contain every id that bindViews looks up.
        return R.layout.goods_in_out_bill_detail;
    }

}
