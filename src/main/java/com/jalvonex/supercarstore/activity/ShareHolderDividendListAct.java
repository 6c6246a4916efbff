package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MemberRecordFragment3;

/**
 * Screen titled for shareholder dividends. Its content is MemberRecordFragment3.
 */
public class ShareHolderDividendListAct extends TitleWithLeftIconFragAct {
    private MemberRecordFragment3 listFragment = new MemberRecordFragment3();

    @Override
    protected String getPageTitle() {
        return "股东分红";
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
