/*
 * Hosts the turnover analysis fragment. The title is a company name from the intent, or, when none
 * is given, a date label built from startTime and endTime. When launched with isFromChainControl,
 * the page also adds an other-indicators button that opens the operation index page for the same
 * company over whole days.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.OutputValueFragment;
import com.jalvonex.supercarstore.model.WorkBenchOperationIndexRequest;

import app.util3.DateUtils;

public class OutputValueAnalysisAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private static String pageTitle = "营业额分析";
    private OutputValueFragment listFragment = new OutputValueFragment();
    /**
     * Kept as a field so the button's click handler can read the companyId taken from the intent.
     */
    private String companyId;

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    private void updateTitle() {
        String startTime = activity.getIntent().getStringExtra("startTime");
        String endTime = activity.getIntent().getStringExtra("endTime");
        boolean isFromChainControl = activity.getIntent().getBooleanExtra("isFromChainControl", false);
        companyId = activity.getIntent().getStringExtra("companyId");
        String companyName = activity.getIntent().getStringExtra("companyName");
        // A non-empty company name replaces the date label entirely.
        if (!TextUtils.isEmpty(companyName)) {
            setTitleText(companyName);
        } else {
            StringBuffer buffer = new StringBuffer();
            // Equal dates give a full day label; otherwise a non-empty endTime gives its year and
            // month; if neither applies, the title is set to an empty string.
            if (startTime.equals(endTime)) {
                buffer.append(DateUtils.formatChineseYmd(startTime) + pageTitle);
            } else if (!TextUtils.isEmpty(endTime)) {
                buffer.append(DateUtils.formatChineseYearMonth(endTime) + pageTitle);
            }
            setTitleText(buffer.toString());
        }

        if (isFromChainControl) {
            addOtherIndexButton(startTime, endTime);
        }
    }

    @Override
    protected String getPageTitle() {
        return pageTitle;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    private void addOtherIndexButton(final String startDate, final String endDate) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout moreLayout = (LinearLayout) inflater.inflate(R.layout.item_title_button, null);
        TextView otherIndex = (TextView) moreLayout.findViewById(R.id.btn_common_operate);
        otherIndex.setText("其他指标");
        // The listener sits on the whole inflated layout, so a tap anywhere on it opens the index
        // page.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkBenchOperationIndexRequest request = new WorkBenchOperationIndexRequest();
                request.companyId = companyId;
                // Dates are widened to whole-day bounds by appending times, so startDate D becomes
                // "D 00:00:00" and endDate E becomes "E 23:59:59"; this expects plain date
                // strings.
                request.startTime = startDate + " 00:00:00";
                request.endTime = endDate + " 23:59:59";
                ActivityNavigator.openWorkBenchOperationIndex(activity, request);
            }
        });
        setSlotView(moreLayout, 0, true);
    }
}
