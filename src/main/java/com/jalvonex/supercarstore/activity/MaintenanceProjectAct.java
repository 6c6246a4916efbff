/*
 * Shows a maintenance project fragment under the text in the title field; the fragment is created
 * once in the constructor, and getContentFragment returns that same instance each time.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MaintenanceProjectFragment;

public class MaintenanceProjectAct extends TitleWithLeftIconFragAct {
    private String title = "保养项目常用品牌设置";
    private MaintenanceProjectFragment fragment;

    public MaintenanceProjectAct(){
        fragment=new MaintenanceProjectFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }
}
