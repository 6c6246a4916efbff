/*
 * Lets the user split a bill's payable amount across several pay types, then submits the checkout.
 * init reads the checkout request, the payable amount and the pay type list from the hosting
 * activity's intent. It pre-selects the first pay type for the full amount and inflates one
 * toggleable row per pay type; each row reads and writes checkDetailsMap, keyed by the option
 * value for standard types or by customPayTypeId for custom ones. The submit button may first open
 * the printer chooser, then asks for confirmation, then either saves and checks out a car-wash
 * bill or submits a pay checkout for an existing bill. On success it posts EventBus actions so
 * other screens refresh or close, and it finishes the activity, sometimes opening the check detail
 * screen first.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.WXPushPreviewAct;
import com.jalvonex.supercarstore.model.BillCheckDetails;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.CarWashSaveOrUpdateRequest;
import com.jalvonex.supercarstore.model.CouponAndPayTypeResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayCheckOutResult;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeRequest;
import com.jalvonex.supercarstore.model.SaveAndCheckRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import app.task2.MainBoardTask;
import app.task2.PayCheckOutTask;
import app.task2.SaveAndCheckBillTask;
import app.util3.DecimalUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

public class CheckOutFragment extends BaseProgressFragment implements View.OnClickListener{
    public static final String TAG = CheckOutFragment.class.getSimpleName();
    private TextView paidAmountView;
    private LinearLayout payTypeContainer;
    private Button submitButton;
    public TextView remarkView;
    private Activity activity;

    /**
     * Each dialog is kept in a field so that its own listener can dismiss it.
     */
    private MessageDialog confirmDialog;
    private MessageDialog outboundDialog;
    private MessageDialog rechargeDialog;
    /**
     * Read from the intent in init and dereferenced there without a null check, so the extra is
     * required; its billCheckDetails is replaced with the collected details right before each
     * submit.
     */
    private PayTypeRequest payTypeRequest;
    private CouponAndPayTypeResult couponAndPayTypeResult;
    private boolean needPrintBill;
    private boolean fromReceptionDetail;
    private CarWashSaveOrUpdateRequest carWashRequest;
    /**
     * Payable amount string from the "paid" extra; getPaymentHint parses it with Float.parseFloat,
     * so it has to be numeric text.
     */
    private String paidAmount;
    /**
     * Set by the printer chooser and read only after a successful pay checkout, where false (with
     * needPrintBill) makes that path post a print event.
     */
    private boolean printed = false;

    /**
     * Selected pay types: the key is payTypeOption.value for standard types or customPayTypeId for
     * custom ones, and the value holds the pay type, the custom id and the entered price string.
     * Because it is a HashMap, collectPaidDetails returns entries in hash order, not row order.
     */
    private Map<String, BillCheckDetails> checkDetailsMap = new HashMap<>();
    /**
     * When true, pushWechatMessageState is sent as 2 and any push failure reason in the response
     * is ignored.
     */
    private boolean existReverseSettlement;

    @Override
    protected int getContentView() {
        return R.layout.fragment_checkout;
    }

    @Override
    protected void initView(View convertView) {
        activity = getActivity();
        // Views must be bound before init, because init writes the remark and the amount into
        // them.
        findViews(convertView);
        setListener();
        init();
    }

    private void init() {
        // The PayTypeRequest and CouponAndPayTypeResult extras are dereferenced without null
        // checks below, so both must be present.
        payTypeRequest = (PayTypeRequest) activity.getIntent().getSerializableExtra("PayTypeRequest");
        paidAmount = activity.getIntent().getStringExtra("paid");
        couponAndPayTypeResult = (CouponAndPayTypeResult) activity.getIntent().getSerializableExtra("CouponAndPayTypeResult");
        needPrintBill = activity.getIntent().getBooleanExtra("isNeedPrintBill", false);
        fromReceptionDetail = activity.getIntent().getBooleanExtra("isFromReceptionDetail",false);
        carWashRequest = (CarWashSaveOrUpdateRequest) activity.getIntent().getSerializableExtra("CarWashSaveOrUpdateRequest");
        existReverseSettlement = activity.getIntent().getBooleanExtra("isExistReverseSettlement", false);
        remarkView.setText(payTypeRequest.billCheckRemark);
        paidAmountView.setText("¥" + paidAmount);

        List<PayTypeInfo> payTypeInfoList = couponAndPayTypeResult.payTypeInfoList;
        // The default entry is added before the rows are inflated, so the first row draws as
        // selected with the full amount already filled in.
        if (payTypeInfoList != null && payTypeInfoList.size() > 0) {
            addDefaultCheckDetail(payTypeInfoList);
            for (PayTypeInfo payTypeInfo : payTypeInfoList) {
                addPayTypeRow(payTypeInfo);
            }
        }
    }

    private void setListener() {
        submitButton.setOnClickListener(this);
    }

    private void findViews(View convertView) {
        paidAmountView = convertView.findViewById(R.id.paidAmountView);
        payTypeContainer =convertView.findViewById(R.id.payTypeContainer);
        remarkView =convertView.findViewById(R.id.remarkView);
        submitButton =convertView.findViewById(R.id.submitButton);
    }

    /**
     * Inflates one pay type row and wires it to checkDetailsMap: the checkbox image and input
     * visibility mirror whether the row's key is in the map, and the listeners below keep the two
     * in sync.
     */
    private void addPayTypeRow(PayTypeInfo payTypeInfo) {
        View payTypeView = LayoutInflater.from(activity).inflate(R.layout.adapter_bill_check_out_item, null);
        LinearLayout payTypeLayout = payTypeView.findViewById(R.id.payTypeLayout);
        ImageView payTypeSelectView = payTypeView.findViewById(R.id.payTypeSelectView);
        TextView payTypeNameView = payTypeView.findViewById(R.id.payTypeNameView);
        PriceEditText payTypeInputPriceView = payTypeView.findViewById(R.id.payTypeInputPriceView);
        // The label prefers the option's description and falls back to the pay type name.
        if (payTypeInfo.payTypeOption != null) {
            payTypeNameView.setText(payTypeInfo.payTypeOption.desc);
        } else {
            payTypeNameView.setText(payTypeInfo.name);
        }
        // At inflation time only the entry from addDefaultCheckDetail can match, so normally just
        // the first row starts selected, with its price as both text and hint.
        if (payTypeInfo.payTypeOption != null && checkDetailsMap.containsKey(payTypeInfo.payTypeOption.value)) {
            BillCheckDetails details = checkDetailsMap.get(payTypeInfo.payTypeOption.value);
            payTypeSelectView.setImageResource(R.drawable.checkbox_on_background);
            payTypeInputPriceView.setVisibility(View.VISIBLE);
            payTypeInputPriceView.requestFocus();
            payTypeInputPriceView.setText(details.price);
            payTypeInputPriceView.setHint("当前最多输入" + details.price);
            payTypeInputPriceView.setSelection(payTypeInputPriceView.length());
        } else if (checkDetailsMap.containsKey(payTypeInfo.customPayTypeId)) {
            BillCheckDetails details = checkDetailsMap.get(payTypeInfo.customPayTypeId);
            payTypeSelectView.setImageResource(R.drawable.checkbox_on_background);
            payTypeInputPriceView.setVisibility(View.VISIBLE);
            payTypeInputPriceView.requestFocus();
            payTypeInputPriceView.setText(details.price);
            payTypeInputPriceView.setHint("当前最多输入" + details.price);
            payTypeInputPriceView.setSelection(payTypeInputPriceView.length());
        } else {
            payTypeSelectView.setImageResource(R.drawable.checkbox_off_background);
            payTypeInputPriceView.setVisibility(View.INVISIBLE);
            payTypeInputPriceView.setText("");
            payTypeInputPriceView.setHint("");
        }
        // A focused field shows the remaining-amount hint computed over all selected types; losing
        // focus clears it.
        payTypeInputPriceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus()) {
                    payTypeInputPriceView.setHint(getPaymentHint());
                } else {
                    payTypeInputPriceView.setHint("");
                }
            }
        });
        payTypeInputPriceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Copies the typed text into this row's map entry. updateCheckDetailPrice ignores keys
            // not in the map, so text changes in an unselected row change nothing.
            @Override
            public void afterTextChanged(Editable s) {
                if (payTypeInfo.payTypeOption != null && payTypeInfo.payTypeOption.value != null) {
                    updateCheckDetailPrice(payTypeInfo.payTypeOption.value, s.toString());
                } else if (!TextUtils.isEmpty(payTypeInfo.customPayTypeId)) {
                    updateCheckDetailPrice(payTypeInfo.customPayTypeId, s.toString());
                }
                // The hint only shows when the field is empty, so it is recomputed whenever the
                // text is cleared.
                if (TextUtils.isEmpty(s.toString())) {
                    payTypeInputPriceView.setHint(getPaymentHint());
                }
            }
        });
        // Toggles the row. When deselecting, the entry is removed before the text is cleared, so
        // the watcher's update for "" finds no entry.
        payTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payTypeInfo.payTypeOption != null && checkDetailsMap.containsKey(payTypeInfo.payTypeOption.value)) {
                    checkDetailsMap.remove(payTypeInfo.payTypeOption.value);
                    payTypeSelectView.setImageResource(R.drawable.checkbox_off_background);
                    payTypeInputPriceView.setVisibility(View.INVISIBLE);
                    payTypeInputPriceView.setText("");
                    payTypeInputPriceView.setHint("");
                } else if (!TextUtils.isEmpty(payTypeInfo.customPayTypeId) && checkDetailsMap.containsKey(payTypeInfo.customPayTypeId)) {
                    checkDetailsMap.remove(payTypeInfo.customPayTypeId);
                    payTypeSelectView.setImageResource(R.drawable.checkbox_off_background);
                    payTypeInputPriceView.setVisibility(View.INVISIBLE);
                    payTypeInputPriceView.setText("");
                    payTypeInputPriceView.setHint("");
                } else {
                    payTypeSelectView.setImageResource(R.drawable.checkbox_on_background);
                    payTypeInputPriceView.setVisibility(View.VISIBLE);
                    payTypeInputPriceView.setHint("");
                    BillCheckDetails details = new BillCheckDetails();
                    if (payTypeInfo.payTypeOption != null) {
                        details.payType = payTypeInfo.payTypeOption.value;
                        // The first selected type gets the whole payable amount; later ones start
                        // at "0" with an empty field for the user to type the split. Example: paid
                        // "100", tap cash → price "100"; tap card next → price "0" until typed.
                        // setText fires the watcher before put, so price comes from the direct
                        // assignment.
                        if (checkDetailsMap.isEmpty()) {
                            details.price = paidAmount;
                            payTypeInputPriceView.setText(paidAmount);
                            payTypeInputPriceView.setSelection(payTypeInputPriceView.length());
                        } else {
                            details.price = "0";
                            payTypeInputPriceView.setText("");
                        }
                        checkDetailsMap.put(payTypeInfo.payTypeOption.value, details);
                    } else if (!TextUtils.isEmpty(payTypeInfo.customPayTypeId)) {
                        // custom pay types share pay type "53" and are told apart by their id
                        details.payType = "53";
                        details.customPayTypeId = payTypeInfo.customPayTypeId;
                        if (checkDetailsMap.isEmpty()) {
                            details.price = paidAmount;
                            payTypeInputPriceView.setText(paidAmount);
                            payTypeInputPriceView.setSelection(payTypeInputPriceView.length());
                        } else {
                            details.price = "0";
                            payTypeInputPriceView.setText("");
                        }
                        checkDetailsMap.put(payTypeInfo.customPayTypeId, details);
                    }
                }
            }
        });
        payTypeContainer.addView(payTypeView);
    }

    /**
     * Sums the selected prices with DecimalUtils.add2, starting from "0", and compares the sum
     * with paidAmount as floats. Example: paid "100", prices "60" and "30" → sum 90 → remaining
     * hint 10 via subtract2; sum 100 → "can check out" message; sum 120 → "over the payable
     * amount" message.
     */
    private String getPaymentHint() {
        String payMount = "0";
        for (Map.Entry<String, BillCheckDetails> entry : checkDetailsMap.entrySet()) {
            payMount = DecimalUtils.add2(payMount, entry.getValue().price);
        }
        if (Float.parseFloat(payMount) > Float.parseFloat(paidAmount)) {
            return "实付金额超过应付金额";
        } else if (Float.parseFloat(payMount) == Float.parseFloat(paidAmount)) {
            return "当前实收等于应收，可结账";
        } else {
            return "当前最多输入金额" + DecimalUtils.subtract2(paidAmount, payMount);
        }
    }

    /**
     * status is a checkDetailsMap key; a missing key is ignored.
     */
    private void updateCheckDetailPrice(String status, String price) {
        if (checkDetailsMap.containsKey(status)) {
            checkDetailsMap.get(status).price = price;
        }
    }

    /**
     * Selects the first pay type for the full paidAmount. The caller ensures the list is
     * non-empty, and the key is chosen the same way the rows look it up, so that row shows as
     * selected.
     */
    private void addDefaultCheckDetail(List<PayTypeInfo> payTypeInfoList) {
        PayTypeInfo payTypeInfo = payTypeInfoList.get(0);
        BillCheckDetails details = new BillCheckDetails();
        if (payTypeInfo.payTypeOption != null) {
            details.payType = payTypeInfo.payTypeOption.value;
        } else {
            details.payType = "53";
            details.customPayTypeId = payTypeInfo.customPayTypeId;
        }
        details.price = paidAmount;
        checkDetailsMap.put(payTypeInfo.payTypeOption != null ? details.payType : details.customPayTypeId, details);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submitButton) {
            // With bill printing on, the printer chooser comes first and the confirmation dialog
            // opens after a choice is made.
            if (needPrintBill) {
                requestPrintBeforeCheckOut();
            } else {
                showConfirmCheckOutDialog();
            }
        }
    }

    private void showConfirmCheckOutDialog() {
        // Confirming starts the checkout; cancelling does nothing.
        ConfirmDialog dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                checkOutByType();
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        dialog.setMessage("是否结账?");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Positions 1, 2 and 4 mark the bill as printed, 3 marks it not printed, and any other
     * position keeps the previous value; the confirmation dialog opens after every selection.
     */
    private void requestPrintBeforeCheckOut() {
        PrinterManager.openPrinterCenter(new PrinterManager.SelectionListener() {

            @Override
            public void onSelect(int position) {
                if (position == 1 || position == 2) {
                    printed = true;
                } else if (position == 3) {
                    printed = false;
                } else if (position == 4) {
                    printed = true;
                }
                showConfirmCheckOutDialog();
            }
        });
    }

    /**
     * A car-wash request in the intent selects the save-and-check-out path; otherwise the existing
     * bill in payTypeRequest is checked out.
     */
    private void checkOutByType() {
        if (carWashRequest != null) {
            saveAndCheckOutCarWash();
        } else {
            checkOutBill();
        }
    }

    /**
     * Does nothing when payTypeRequest is null. Only details with a positive price are sent.
     */
    private void checkOutBill() {
        if (payTypeRequest != null) {
            payTypeRequest.billCheckDetails = collectPaidDetails();
            submitPayCheckOut(payTypeRequest, new ResultCallback() {
                @Override
                public void onSuccess(String errorInfo) {
                    // With printing on, the bill detail is loaded first so the detail screen can
                    // be opened. Otherwise it posts the refresh events, then finishes, showing the
                    // push failure reason in a toast if there is one.
                    if (needPrintBill) {
                        loadBillDetailAndFinish(errorInfo);
                    } else {

                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("update_reception_action");
                        EventBus.getDefault().post(eventMessage);
                        EventMessage eventMessage2 = new EventMessage();
                        eventMessage2.setAction("refresh_reception_record_condition_data");
                        EventBus.getDefault().post(eventMessage2);

                        if (TextUtils.isEmpty(errorInfo)) {
                            activity.finish();
                        } else {
                            showMessageAndFinish(errorInfo, false, null);
                        }
                        // finish() does not stop this method, so the multi-checkout finish event
                        // is still posted afterwards.
                        postFinishMultiCheckOut();

                    }

                }

                // Failures are already shown to the user inside submitPayCheckOut.
                @Override
                public void onFail(String error) {
                }
            });
        }
    }

    /**
     * Posts the "finish_multi_check_out" action for any subscriber that closes the multi-checkout
     * flow.
     */
    private void postFinishMultiCheckOut() {
        EventMessage eventMessageCarWash = new EventMessage();
        eventMessageCarWash.setAction("finish_multi_check_out");
        EventBus.getDefault().post(eventMessageCarWash);
    }

    /**
     * Fetches the bill by billId with MainBoardTask once payment succeeded, then refreshes
     * receptions, opens the check detail and finishes. errorInfo is the push failure reason from
     * the pay checkout, and it is shown in a toast when not empty.
     */
    private void loadBillDetailAndFinish(final String errorInfo) {
        BillMainBoardRequest request = new BillMainBoardRequest();
        request.billId = payTypeRequest.billId;
        MainBoardTask task = new MainBoardTask(activity,
                new TaskListener<ResponseResult<BillDetailResult>>() {
                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<BillDetailResult> result) {
                        boolean success = false;
                        dismissProgressDialog();
                        // Starts as the generic query_failed text and becomes the server message
                        // whenever a result arrives.
                        String errorMessage = activity.getString(R.string.query_failed);
                        if (result != null) {
                            errorMessage = result.msg;
                            if (result.success) {
                                success = true;
                                // A success with no result object sets success, so no toast is
                                // shown, but the activity stays open.
                                if (result.resultObject != null) {
                                    BillDetailResult billDetailResult = result.resultObject;
                                    EventMessage eventMessage = new EventMessage();
                                    eventMessage.setAction("update_reception_action");
                                    EventBus.getDefault().post(eventMessage);
                                    EventMessage eventMessage2 = new EventMessage();
                                    eventMessage2.setAction("refresh_reception_record_condition_data");
                                    EventBus.getDefault().post(eventMessage2);
                                    if(TextUtils.isEmpty(errorInfo)){
                                        ActivityNavigator.openCheckDetail(activity, billDetailResult, true);
                                        activity.finish();
                                    }else{
                                        showMessageAndFinish(errorInfo, true, billDetailResult);
                                    }
                                    // The print event is posted only when printing was requested
                                    // and the chooser left printed false; its action name depends
                                    // on fromReceptionDetail.
                                    if (needPrintBill && !printed) {
                                        if (fromReceptionDetail) {
                                            EventMessage eventMessageCarWash = new EventMessage();
                                            eventMessageCarWash.setAction("print_check_bill");
                                            EventBus.getDefault().post(eventMessageCarWash);
                                        } else {
                                            EventMessage eventMessage3 = new EventMessage();
                                            eventMessage3.setAction("print_check_bill_reception_detail");
                                            EventBus.getDefault().post(eventMessage3);
                                        }
                                    }
                                    postFinishMultiCheckOut();
                                }
                            }

                        }
                        if (!success) {
                            Toast.makeText(activity, errorMessage,
                                    Toast.LENGTH_SHORT).show();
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
     * Copies the car-wash bill fields and attaches payTypeRequest, holding the positive-price
     * details, as checkInfo. payTypeRequest is dereferenced here without a null check whenever a
     * car-wash request exists.
     */
    private SaveAndCheckRequest buildSaveAndCheckRequest() {
        SaveAndCheckRequest request = new SaveAndCheckRequest();
        if (carWashRequest != null) {
            request.bookingBillId = carWashRequest.bookingBillId;
            request.discount = carWashRequest.discount;
            request.paid = carWashRequest.paid;
            request.client = carWashRequest.client;
            request.customer = carWashRequest.customer;
            request.car = carWashRequest.car;
            request.billServices = carWashRequest.billServices;
            request.planFinishTime = carWashRequest.planFinishTime;
            request.billSourceTypeId = carWashRequest.billSourceTypeId;

            payTypeRequest.billCheckDetails = collectPaidDetails();
            request.checkInfo = payTypeRequest;
            if (request.checkInfo != null) {
                // 2 with a reverse settlement, otherwise 0; the pay checkout path sets the same
                // field the same way.
                request.checkInfo.pushWechatMessageState = existReverseSettlement ? 2 : 0;
            }
        }
        return request;
    }

    /**
     * Saves the car-wash bill and checks it out in one task, then closes the related screens
     * through EventBus and opens the resulting check detail.
     */
    private void saveAndCheckOutCarWash() {
        SaveAndCheckBillTask saveAndCheckBillTask = new SaveAndCheckBillTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                boolean success = false;
                dismissProgressDialog();
                String errorMessage = activity.getString(R.string.query_failed);
                if (result != null) {
                    errorMessage = result.msg;
                    if (result.success) {
                        success = true;
                        BillDetailResult billDetailResult = null;
                        if (result.resultObject != null) {
                            billDetailResult = result.resultObject;
                        }
                        // The finish events are posted before navigating, whether or not a result
                        // object came back.
                        postFinishMultiCheckOut();
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("finish_car_wash");
                        EventBus.getDefault().post(eventMessage);
                        EventMessage eventMessage2 = new EventMessage();
                        eventMessage2.setAction("finish_action");
                        EventBus.getDefault().post(eventMessage2);
                        String info = "";
                        // A push failure reason counts only without a reverse settlement, and an
                        // empty reason is treated as none. With no reason, the detail opens
                        // directly; otherwise it is shown in a long toast first.
                        if (!existReverseSettlement && result.resultObject != null && result.resultObject.wechatMessageIsPush != null) {
                            info = result.resultObject.wechatMessageIsPush.failedReason;
                            if (TextUtils.isEmpty(result.resultObject.wechatMessageIsPush.failedReason)) {
                                info = "";
                            }
                        }
                        if (TextUtils.isEmpty(info)) {
                            ActivityNavigator.openCheckDetail(activity, billDetailResult, true);
                            activity.finish();
                        } else {
                            showMessageAndFinish(info, true, billDetailResult);
                        }

                    }
                }

                if (!success) {
                    // Failures here use ToastUtils; the bill path uses a plain short Toast.
                    ToastUtils.showSampleToast(activity, errorMessage);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        saveAndCheckBillTask.setRequest(buildSaveAndCheckRequest());
        saveAndCheckBillTask.execute();
    }

    /**
     * Shows info in a long toast, optionally opens the check detail for billDetailResult, then
     * finishes the activity.
     */
    private void showMessageAndFinish(String info, boolean needOpenDetail, BillDetailResult billDetailResult) {
        Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
        if (needOpenDetail) {
            ActivityNavigator.openCheckDetail(activity, billDetailResult, true);
        }
        activity.finish();
    }

    /**
     * Keeps only entries whose price text is non-empty and parses above zero. Example: cash "100",
     * card "0", wechat "" → only cash is sent.
     */
    private ArrayList<BillCheckDetails> collectPaidDetails() {
        ArrayList<BillCheckDetails> details = new ArrayList<>();
        for (Map.Entry<String, BillCheckDetails> entry : checkDetailsMap.entrySet()) {
            BillCheckDetails checkDetail = entry.getValue();
            if (!TextUtils.isEmpty(checkDetail.price) && Float.parseFloat(checkDetail.price) > 0) {
                details.add(checkDetail);
            }
        }
        return details;
    }

    /**
     * Confirming opens the inventory material list for the BillDetailResult extra from the intent,
     * then dismisses the dialog.
     */
    private void showOutboundDialog(String message) {
        outboundDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                outboundDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                BillDetailResult billDetailResult = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
                ActivityNavigator.openInventoryMaterialList(activity, billDetailResult, null, true);
                outboundDialog.dismiss();
            }
        });
        outboundDialog.setTitleText("提示");
        outboundDialog.setMessage(message);
        outboundDialog.setConfirmText("去出库");
        outboundDialog.setCancelText("取消");
        outboundDialog.setCancelVisible(true);
        outboundDialog.setConfirmVisible(true);
        outboundDialog.show();
    }

    /**
     * Confirming opens the balance recharge screen and dismisses the dialog.
     */
    private void showRechargeDialog(String message) {
        rechargeDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                rechargeDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                ActivityNavigator.openBalanceRecharge(activity, null);
                rechargeDialog.dismiss();
            }
        });
        rechargeDialog.setTitleText("提示");
        rechargeDialog.setMessage(message);
        rechargeDialog.setConfirmText("去充值");
        rechargeDialog.setCancelText("取消");
        rechargeDialog.setCancelVisible(true);
        rechargeDialog.setConfirmVisible(true);
        rechargeDialog.show();
    }

    /**
     * Same confirm action as the outbound dialog (inventory material list), only with different
     * button text.
     */
    private void showConfirmDialog(String message) {
        confirmDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                BillDetailResult billDetailResult = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
                ActivityNavigator.openInventoryMaterialList(activity, billDetailResult, null, true);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage(message);
        confirmDialog.setConfirmText("确定");
        confirmDialog.setCancelText("取消");
        confirmDialog.setCancelVisible(true);
        confirmDialog.setConfirmVisible(true);
        confirmDialog.show();
    }

    /**
     * Sets the push state from existReverseSettlement and runs PayCheckOutTask. On success it
     * passes any push failure reason (ignored when the state is 2) to onSuccess. On failure,
     * specific server codes open the outbound, confirm or recharge dialog; any other failure shows
     * a toast, and then onFail runs.
     */
    public void submitPayCheckOut(final PayTypeRequest request, final ResultCallback resultCallback) {
        request.pushWechatMessageState = existReverseSettlement ? 2 : 0;
        PayCheckOutTask payCheckOutTask = new PayCheckOutTask(activity, new TaskListener<ResponseResult<PayCheckOutResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PayCheckOutResult> result) {
                boolean success = false;
                dismissProgressDialog();
                String errorMessage = activity.getString(R.string.query_failed);
                String info = "";
                if (result != null) {
                    errorMessage = result.msg;
                    String code = result.code;
                    if (result.success) {
                        success = true;
                        if (resultCallback != null) {
                            if (request.pushWechatMessageState != 2 && result.resultObject != null && result.resultObject.wechatMessageIsPush != null) {
                                info = result.resultObject.wechatMessageIsPush.failedReason;
                                if (TextUtils.isEmpty(result.resultObject.wechatMessageIsPush.failedReason)) {
                                    info = "";
                                }
                            }
                            resultCallback.onSuccess(info);
                        }
                    } else {
                        // Only the listed codes with a non-empty message get a dialog; every other
                        // failure falls through to a short toast.
                        if (!TextUtils.isEmpty(errorMessage) && "RECEPTION.ESM00027".equals(result.code)) {
                            showOutboundDialog(result.msg);
                        } else if (!TextUtils.isEmpty(result.msg) && "INVENTORY.ESM00069".equals(result.code)) {
                            showConfirmDialog(result.msg);
                        } else if (!TextUtils.isEmpty(result.msg) && "INVENTORY.ESM00095".equals(result.code)) {
                            showConfirmDialog(result.msg);
                        } else if (!TextUtils.isEmpty(result.msg) && "COMPANY_WALLET.ESM00001".equals(result.code)) {
                            showRechargeDialog(result.msg);
                        } else {
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // info is reassigned to the response code after both branches; it only reaches
                    // onFail, since onSuccess has already received the push reason.
                    info = code;
                }
                // A null result also reaches onFail, with info still "".
                if (!success && resultCallback != null) {
                    resultCallback.onFail(info);
                }
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }
        });
        payCheckOutTask.setPayTypeRequest(request);
        payCheckOutTask.execute();
    }

    /**
     * Callback for submitPayCheckOut: onSuccess receives the push failure reason, or "" when there
     * is none, and onFail receives the response code, or "" when no result came back.
     */
    private interface ResultCallback {
        void onSuccess(String info);

        void onFail(String info);
    }
}
