/*
 * Shows ServiceSearchFragment under a fixed title and reloads it with init() whenever a screen
 * started with request code 1000 or 88 returns RESULT_OK; other codes and cancelled returns leave
 * the list unchanged.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ServiceSearchFragment;

public class ServiceNotActiveListAct extends TitleWithLeftIconFragAct {
    private static String TITLE = "未启用服务";
    /**
     * The same instance serves getContentFragment and the reload in onActivityResult.
     */
    private ServiceSearchFragment listFragment = new ServiceSearchFragment();

    @Override
    protected String getPageTitle() {
        return TITLE;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1000 || requestCode == 88)
                && Activity.RESULT_OK == resultCode) {
            listFragment.init();
        }
    }
}
