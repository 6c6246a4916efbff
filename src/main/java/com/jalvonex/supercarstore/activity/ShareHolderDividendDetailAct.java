package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PartnerAccountRecordFragment2;

/**
 * Screen titled for dividend withdrawal. All content comes from PartnerAccountRecordFragment2, the
 * shareholder account records.
 */
public class ShareHolderDividendDetailAct extends TitleWithLeftIconFragAct {
    private PartnerAccountRecordFragment2 listFragment = new PartnerAccountRecordFragment2();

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
