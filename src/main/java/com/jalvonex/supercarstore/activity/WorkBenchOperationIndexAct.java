/*
 * Screen that shows a WorkBenchFragment under the title "运营指标". The fragment is created with the
 * activity, so getContentFragment returns the same instance each time.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.WorkBenchFragment;

/**
 * <p/>
 * 工作台-运营指标
 */
public class WorkBenchOperationIndexAct extends TitleWithLeftIconFragAct {
    private String title = "运营指标";
    private WorkBenchFragment operationFragment = new WorkBenchFragment();

    @Override
    protected Fragment getContentFragment() {
        return operationFragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }
}
