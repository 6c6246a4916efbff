/*
 * Displays one inventory-allocation receipt or payment record. init reads the record type, record
 * id and in/out type from the host activity's intent and, when the id is present, fetches the
 * record with QueryReceiptAndPaymentTask behind a progress dialog. showDetail fills the header
 * fields and uses the two stored types to choose which company section and which labels show.
 * addDetailView then appends one row per linked bill to detailContainer. Tapping a row opens the
 * in or out allocation bill detail, chosen by that bill's own type.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ReceiptAndPaymentRecordBillDetail;
import com.jalvonex.supercarstore.model.ReceiptAndPaymentRecordDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;

import app.task2.QueryReceiptAndPaymentTask;
import app.util3.DateUtils;

public class ReceiptAndPaymentDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ReceiptAndPaymentDetailFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout detailContainer;
    private LinearLayout paidLayout;
    private TextView paidText;
    private TextView billCodeText;
    private LinearLayout outLayout;
    private TextView receiptCompanyText;
    private LinearLayout inLayout;
    private TextView paymentCompanyText;
    private TextView payTypeText;
    private LinearLayout operatorLayout;
    private TextView payerLabelText;
    private TextView operatorNameText;
    private TextView dateLabelText;
    private TextView checkDateText;
    private TextView remarkText;

    /**
     * Both are read from the intent in init before the request starts and are consulted later in
     * showDetail.
     */
    private String recordType;
    private String inOutType;

    @Override
    protected int getContentView() {
        return R.layout.fragment_receipt_and_payment_detail;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        detailContainer = view.findViewById(R.id.ll_container_receiptAndPaymentDetail);
        paidLayout = view.findViewById(R.id.ll_paid);
        paidText = view.findViewById(R.id.tv_amount);
        billCodeText = view.findViewById(R.id.tv_billCode);
        outLayout = view.findViewById(R.id.ll_out);
        receiptCompanyText = view.findViewById(R.id.tv_receiptCompany);
        inLayout = view.findViewById(R.id.ll_in);
        paymentCompanyText = view.findViewById(R.id.tv_paymentCompany);
        payTypeText = view.findViewById(R.id.tv_payType);
        operatorLayout = view.findViewById(R.id.ll_operator);
        payerLabelText = view.findViewById(R.id.tv_payerLabel);
        operatorNameText = view.findViewById(R.id.tv_operator);
        dateLabelText = view.findViewById(R.id.tv_dateLabel);
        checkDateText = view.findViewById(R.id.tv_checkDate);
        remarkText = view.findViewById(R.id.tv_remark);
    }

    @Override
    public void onClick(View v) {
    }

    private void setListener() {
    }

    /**
     * An empty or missing id returns before any request, leaving the layout as inflated.
     */
    private void init() {
        recordType = activity.getIntent().getStringExtra("type");
        String id = activity.getIntent().getStringExtra("inventoryAllocateReceiptAndPaymentId");
        inOutType = activity.getIntent().getStringExtra("inventoryInAndOutType");
        if(TextUtils.isEmpty(id)) return;
        ReceiptAndPaymentRecordDetail request = new ReceiptAndPaymentRecordDetail();
        request.inventoryAllocateReceiptAndPaymentId = id;
        QueryReceiptAndPaymentTask task = new QueryReceiptAndPaymentTask(activity, new TaskListener<ResponseResult<ReceiptAndPaymentRecordDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<ReceiptAndPaymentRecordDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.failure_for_network);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            showDetail(result.resultObject);
                        }
                    }
                }
                // Failure only shows a toast; no view visibility is changed here.
                if (!success) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void showDetail(ReceiptAndPaymentRecordDetail detail) {
        billCodeText.setText(detail.billCode);
        // Type "9" shows outLayout and hides inLayout, and "10" does the reverse; any other value
        // leaves both as the layout declares them.
        if ("9".equals(inOutType)) {
            outLayout.setVisibility(View.VISIBLE);
            inLayout.setVisibility(View.GONE);
        } else if ("10".equals(inOutType)) {
            outLayout.setVisibility(View.GONE);
            inLayout.setVisibility(View.VISIBLE);
        }
        if (detail.receiptCompany != null) {
            receiptCompanyText.setText(detail.receiptCompany.companyName);
        }
        if (detail.paymentCompany != null) {
            paymentCompanyText.setText(detail.paymentCompany.companyName);
        }
        // The paid row appears only for a non-empty amount; for example, paid "120.00" shows
        // "¥120.00".
        if (!TextUtils.isEmpty(detail.paid)) {
            paidLayout.setVisibility(View.VISIBLE);
            paidText.setText("¥" + detail.paid);
        } else {
            paidLayout.setVisibility(View.GONE);
        }
        // The option's description is used unless the option is missing or its value is "53"; in
        // that case the custom pay type name is used if present, otherwise the text stays
        // unchanged.
        if (detail.payTypeOption != null && !"53".equals(detail.payTypeOption.getValue())) {
            payTypeText.setText(detail.payTypeOption.getDesc());
        } else {
            if (detail.customPayType != null) {
                payTypeText.setText(detail.customPayType.name);
            }
        }
        // Any recordType other than "1" or "0" keeps the labels from the layout.
        if ("1".equals(recordType)) {// 收款
            payerLabelText.setText("收款人");
            dateLabelText.setText("收款时间");
        } else if ("0".equals(recordType)) {// 付款
            payerLabelText.setText("付款人");
            dateLabelText.setText("付款时间");
        }
        if (!TextUtils.isEmpty(detail.operatorName)) {
            operatorNameText.setText(detail.operatorName);
        }
        if (!TextUtils.isEmpty(detail.checkDate)) {
            checkDateText.setText(DateUtils.formatDotDateTimeSeconds(detail.checkDate));
        }
        if (!TextUtils.isEmpty(detail.remark)) {
            remarkText.setText(detail.remark);
        }

        // Each call appends rows to detailContainer without clearing earlier ones.
        if (detail.receiptAndPaymentRecordDetails != null && detail.receiptAndPaymentRecordDetails.size() > 0) {
            for (ReceiptAndPaymentRecordBillDetail billDetail : detail.receiptAndPaymentRecordDetails) {
                addDetailView(billDetail);
            }
        }
    }

    /**
     * Each linked bill is inflated without a parent and added to detailContainer as its last
     * child.
     */
    private void addDetailView(ReceiptAndPaymentRecordBillDetail billDetail) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_receipt_and_payment_bill_detail, null);
        LinearLayout root = view.findViewById(R.id.ll_root);

        TextView typeText = view.findViewById(R.id.tv_type);
        TextView amountText = view.findViewById(R.id.tv_amount);
        TextView codeText = view.findViewById(R.id.tv_code);
        TextView dateText = view.findViewById(R.id.tv_date);

        if (billDetail.inventoryInAndOutTypeOption != null) {
            typeText.setText(billDetail.inventoryInAndOutTypeOption.getDesc());
        }

        // Amount and bill code are always set with their prefixes; the type and the date are set
        // only when present.
        amountText.setText("¥" + billDetail.total);
        codeText.setText("单据号：" + billDetail.inventoryAllocateBillCode);
        if (!TextUtils.isEmpty(billDetail.inAndOutBillDate)) {
            dateText.setText(DateUtils.formatDotDateFromDateTime(billDetail.inAndOutBillDate));
        }
        // The bill's inventoryInAndOutType picks the target: "9" opens the allocate-in detail,
        // "10" the allocate-out detail, and any other value makes the tap do nothing.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("9".equals(billDetail.inventoryInAndOutType)) {
                    ActivityNavigator.openAllocateInDetail(activity, billDetail.inventoryAllocateBillId);
                } else if ("10".equals(billDetail.inventoryInAndOutType)) {
                    ActivityNavigator.openAllocateOutDetail(activity, billDetail.inventoryAllocateBillId);
                }
            }
        });
        detailContainer.addView(view);
    }
}
