/*
 * Settings screen showing LogoutFragment; after an OK return for request code 11 it asks
 * FloatBallHelper whether the float ball is enabled and shows a short toast if it is not.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jalvonex.supercarstore.fragment.LogoutFragment;

import app.util3.FloatBallHelper;

public class SettingAct extends TitleWithLeftIconFragAct {

    private LogoutFragment listFragment = new LogoutFragment();

    @Override
    protected String getPageTitle() {
        return "设置";
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // The toast depends on the state FloatBallHelper reports, not on the result code alone, so
        // an OK return with the float ball still off still shows it.
        if (requestCode == 11 && !FloatBallHelper.isFloatBallEnabled(this)) {
            Toast.makeText(this, "开启悬浮窗失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
