/*
 * Fixed-title host whose only content is the account record fragment created with the activity;
 * onCreate adds nothing beyond the base class.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PartnerAccountRecordListFragment;

/**
 * Screen titled for dividend withdrawal. All content comes from PartnerAccountRecordListFragment, the
 * shareholder account records.
 */
public class ShareHolderDividendDetailAct extends TitleWithLeftIconFragAct {
    private PartnerAccountRecordListFragment listFragment = new PartnerAccountRecordListFragment();

    @Override
    protected String getPageTitle() {
        return "分红提现";
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
