/*
 * Hosts a RoleEditFragment under the fixed 角色权限 title and adds a 保存 slot that delegates to the
 * fragment's save. The only result it handles is an OK return for request code 55, whose
 * SelectShareCompanyResult goes to showSelectedCompanies; other codes, cancellations and missing
 * extras are ignored. No intent extras are read, so new and edited roles share one title.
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
import com.jalvonex.supercarstore.fragment.RoleEditFragment;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;

/**编辑角色*/
public class EditRoleAct extends TitleWithLeftIconFragAct{
    private Activity activity;
    private String title = "角色权限";
    /**
     * The same instance is returned to the base class and used by the save click and the result
     * handler.
     */
    private RoleEditFragment fragment = new RoleEditFragment();

    private void addSaveButton() {
        LinearLayout slotLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_slot, null);
        TextView slot = (TextView) slotLinearLayout.findViewById(R.id.tv_slot_layout);
        slot.setText("保存");
        // Forced visible, so the save text shows whatever the slot layout's default visibility is.
        slot.setVisibility(View.VISIBLE);
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().save();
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
        // Non-OK results stop here and keep the current company display.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 55) {
            if (data == null)
                return;
            SelectShareCompanyResult result = (SelectShareCompanyResult) data
                    .getSerializableExtra("SelectShareCompanyResult");
            if (result != null)
                getFragment().showSelectedCompanies(result);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        addSaveButton();
    }

    private RoleEditFragment getFragment() {
        return fragment;
    }
}
