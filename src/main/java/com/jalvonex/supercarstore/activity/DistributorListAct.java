/*
 * Hosts a distributor-selection fragment under the title "选择渠道客户" and adds no behaviour beyond
 * supplying that fragment and title.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.DistributorSelectFragment;

public class DistributorListAct extends TitleWithLeftIconFragAct {

    /**
     * Created with the activity instance, so each activity gets its own fragment.
     */
    private DistributorSelectFragment listFragment = new DistributorSelectFragment();

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitleText() {
        return "选择渠道客户";
    }
}
