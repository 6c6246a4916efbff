/*
 * Shows the details of one supplier debt record. It reads a CompanySupplierDebtDetail from the
 * host activity's intent and uses that record's companySupplierDebtId to run
 * CompanySupplierDebtDetailTask. The task callback switches between the progress and empty
 * layouts, and on success passes the fetched detail to renderDetail. renderDetail fills the header
 * text views and inflates one row per debt item, adding each item's paid amount into the shown
 * total. Each row opens the detail screen of whichever bill reference the item carries. initView
 * has to run before any request is made, because it sets the activity field that inflation, the
 * task and the navigation calls all use.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CompanySupplierDebtDetail;
import com.jalvonex.supercarstore.model.Creator;
import com.jalvonex.supercarstore.model.DebtDetail;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.PurchaseBill;
import com.jalvonex.supercarstore.model.PurchaseOutBill;
import com.jalvonex.supercarstore.model.QueryCompanySupplierDebtDetailRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.Supplier;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import app.task2.CompanySupplierDebtDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

public class SupplierDebtDetailFragment extends BaseProgressFragment implements OnClickListener {

    public static final String TAG = SupplierDebtDetailFragment.class.getSimpleName();
    /**
     * Host activity, assigned in initView; it stays null until then, and requestDetail,
     * renderDetail and the row click handlers all depend on it.
     */
    private Activity activity;
    private LinearLayout debtDetailContainer;
    private TextView totalView;
    private TextView supplierNameView;
    private TextView payTypeView;
    private TextView datePayView;
    private TextView operatorView;
    private TextView remarkView;
    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;

    /**
     * Binds every view by id from the fragment layout, so it must run before renderDetail or any
     * task callback touches these fields; the row container is looked up under ll_goods_container.
     */
    private void findViews(View view) {
        debtDetailContainer = (LinearLayout) view.findViewById(R.id.ll_goods_container);
        totalView = (TextView) view.findViewById(R.id.tv_total);
        supplierNameView = (TextView) view.findViewById(R.id.tv_supplier);
        payTypeView = (TextView) view.findViewById(R.id.tv_pay_type);
        datePayView = (TextView) view.findViewById(R.id.tv_datePay);
        operatorView = (TextView) view.findViewById(R.id.tv_operator);
        remarkView = (TextView) view.findViewById(R.id.tv_remark);
        progressLayout = (LinearLayout) view.findViewById(R.id.ll_progress);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
    }

    private void setListener() {

    }

    /**
     * Holds only the record passed in through the intent; just its companySupplierDebtId is used,
     * as the query key, and what appears on screen comes from the task result.
     */
    private CompanySupplierDebtDetail supplierDebtDetail;

    /**
     * Nested header objects (supplier, operator, pay type) are null-checked, while datePay and
     * remark are set as they come. The rows and the total are rebuilt only when the debt list is
     * non-empty, so a null or empty list leaves earlier rows and the old total as they were.
     */
    private void renderDetail(CompanySupplierDebtDetail detail) {
        Supplier supplier = detail.supplier;
        if (supplier != null) {
            supplierNameView.setText(supplier.supplierName);
        }
        Creator creator = detail.operator;
        if (creator != null) {
            operatorView.setText(creator.realName);
        }
        State state = detail.payTypeOption;
        if (state != null) {
            payTypeView.setText(state.getDesc());
        }
        datePayView.setText(detail.datePay);
        remarkView.setText(detail.remark);
        List<DebtDetail> debtDetails = detail.debtDetail;
        if (debtDetails != null && debtDetails.size() > 0) {
            debtDetailContainer.removeAllViews();
            // The running total is kept as a decimal string and grows through DecimalUtils.add2;
            // each row that has a bill reference adds its paid value once, starting from "0".
            String total = "0";
            for (int i = 0; i < detail.debtDetail.size(); i++) {
                final DebtDetail debtItem = detail.debtDetail.get(i);
                // The row is inflated with no parent, so it is attached later by addView at the
                // end of the loop, once its fields and listener are filled in.
                View view = LayoutInflater.from(activity).inflate(R.layout.item_supplier_debt_detail, null);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                TextView tv_pay = (TextView) view.findViewById(R.id.tv_pay);
                TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
                TextView tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
                LinearLayout ll_root=(LinearLayout)view.findViewById(R.id.ll_root);
                // Bill references are checked in a fixed order: inventory in/out bill, then
                // purchase bill, then purchase out bill, and only the first non-null one is used.
                // An item with none of the three is still added as a row, but it has no text, no
                // click listener and adds nothing to the total.
                InAndOutBillDetail inAndOutBill = debtItem.inventoryInAndOutBill;
                if (inAndOutBill != null) {
                    String price = debtItem.paid;
                    tv_code.setText(inAndOutBill.inventoryInAndOutBillCode);
                    if (!TextUtils.isEmpty(debtItem.inventoryInAndOutBill.inventoryInAndOutBillDate)) {
                        tv_datetime.setText(DateUtils.formatDotDateTimeMinute(debtItem.inventoryInAndOutBill.inventoryInAndOutBillDate));
                    }
                    State typeState = debtItem.inventoryInAndOutBill.inventoryInAndOutTypeOption;
                    if (typeState != null) {
                        tv_type.setText(typeState.getDesc());
                    }
                    tv_pay.setText("¥" + DecimalUtils.stripTrailingZeros(price));
                    total = DecimalUtils.add2(total, price);
                    // debtItem is final so the listener can capture the current item; the click
                    // passes the whole in/out bill object along with three fixed flags.
                    ll_root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openInventoryInAndOutBillDetail(activity, debtItem.inventoryInAndOutBill, true, false, false);
                        }
                    });
                } else {
                    PurchaseBill purchaseBill = debtItem.purchaseBill;
                    if (purchaseBill != null) {
                        String price = debtItem.paid;
                        tv_code.setText(purchaseBill.purchaseBillCode);
                        if (!TextUtils.isEmpty(debtItem.purchaseBill.dateCreated)) {
                            tv_datetime.setText(DateUtils.formatDotDateTimeMinute(debtItem.purchaseBill.dateCreated));
                        }
                        State typeState = debtItem.purchaseBill.inventoryInAndOutTypeOption;
                        if (typeState != null) {
                            tv_type.setText(typeState.getDesc());
                        }
                        tv_pay.setText("¥" + DecimalUtils.stripTrailingZeros(price));
                        total = DecimalUtils.add2(total, price);
                        ll_root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the in/out case, the purchase bill screen is opened by
                                // its purchaseBillId, not with the object itself.
                                ActivityNavigator.openInventoryPurchaseBillDetail(activity, false, debtItem.purchaseBill.purchaseBillId, false);
                            }
                        });
                    } else {
                        PurchaseOutBill purchaseOutBill = debtItem.purchaseOutBill;
                        if (purchaseOutBill != null) {
                            String price = debtItem.paid;
                            tv_code.setText(purchaseOutBill.purchaseOutBillCode);
                            if (!TextUtils.isEmpty(debtItem.purchaseOutBill.dateCreated)) {
                                tv_datetime.setText(DateUtils.formatDotDateTimeMinute(debtItem.purchaseOutBill.dateCreated));
                            }
                            State typeState = debtItem.purchaseOutBill.inventoryInAndOutTypeOption;
                            if (typeState != null) {
                                tv_type.setText(typeState.getDesc());
                            }
                            tv_pay.setText("¥" + DecimalUtils.stripTrailingZeros(price));
                            total = DecimalUtils.add2(total, price);
                            ll_root.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The purchase out bill screen is likewise opened by
                                    // purchaseOutBillId.
                                    ActivityNavigator.openInventoryPurchaseOutBillDetail(activity, false, debtItem.purchaseOutBill.purchaseOutBillId);
                                }
                            });
                        }
                    }
                }
                debtDetailContainer.addView(view);
            }
            // The total is written only inside the non-empty branch, once every row has added its
            // paid amount.
            totalView.setText("¥" + DecimalUtils.stripTrailingZeros(total));

        }
    }

    // 查询供应商欠款详情
    private void requestDetail() {
        // The request carries only the id taken from the intent's record, which init has already
        // checked is not null.
        QueryCompanySupplierDebtDetailRequest request = new QueryCompanySupplierDebtDetailRequest();
        request.companySupplierDebtId = supplierDebtDetail.companySupplierDebtId;
        CompanySupplierDebtDetailTask task = new CompanySupplierDebtDetailTask(activity, new TaskCallback<ResponseResult<CompanySupplierDebtDetail>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                // The empty view is hidden and the spinner shown before loading, so a result from
                // an earlier attempt does not stay visible.
                emptyLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<CompanySupplierDebtDetail> result) {
                // The spinner is hidden first on every path. The query_fail text is only a
                // default: it is shown only when result is null, and otherwise result.msg replaces
                // it even when the call failed.
                progressLayout.setVisibility(View.GONE);
                String msg = activity.getString(R.string.query_fail);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // A successful call with no resultObject shows the empty view but no
                        // toast. Only the failure paths reach the toast below.
                        if (result.resultObject != null) {
                            CompanySupplierDebtDetail detail = result.resultObject;
                            renderDetail(detail);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void init() {
        // The record is read from the extra keyed "CompanySupplierDebtDetail". Without it init
        // returns early, no request is sent and the views keep their layout defaults.
        supplierDebtDetail = (CompanySupplierDebtDetail) activity.getIntent().getSerializableExtra("CompanySupplierDebtDetail");
        if (supplierDebtDetail == null) {
            return;
        }
        requestDetail();
    }

    @Override
    protected void initView(View view) {
        // activity is assigned first because init and requestDetail use it right away; findViews
        // needs only the passed-in view.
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
        // Layout resource that holds the ids findViews looks up.
        return R.layout.fragment_supplier_debt_detail;
    }

}
