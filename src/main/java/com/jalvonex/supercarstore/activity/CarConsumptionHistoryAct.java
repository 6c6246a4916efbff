/*
 * Hosts ConsumptionRecordTabsFragment to show consumption records. The title uses the car number
 * from the "carNumber" extra when one is given. A company picked on another screen comes back with
 * request code 166 and is passed to the fragment. The back key finishes the activity directly.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.ConsumptionRecordTabsFragment;
import com.jalvonex.supercarstore.model.Company;

public class CarConsumptionHistoryAct extends TitleWithLeftIconFragAct {
    private ConsumptionRecordTabsFragment historyFragment = new ConsumptionRecordTabsFragment();

    private void goBack3() {
        finish();
    }

    @Override
    protected Fragment getContentFragment() {
        return historyFragment;
    }

    @Override
    protected String getPageTitle() {
        return "消费记录";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            return;
        }
        // Only request code 166 is handled. It needs a data intent, then reads the "selectCompany"
        // extra and hands it to the fragment even when that extra is null; other codes are
        // ignored.
        switch (requestCode) {
            case 166:
                if (null == data) {
                    return;
                }
                Company company = (Company) data.getSerializableExtra("selectCompany");
                historyFragment.updateCompany(company);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack3();
    }

    @Override
    protected void initView() {
        super.initView();
        updateTitle();
    }

    private void updateTitle() {
        Intent intent = getIntent();
        String carNumber = intent.getStringExtra("carNumber");
        // An empty or missing car number keeps the default title from getPageTitle. A car number
        // ABC123 gives the title "ABC123 消费记录".
        if (!TextUtils.isEmpty(carNumber)) {
            setTitleText(carNumber + " 消费记录");
        }
    }

}
