/*
 * Shows one bill's payment breakdown, read from the launching intent, and can first refetch the
 * bill by its id. It fills client and car details, totals, deduction rows, repayment rows, the
 * uncleared-debt status and the remark. bindBillDetail does all the view filling and may run on
 * the intent's copy or on the fetched copy. It calls addDeductionViews, which adds the fixed
 * deduction rows and accumulates couponAmount. bindBillDetail then uses couponAmount to work out
 * the discount and the payable text, so the rows must be built before those sums.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillCheckDetails;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillRepaymentInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Creator;
import com.jalvonex.supercarstore.model.PayTypeRepay;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.task2.BillDetailTask;
import app.util3.DecimalUtils;

/**
 * Fragment whose layout comes from getContentView and whose setup runs in initView; the views it
 * binds hold no data until bindBillDetail runs.
 */
public class BillPaymentDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = BillPaymentDetailFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout clientInfoLayout, repaymentContainer;
    private ImageView genderIcon;
    private ImageView levelIcon;
    private ImageView wechatIcon;
    private TextView clientNameView;
    private TextView sectionTitleView;
    private TextView carModelView, billCodeView, carNumberView, serviceTotalView, goodsTotalView, otherTotalView, discountView, payableView, payeeView, remarkView;
    private TextView createdDateView, checkDateView;
    private LinearLayout deductionContainer, unclearedLayout;
    private TextView unclearedStatusView, unclearedAmountView;
    /**
     * Coupon deduction total as a decimal string, shared between addDeductionViews, which adds to
     * it, and bindBillDetail, which resets it to "0" and subtracts it from the discount.
     */
    private String couponAmount = "0";

    @Override
    protected void initView(View rootView) {
        // The activity is cached because the intent, the layout inflater, strings and toasts are
        // all reached through it later.
        activity = getActivity();
        // Views are bound before init because init may call bindBillDetail at once, which writes
        // into these fields.
        bindViews(rootView);
        setListener();
        init();
    }

    private void setListener() {
    }

    private void bindViews(View rootView) {
        clientInfoLayout = (LinearLayout) rootView.findViewById(R.id.layout_client_info);
        clientNameView = (TextView) rootView.findViewById(R.id.tv_clientName);
        genderIcon = (ImageView) rootView.findViewById(R.id.img_sex);
        levelIcon = (ImageView) rootView.findViewById(R.id.img_client_level);
        wechatIcon = (ImageView) rootView.findViewById(R.id.img_sex_sex);
        sectionTitleView = (TextView) rootView.findViewById(R.id.tv_deduction_title);
        carNumberView = (TextView) rootView.findViewById(R.id.tv_carNumber);
        carModelView = (TextView) rootView.findViewById(R.id.tv_car_model);
        serviceTotalView = (TextView) rootView.findViewById(R.id.tv_billServiceTotal);
        goodsTotalView = (TextView) rootView.findViewById(R.id.tv_billGoodsTotal);
        otherTotalView = (TextView) rootView.findViewById(R.id.tv_other_total);
        discountView = (TextView) rootView.findViewById(R.id.tv_discount);
        billCodeView = (TextView) rootView.findViewById(R.id.tv_billCode);
        payableView = (TextView) rootView.findViewById(R.id.tv_payAble);
        deductionContainer = (LinearLayout) rootView.findViewById(R.id.layout_deduction_container);
        billCodeView = (TextView) rootView.findViewById(R.id.tv_billCode);
        createdDateView = (TextView) rootView.findViewById(R.id.tv_created_date);
        checkDateView = (TextView) rootView.findViewById(R.id.tv_checkDate);
        payeeView = (TextView) rootView.findViewById(R.id.tv_payee);
        remarkView = (TextView) rootView.findViewById(R.id.tv_remark);
        unclearedLayout = (LinearLayout) rootView.findViewById(R.id.layout_bill_detail_uncleared);
        unclearedStatusView = (TextView) rootView.findViewById(R.id.tv_bill_detail_uncleared_type);
        unclearedAmountView = (TextView) rootView.findViewById(R.id.tv_bill_detail_uncleared_amount);
        repaymentContainer = (LinearLayout) rootView.findViewById(R.id.layout_bill_repayment_container);
    }

    private void queryBillDetail(BillDetailResult bill) {
        // The task carries the activity and a listener; the progress dialog covers the fetch and
        // is dismissed before the result is examined.
        BillDetailTask task = new BillDetailTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                dismissProgressDialog();
                boolean success = false;
                // Falls back to the load_failed string only when no result arrives; otherwise the
                // server's msg is shown on failure.
                String msg = activity.getString(R.string.load_failed);
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        BillDetailResult billDetailResult = result.resultObject;
                        // A successful response with no resultObject binds nothing and shows no
                        // toast, so the screen keeps its unfilled layout.
                        if (null != billDetailResult) {
                            bindBillDetail(billDetailResult);
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only billId from the intent's bill is sent; the rest of that bill is replaced by
        // whatever the server returns.
        task.execute(bill.billId);
    }

    private void init() {
        // Both extras come from the starting activity; with no bill extra the screen is left
        // unfilled, and isNeedQuery defaults to false, so the intent's bill is shown as it is.
        BillDetailResult bill = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        boolean isNeedQuery = activity.getIntent().getBooleanExtra("isNeedQuery", false);
        if (bill != null) {
            if (isNeedQuery) {
                queryBillDetail(bill);
            } else {
                bindBillDetail(bill);
            }
        }
    }

    private void bindBillDetail(BillDetailResult bill) {
        // Empty or null totals become "0", both for display and for the payable sum further down,
        // so the DecimalUtils calls never receive an empty string from these three.
        String goodsTotal = !TextUtils.isEmpty(bill.billGoodsTotal) ? bill.billGoodsTotal : "0";
        String fwTotal = !TextUtils.isEmpty(bill.billServiceTotal) ? bill.billServiceTotal : "0";
        String otherTotal = !TextUtils.isEmpty(bill.otherTotal) ? bill.otherTotal : "0";
        goodsTotalView.setText("¥" + goodsTotal);
        serviceTotalView.setText("¥" + fwTotal);
        otherTotalView.setText("¥" + otherTotal);
        Creator payee = bill.payee;
        // Without a payee the payee view keeps its layout text.
        if (payee != null) {
            payeeView.setText(payee.realName);
        }
        billCodeView.setText(bill.billCode);
        createdDateView.setText(bill.dateCreated);
        checkDateView.setText(bill.checkDate);
        // With no car, the car, model and client views are all left as the layout defines them,
        // and clientInfoLayout keeps its default visibility.
        if (bill.car != null) {
            carNumberView.setText(bill.car.carNumber);
            // The model description takes priority; car.type is used only when modelDetail is null
            // and type is non-empty, otherwise the model view stays untouched.
            if (bill.car.modelDetail != null) {
                carModelView.setText(bill.car.modelDetail.description);
            } else if (!TextUtils.isEmpty(bill.car.type)) {
                carModelView.setText(bill.car.type);
            }
            if (bill.car.client != null) {
                clientInfoLayout.setVisibility(View.VISIBLE);
                Client client = bill.car.client;
                // Level "0" picks the gold drawable, "1" silver and "2" copper; a missing option,
                // an empty value or any other value hides the icon.
                if (client.clientLevelOption == null || TextUtils.isEmpty(client.clientLevelOption.value)) {
                    levelIcon.setVisibility(View.GONE);
                } else {
                    levelIcon.setVisibility(View.VISIBLE);
                    if ("0".equals(client.clientLevelOption.value)) {
                        levelIcon.setImageResource(R.drawable.client_level_entity_gold);
                    } else if ("1".equals(client.clientLevelOption.value)) {
                        levelIcon.setImageResource(R.drawable.client_level_entity_silver);
                    } else if ("2".equals(client.clientLevelOption.value)) {
                        levelIcon.setImageResource(R.drawable.client_level_entity_copper);
                    } else {
                        levelIcon.setVisibility(View.GONE);
                    }
                }
                clientNameView.setText(client.clientName);
                // Gender "1" shows the male icon and "0" the female icon; anything else, including
                // a null option, hides it.
                if (client.genderOption != null) {
                    if ("1".equals(client.genderOption.getValue())) {
                        genderIcon.setVisibility(View.VISIBLE);
                        genderIcon.setImageResource(R.drawable.client_icon_male);
                    } else if ("0".equals(client.genderOption.getValue())) {
                        genderIcon.setVisibility(View.VISIBLE);
                        genderIcon.setImageResource(R.drawable.client_icon_female);
                    } else {
                        genderIcon.setVisibility(View.GONE);
                    }
                } else {
                    genderIcon.setVisibility(View.GONE);
                }
                // The icon bound from img_sex_sex is never hidden here; it only switches between a
                // blue drawable when isBindWechatOpenId is true and a grey one when it is false.
                if (client.isBindWechatOpenId) {
                    wechatIcon.setImageResource(R.drawable.icon_wx_blue);
                } else {
                    wechatIcon.setImageResource(R.drawable.icon_wx_grey);
                }
            } else {
                clientInfoLayout.setVisibility(View.GONE);
            }
        }

        // Deduction rows come from details with sourceType "0", taken from billCheckDetails first
        // and then from memberCardCheckDetails, in list order.
        List<BillCheckDetails> deductionList = new ArrayList<BillCheckDetails>();
        // Set when any billCheckDetails entry has sourceType "1"; it is read later only to choose
        // the cleared status when the uncleared debt is exactly zero.
        boolean isInAccount = false;

        List<BillCheckDetails> billCheckDetailsList = bill.billCheckDetails;
        int size = billCheckDetailsList == null ? 0 : billCheckDetailsList.size();
        if (size > 0) {
            for (int i = 0; i < bill.billCheckDetails.size(); i++) {
                BillCheckDetails checkDetails = bill.billCheckDetails.get(i);
                if ("0".equals(checkDetails.sourceType)) {
                    deductionList.add(checkDetails);
                } else if ("1".equals(checkDetails.sourceType)) {
                    isInAccount = true;
                }
            }
        }
        // Only sourceType "0" is taken from the member-card list; its sourceType "1" entries do
        // not set isInAccount.
        List<BillCheckDetails> memberCardCheckDetailsList = bill.memberCardCheckDetails;
        int memberCardCheckDetailsSize = memberCardCheckDetailsList == null ? 0 : memberCardCheckDetailsList.size();
        if (memberCardCheckDetailsSize > 0) {
            for (int i = 0; i < bill.memberCardCheckDetails.size(); i++) {
                BillCheckDetails checkDetails = bill.memberCardCheckDetails.get(i);
                if ("0".equals(checkDetails.sourceType)) {
                    deductionList.add(checkDetails);
                }
            }
        }
        // The container is cleared before refilling so a rebind does not duplicate rows. The fixed
        // rows (coupon, bonus, share capital, deposit) come first, then one row per detail. With
        // no sourceType "0" detail none of these rows are added, the fixed ones included, and
        // couponAmount stays 0.
        couponAmount = "0";
        if (deductionList.size() > 0) {
            deductionContainer.removeAllViews();
            addDeductionViews(bill);
            for (int i = 0; i < deductionList.size(); i++) {
                BillCheckDetails checkDetails = deductionList.get(i);
                View deductionItemView = activity.getLayoutInflater().inflate(R.layout.bill_detail_deduction_item, null);
                TextView titleView = (TextView) deductionItemView.findViewById(R.id.tv_deduction_name);
                TextView amountView = (TextView) deductionItemView.findViewById(R.id.tv_deduction_amount);
                TextView cardNoTextView = (TextView) deductionItemView.findViewById(R.id.tv_card_no);
                // A pay-type value of "53", or a missing payTypeOption, falls through to
                // customPayType's name. If that is also null, the row keeps the layout's title.
                if (checkDetails.payTypeOption != null && !"53".equals(checkDetails.payTypeOption.getValue())) {
                    titleView.setText(checkDetails.payTypeOption.getDesc());
                    // Value "2" appends the member card code in full-width parentheses, but only
                    // when checkMemberCardInfo is present; other values blank the card number
                    // view.
                    if ("2".equals(checkDetails.payTypeOption.getValue())) {
                        if (bill.checkMemberCardInfo != null) {
                            cardNoTextView.setText("（" + bill.checkMemberCardInfo.cardCode + "）");
                        }
                    } else {
                        cardNoTextView.setText("");
                    }
                } else if (checkDetails.customPayType != null) {
                    titleView.setText(checkDetails.customPayType.name);
                }
                amountView.setText("¥" + checkDetails.price);
                deductionContainer.addView(deductionItemView);
            }
        }

        String discountString = "0";
        // Discount is total minus paid minus the coupon total, e.g. total 500, paid 420 and coupon
        // 30 give 500 − 420 = 80, then 80 − 30 = 50. If total or paid is empty it stays "0" and
        // the coupon is not taken off.
        if (!TextUtils.isEmpty(bill.total) && !TextUtils.isEmpty(bill.paid)) {
            discountString = DecimalUtils.subtract2(bill.total, bill.paid);
            discountString = DecimalUtils.subtract2(discountString, couponAmount);
        }
        discountView.setText("-¥" + discountString);

        // Payable is service + goods + other − discount, e.g. 300 + 150 + 50 = 500, then 500 − 50
        // = 450, shown as "¥450" followed by the coupon note in full-width parentheses when
        // couponAmount is positive.
        String payAble = DecimalUtils.add2(fwTotal, goodsTotal);
        payAble = DecimalUtils.add2(payAble, otherTotal);
        payAble = DecimalUtils.subtract2(payAble, discountString);
        // couponAmount is only above zero when addDeductionViews ran and found a positive
        // couponDeductionAmount, so a bill with no sourceType "0" detail never gets the coupon
        // note.
        if (!TextUtils.isEmpty(couponAmount) && Double.valueOf(couponAmount) > 0) {
            payableView.setText("¥" + payAble + "（含券抵扣" + couponAmount + "）");
        } else {
            payableView.setText("¥" + payAble);
        }

        List<BillRepaymentInfo> billRepaymentInfoList = bill.billRepaymentInfos;
        size = billRepaymentInfoList == null ? 0 : billRepaymentInfoList.size();
        // Old repayment rows are removed only when there is something to add; an empty or null
        // list leaves any earlier rows in place.
        if (size > 0) {
            repaymentContainer.removeAllViews();
            for (int i = 0; i < bill.billRepaymentInfos.size(); i++) {
                BillRepaymentInfo info = bill.billRepaymentInfos.get(i);
                List<PayTypeRepay> payTypeDetailsList = info.payTypeDetails;
                int payTypeDetailsSize = payTypeDetailsList == null ? 0 : payTypeDetailsList.size();
                // Each payTypeDetails entry becomes its own row, so one repayment paid two ways
                // gives two rows sharing the same date.
                if (payTypeDetailsSize > 0) {
                    for (PayTypeRepay repay : info.payTypeDetails) {
                        View repaymentItemView = activity.getLayoutInflater().inflate(R.layout.bill_detail_repayment_item, null);
                        TextView dateView = (TextView) repaymentItemView.findViewById(R.id.tv_repayment_date);
                        TextView payTypeView = (TextView) repaymentItemView.findViewById(R.id.tv_deduction_name);
                        TextView amountView = (TextView) repaymentItemView.findViewById(R.id.tv_deduction_amount);
                        if (!TextUtils.isEmpty(info.checkDate)) {
                            // Keeps the part before the first space, splits it on "-" and joins
                            // the second and third pieces with ".", so a "yyyy-MM-dd HH:mm" value
                            // shows as "MM.dd"; an empty checkDate leaves the date view blank.
                            String[] dateSlices = info.checkDate.split(" ")[0].split("-");
                            dateView.setText(dateSlices[1] + "." + dateSlices[2]);
                        }
                        payTypeView.setText(repay.name);
                        amountView.setText("¥" + repay.paid);
                        repaymentContainer.addView(repaymentItemView);
                    }
                }
            }
        }

        // A positive uncleared debt shows the layout with its amount and the uncleared label. A
        // zero debt shows the cleared label only if some bill check detail had sourceType "1", and
        // the amount text is left untouched. Anything else, including an empty value, hides the
        // layout.
        if (!TextUtils.isEmpty(bill.unclearedDebt) && Float.valueOf(bill.unclearedDebt) > 0) {
            unclearedLayout.setVisibility(View.VISIBLE);
            unclearedAmountView.setText("¥" + bill.unclearedDebt);
            unclearedStatusView.setText("未销帐");
        } else if (!TextUtils.isEmpty(bill.unclearedDebt) && Float.valueOf(bill.unclearedDebt) == 0 && isInAccount) {
            unclearedLayout.setVisibility(View.VISIBLE);
            unclearedStatusView.setText("已销帐");
        } else {
            unclearedLayout.setVisibility(View.GONE);
        }

        // The remark view is hidden when there is no remark rather than shown empty.
        if (!TextUtils.isEmpty(bill.billCheckRemark)) {
            remarkView.setVisibility(View.VISIBLE);
            remarkView.setText(bill.billCheckRemark);
        } else {
            remarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds up to four fixed rows in a fixed order: coupon, bonus, share capital, deposit. Each
     * appears only when its amount parses to a value above zero, and only the coupon amount is
     * added into couponAmount.
     */
    private void addDeductionViews(BillDetailResult bill) {
        if (!TextUtils.isEmpty(bill.couponDeductionAmount) && Float.valueOf(bill.couponDeductionAmount) > 0) {
            View couponDeductionView = activity.getLayoutInflater().inflate(R.layout.bill_detail_deduction_item, null);
            TextView deductionName = (TextView) couponDeductionView.findViewById(R.id.tv_deduction_name);
            TextView deductionAmount = (TextView) couponDeductionView.findViewById(R.id.tv_deduction_amount);
            deductionName.setText("优惠券");
            deductionAmount.setText("¥" + bill.couponDeductionAmount);
            // This check always passes inside the outer condition, so every displayed coupon row
            // is also added to couponAmount.
            if (!TextUtils.isEmpty(bill.couponDeductionAmount)) {
                couponAmount = DecimalUtils.add2(couponAmount, bill.couponDeductionAmount);
            }
            deductionContainer.addView(couponDeductionView);
        }
        if (!TextUtils.isEmpty(bill.bonusAmount) && Float.valueOf(bill.bonusAmount) > 0) {
            View bonusDeductionView = activity.getLayoutInflater().inflate(R.layout.bill_detail_deduction_item, null);
            TextView deductionName = (TextView) bonusDeductionView.findViewById(R.id.tv_deduction_name);
            TextView deductionAmount = (TextView) bonusDeductionView.findViewById(R.id.tv_deduction_amount);
            deductionName.setText("分红余额");
            deductionAmount.setText("¥" + bill.bonusAmount);
            deductionContainer.addView(bonusDeductionView);
        }
        if (!TextUtils.isEmpty(bill.shareCapitalAmount) && Float.valueOf(bill.shareCapitalAmount) > 0) {
            View shareCapitalView = activity.getLayoutInflater().inflate(R.layout.bill_detail_deduction_item, null);
            TextView deductionName = (TextView) shareCapitalView.findViewById(R.id.tv_deduction_name);
            TextView deductionAmount = (TextView) shareCapitalView.findViewById(R.id.tv_deduction_amount);
            deductionName.setText("股本余额");
            deductionAmount.setText("¥" + bill.shareCapitalAmount);
            deductionContainer.addView(shareCapitalView);
        }
        if (!TextUtils.isEmpty(bill.depositedAmount) && Float.valueOf(bill.depositedAmount) > 0) {
            View depositedAmountView = activity.getLayoutInflater().inflate(R.layout.bill_detail_deduction_item, null);
            TextView deductionName = (TextView) depositedAmountView.findViewById(R.id.tv_deduction_name);
            TextView deductionAmount = (TextView) depositedAmountView.findViewById(R.id.tv_deduction_amount);
            deductionName.setText("定金");
            deductionAmount.setText("¥" + bill.depositedAmount);
            deductionContainer.addView(depositedAmountView);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fgt_bill_detail_2;
    }

    @Override
    public void onClick(View v) {
    }
}
