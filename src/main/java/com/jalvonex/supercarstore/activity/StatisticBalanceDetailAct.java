/*
 * Shows the income and expense details for one pay type in an IncomeExpenseFragment. The title
 * joins a date part, taken from the "startTime" and "endTime" extras, with the pay type's name.
 * That name comes from the serializable "PayTypeDetail" extra, read either from its pay type
 * option or from its custom pay type.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.IncomeExpenseFragment;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.State;

import app.util3.DateUtils;

public class StatisticBalanceDetailAct extends TitleWithLeftIconFragAct {
    /**
     * Held per instance, so it stays empty if no pay type is found.
     */
    private String payTypeName = "";
    private IncomeExpenseFragment detailFragment = new IncomeExpenseFragment();

    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return detailFragment;
    }

    /**
     * super.initView sets the title from this value before updateTitle has filled payTypeName, so
     * the first title shown is always empty. setTitleText then replaces it.
     */
    @Override
    protected String getDefaultTitle() {
        return payTypeName;
    }

    private void updateTitle() {
        String startTime = this.activity.getIntent().getStringExtra("startTime");
        String endTime = this.activity.getIntent().getStringExtra("endTime");
        PayTypeDetail payTypeDetail = (PayTypeDetail) this.activity.getIntent().getSerializableExtra("PayTypeDetail");
        if (payTypeDetail != null) {
            State payTypeOption = payTypeDetail.payTypeOption;
            // The option's description is used unless the option is missing or its value is "53".
            // In either of those cases the custom pay type's name is used if there is one, and
            // otherwise the name stays empty.
            if (payTypeOption != null && !"53".equals(payTypeOption.getValue())) {
                payTypeName = payTypeDetail.payTypeOption.getDesc();
            } else {
                PayTypeInfo customPayType = payTypeDetail.customPayType;
                if (customPayType != null) {
                    payTypeName = customPayType.name;
                }
            }
        }
        StringBuffer titleBuffer = new StringBuffer();
        // The date rule matches the balance screen: a full date when start equals end, else the
        // end month. When endTime is empty and differs from startTime, the title is empty.
        if (startTime.equals(endTime)) {
            titleBuffer.append(DateUtils.formatChineseYmd(startTime) + payTypeName);
        } else if (!TextUtils.isEmpty(endTime)) {
            String xTime = DateUtils.formatChineseYearMonth(endTime);
            titleBuffer.append(xTime + payTypeName);
        }
        setTitleText(titleBuffer.toString());
    }

    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        updateTitle();
    }
}
