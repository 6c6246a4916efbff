/*
 * Car-brand picker screen that shows CarBrandSelectFragment under a fixed title. Activity results
 * go straight to that fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.CarBrandSelectFragment;

public class AddCarBrandAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
    private static final String TAG = AddCarBrandAct.class.getSimpleName();
    private CarBrandSelectFragment carBrandFragment = new CarBrandSelectFragment();

    @Override
    protected Fragment getContentFragment() {
        return carBrandFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the fragment without calling the superclass method.
        carBrandFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    @Override
    protected String getPageTitle() {
        return "选择品牌";
    }

    /**
     * Declared to satisfy View.OnClickListener; clicks routed here do nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
