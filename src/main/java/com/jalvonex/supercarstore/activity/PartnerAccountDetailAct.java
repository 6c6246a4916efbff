/*
 * Shows a partner account record list and sets the title from two intent extras. initView stores
 * the activity and then calls updateTitle.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PartnerAccountRecordFragment;

public class PartnerAccountDetailAct extends TitleWithLeftIconFragAct {
    private static String title = "股东押金";
    private Activity activity;
    private PartnerAccountRecordFragment detailFragment = new PartnerAccountRecordFragment();

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    private void updateTitle() {
        String type = activity.getIntent().getStringExtra("recordType");
        String operationType = activity.getIntent().getStringExtra("operationType");
        // The title comes from the (recordType, operationType) pair: ("1","3") gives 股东押金,
        // ("1","2") gives 股本提现 and ("0","2") gives 分红提现. Because the field is static, any other
        // pair keeps the title from the previous launch.
        if ("1".equals(type) && "3".equals(operationType)) {
            title = "股东押金";
        } else if ("1".equals(type) && "2".equals(operationType)) {
            title = "股本提现";
        } else if ("0".equals(type) && "2".equals(operationType)) {
            title = "分红提现";
        }

        setTitleText(title);
    }
}
