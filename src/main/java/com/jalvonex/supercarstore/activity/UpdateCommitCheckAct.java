/*
 * Checkout-submission screen hosting a CarDetectionFragment. Its one piece of logic receives
 * results from a checklist picker and passes the selected messages into the fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CarDetectionFragment;

import java.util.HashSet;

public class UpdateCommitCheckAct extends TitleWithLeftIconFragAct {
    private String titleText = "提交结账";
    private CarDetectionFragment checkFragment = new CarDetectionFragment();
    private static final String TAG = AddCarInfoAct.class.getSimpleName();
    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return checkFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return titleText;
    }

    public static int CHECK_REQUEST_CODE = 5558;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Only request code 3 with non-null data is
        // handled. Its "checkedMessages" extra is cast to a raw HashSet, so a missing extra passes
        // null to the fragment and an extra of another type throws ClassCastException.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 3 && data != null) {
            //表单选择检查
            HashSet checkedMessages = (HashSet) data.getSerializableExtra("checkedMessages");
            checkFragment.setCheckedMessages(checkedMessages);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
    }
}
