/*
 * Hosts a role-users fragment for the Role passed in the launching intent and titles the page with
 * that role's name; on back it reports RESULT_OK to the caller only when the fragment says its
 * data changed.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.RoleUsersFragment;
import com.jalvonex.supercarstore.model.Role;

public class AuthEmployeesEditAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    
    private String title = "";
    
    private RoleUsersFragment fragment = new RoleUsersFragment();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        // RESULT_OK is set only when the fragment reports a change; otherwise the caller gets the
        // Activity default result.
        if(fragment.isDataChanged())
            activity.setResult(Activity.RESULT_OK);
        super.goBack();
    }

    private void findViews() {
    }
    
    private void updateTitle() {
        // Requires a Role under the "role" extra, because a missing extra leaves role null and
        // role.name then throws.
        Role role = (Role)getIntent().getSerializableExtra("role");
        setTitleText(role.name);
    }
    
    private void bindListeners() {
        
    }
    
    @Override
    protected String getPageTitle() {
        return title;
    }


    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected boolean shouldInterceptBack() {
        return false;
    }
}
