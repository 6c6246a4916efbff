/*
 * Shows a paged list of receipt or payment records for the date range, direction and pay type
 * passed in the activity intent, and opens the payable/receivable detail screen when a row is
 * tapped. init reads the extras and loads the first page, and pulling at the list's end loads the
 * next one. fetchRecords builds a ListReceiptAndPaymentRecordRequest for 10 rows at the current
 * offset and runs ReceiptAndPaymentRecordListTask. Its callback either appends rows through
 * showRecords or shows the empty or "no more" state. The refresh listener, the request builder and
 * the callback share the loading flag and pageIndex.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ListReceiptAndPaymentRecordRequest;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.ReceiptAndPaymentRecordDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import app.task2.ReceiptAndPaymentRecordListTask;
import app.util3.DateUtils;

public class ReceiptPaymentRecordFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ReceiptPaymentRecordFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<ReceiptAndPaymentRecordDetail> adapter;
    private int pageIndex = 0;
    private String startTime;
    private String endTime;
    /**
     * "1" selects payment records and "0" receipt records. The value is sent as the request type,
     * decides which company each row shows, and is passed on to the detail screen.
     */
    private String type;
    /**
     * Optional filter; when null, no pay-type field is set on the request.
     */
    private PayTypeDetail payTypeDetail;

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Skips the pull while a request is running, so one page is not requested twice.
            if (loading) return;
            fetchRecords();
        }
    };

    private void findViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_ll);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_ll);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
    }

    /**
     * No paging reset happens here; adapter and pageIndex start at null and 0 from their field
     * initialisers.
     */
    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        type = activity.getIntent().getStringExtra("type");
        payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("payTypeDetail");
        fetchRecords();
    }

    /**
     * On the first page the adapter is built from these records and attached to the list; on later
     * pages the rows are appended to it.
     */
    private void showRecords(final List<ReceiptAndPaymentRecordDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
        } else {
            adapter = new ViewHolderAdapter<ReceiptAndPaymentRecordDetail>(activity, records, R.layout.item_receipt_payment_record) {
                @Override
                public void convert(ViewHolder holder, final ReceiptAndPaymentRecordDetail record, int position) {
                    LinearLayout rootLayout = (LinearLayout) holder.findView(R.id.ll_root);
                    TextView companyNameTv = (TextView) holder.findView(R.id.company_name_tv);
                    TextView typeTv = (TextView) holder.findView(R.id.type_tv);
                    TextView amountTv = (TextView) holder.findView(R.id.amount_tv);
                    TextView operatorTv = (TextView) holder.findView(R.id.operator_tv);
                    TextView dateTv = (TextView) holder.findView(R.id.date_tv);
                    View topLineView = holder.findView(R.id.top_line_view);
                    View bottomLineView = holder.findView(R.id.bottom_line_view);
                    // The row at the last index of the records list the adapter was built from
                    // gets the bottom divider; every other row gets the top one.
                    if (records.size() - 1 == position) {
                        topLineView.setVisibility(View.GONE);
                        bottomLineView.setVisibility(View.VISIBLE);
                    } else {
                        topLineView.setVisibility(View.VISIBLE);
                        bottomLineView.setVisibility(View.GONE);
                    }
                    //已收、已付
                    if (!TextUtils.isEmpty(record.paid)) {
                        // The paid amount is shown as received, with a ¥ prefix and no
                        // reformatting; an empty or missing amount shows ¥0.
                        amountTv.setText("¥" + record.paid);
                    } else {
                        amountTv.setText("¥" + 0);
                    }

                    // Cleared first so a row bound again never keeps the previous record's
                    // company. Any type other than "1" or "0" leaves it blank.
                    companyNameTv.setText("");
                    if ("1".equals(type)) {//付款
                        Company paymentCompany = record.paymentCompany;
                        if (paymentCompany != null) {
                            companyNameTv.setText(paymentCompany.companyName);
                        }
                    } else if ("0".equals(type)) {//收款
                        Company receiptCompany = record.receiptCompany;
                        if (receiptCompany != null) {
                            companyNameTv.setText(receiptCompany.companyName);
                        }
                    } else {
                        companyNameTv.setText("");
                    }
                    // 操作人
                    operatorTv.setText(record.operatorName);
                    // 操作日期
                    if (!TextUtils.isEmpty(record.checkDate)) {
                        // Dates are reformatted by DateUtils, and an empty date clears the view so
                        // no earlier date stays on the row.
                        dateTv.setText(DateUtils.formatDotDateTimeMinute(record.checkDate));
                    } else {
                        dateTv.setText("");
                    }

                    // A listener is set on each bind and captures this row's record, so a tap
                    // opens the detail for the record drawn there, together with the list's type.
                    rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openPayableAndReceivableDetail(activity, record.inventoryAllocateReceiptAndPaymentId, type);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    private boolean loading = false;

    private void fetchRecords() {
        // The offset is pageIndex times 10; for example, after three successful pages start is 30.
        int start = pageIndex * 10;
        ListReceiptAndPaymentRecordRequest request = new ListReceiptAndPaymentRecordRequest();
        request.type = type;//收款还是付款
        // Each date string is widened to cover the whole day, from its first to its last second.
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        // Only records in state "0" are requested.
        request.state = "0";
        request.start = start;
        request.max = 10;
        if (payTypeDetail != null) {
            // A built-in pay type is sent as payType unless its value is "53". In that case, or
            // when there is no option, the custom pay type's id is sent instead if one is present.
            if (payTypeDetail.payTypeOption != null && !"53".equals(payTypeDetail.payTypeOption.getValue())) {
                request.payType = payTypeDetail.payTypeOption.getValue();
            } else if (payTypeDetail.customPayType != null) {
                request.customPayTypeId = payTypeDetail.customPayType.customPayTypeId;
            }
        }

        ReceiptAndPaymentRecordListTask task = new ReceiptAndPaymentRecordListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<ReceiptAndPaymentRecordDetail>>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                // The loading overlay is shown only for the first page, while the empty view is
                // hidden for every request.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<ReceiptAndPaymentRecordDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                // The refresh is ended and the loading flag cleared before the outcome is
                // inspected, so the user can pull again after a failed page.
                listView.onRefreshComplete();
                boolean success = false;
                loading = false;
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // pageIndex advances on each success, including empty pages.
                        pageIndex++;
                        if (result.resultObject.rows == null || result.resultObject.rows.size() <= 0) {
                            // If rows were already shown and their count equals the server total,
                            // the empty page just marks the end and only a toast appears.
                            // Otherwise the list is swapped for the empty view.
                            if (adapter != null && adapter.getCount() == (Integer.valueOf(result.resultObject.total))) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            List<ReceiptAndPaymentRecordDetail> temp = result.resultObject.rows;
                            showRecords(temp);
                        }
                    }
                }
                if (!success) {
                    // A pageIndex still at 0 means no page has loaded, so the empty view replaces
                    // the loading view; later failures keep the rows already shown and only toast.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        task.setRequest(request);
        task.execute();
    }

    private void setListener() {
        // Pulling from the list's end is the only way further pages are requested.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_receipt_payment_record;
    }
}
