/*
 * Bonus-use screen that hosts a BonusAndShareCapitalDeductFragment under the title "分红". The
 * lifecycle overrides only call through to the base class.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BonusAndShareCapitalDeductFragment;

/**
 * 使用分红
 */

public class UseBonusAct extends TitleWithLeftIconFragAct {
    /**
     * Public, static and not final, so the value is shared by all instances and can be changed
     * from anywhere.
     */
    public static int bonusType = 2;
    private BonusAndShareCapitalDeductFragment bonusFragment = new BonusAndShareCapitalDeductFragment();

    @Override
    protected Fragment getContentFragment() {
        return bonusFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return "分红";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
    }
}
