/*
 * Screen listing the employees who hold one role, using an EmployeeListFragment. The role arrives
 * as the "role" intent extra: it sets the title and is passed on through the edit button. A
 * RESULT_OK for request code 1 reloads the list and sets hasChanged. goBack then turns that flag
 * into RESULT_OK for this screen's caller. Tapping the title bar also goes back.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.EmployeeListFragment;
import com.jalvonex.supercarstore.model.Role;

import java.util.List;

public class AuthEmployeesDetailAct extends TitleWithLeftIconFragAct {
    private EmployeeListFragment employeeFragment = new EmployeeListFragment();
    private Activity activity;
    private Role role;
    /**
     * Set only after an edit returns RESULT_OK; it stays false otherwise, so backing out without
     * edits sets no result here.
     */
    private boolean hasChanged;
    @Override
    protected Fragment getContentFragment() {
        return employeeFragment;
    }

    @Override
    protected String getPageTitle() {
        return "拥有某个权限的所有员工";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1:
                hasChanged = true;
                employeeFragment.init();
                break;
        }
    }

    @Override
    protected void goBack() {
        // RESULT_OK is set only after a successful edit; otherwise goBack leaves the result alone
        // and just calls the base goBack.
        if (hasChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.goBack();
    }

    private void findViews() {
    }

    private void bindListeners() {

    }

    private void updateTitle() {
        // The extra is required: role.name is read right away, and the same object is later passed
        // to the editor.
        role = (Role) getIntent().getSerializableExtra("role");
        setTitleText(role.name);
        addEditButton();
    }

    private void addEditButton() {
        LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_linear_icon_text,null);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which editor opens depends on the fragment's last response. A non-empty result
                // list is handed over with the role, while a null or empty list opens the default
                // editor with the role only. For example, two loaded employees lead to
                // openAuthEmployeesEdit and none lead to openAuthEmployeesEditDefault.
                if (employeeFragment != null && employeeFragment.getResponse().resultObject != null && ((List) employeeFragment.getResponse().resultObject).size() > 0) {
                    ActivityNavigator.openAuthEmployeesEdit(activity,role,employeeFragment.getResponse());
                } else {
                    ActivityNavigator.openAuthEmployeesEditDefault(activity,role);
                }
            }
        });
        TextView textView = (TextView) titleLayout.findViewById(R.id.tv_title);
        textView.setText("编辑");
        setSlotView(titleLayout,0,true);
    }
}
