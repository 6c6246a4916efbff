/*
 * Hosts a DepartmentEditFragment under the base title bar, adds a 保存 button whose click hands
 * saving to that fragment, and routes picker results back into it. initView reads a Department or
 * SubDepartment extra to switch the title from 新增部门 to 编辑 plus that name; with neither extra the
 * default title stays. onActivityResult acts only on RESULT_OK results, forwarding request 55 as a
 * SelectShareCompanyResult and request 66 as a ParentDepartment to the same fragment instance.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.DepartmentEditFragment;
import com.jalvonex.supercarstore.model.Department;
import com.jalvonex.supercarstore.model.ParentDepartment;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.SubDepartment;

/**部门编辑*/
public class EditDepartmentAct extends TitleWithLeftIconFragAct{
    private static final String TAG = DepartmentListAct.class.getSimpleName();
    private Activity activity;
    private String title = "新增部门";
    /**
     * Created with the activity and returned by both getContentFragment and getFragment, so the
     * save click and the result handling act on the same instance the base class shows.
     */
    private DepartmentEditFragment fragment = new DepartmentEditFragment();

    private void addSaveButton() {
        LinearLayout slotLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_slot, null);
        TextView slot = (TextView) slotLinearLayout.findViewById(R.id.tv_slot_layout);
        slot.setText("保存");
        // Forced visible, so the save text shows whatever the slot layout's default visibility is.
        slot.setVisibility(View.VISIBLE);
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().saveDepartment();
            }
        });
        setSlotView(slotLinearLayout,0,true);
    }
    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getDefaultTitle() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing; only RESULT_OK goes on to the request-code
        // checks.
        if (resultCode != RESULT_OK)
            return;
        // 返回到此界面
        if (requestCode == 55) {
            if (data == null)
                return;
            SelectShareCompanyResult result = (SelectShareCompanyResult) data
                    .getSerializableExtra("SelectShareCompanyResult");
            // A null extra is ignored, so the fragment keeps its previous company selection.
            if (result != null)
                getFragment().setShareCompanyResult(result);
        } else if (requestCode == 66) {
            if (data == null)
                return;

            ParentDepartment parentDepartment = (ParentDepartment) data
                    .getSerializableExtra("ParentDepartment");
            if (parentDepartment != null)
                getFragment().setParentDepartment(parentDepartment);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        Department department = (Department) getIntent().getSerializableExtra("Department");
        SubDepartment subDepartment = (SubDepartment) activity.getIntent().getSerializableExtra("SubDepartment");
        // Department is checked first: when both extras are present, the title uses the
        // Department's name.
        if (department != null) {
            setTitleText("编辑" + department.name);
        } else if (subDepartment != null) {
            setTitleText("编辑" + subDepartment.name);
        }
        // The save button is added in both the new and the edit case.
        addSaveButton();
    }

    private DepartmentEditFragment getFragment() {
        return fragment;
    }
}
