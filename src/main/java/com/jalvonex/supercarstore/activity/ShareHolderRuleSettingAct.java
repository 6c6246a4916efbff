/*
 * Shows PartnerBonusFragment under a fixed title. When the ACL set holds "250", initView places a
 * save button in title slot 0 whose tap calls submitActiveBonus on that same fragment instance;
 * without that entry the screen has no save control.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PartnerBonusFragment;

import java.util.Set;

import permission.LocalStore;

public class ShareHolderRuleSettingAct extends TitleWithLeftIconFragAct {
    private Activity activity;

    private PartnerBonusFragment ruleFragment = new PartnerBonusFragment();

    @Override
    protected String getPageTitle() {
        return "股东规则设置";
    }

    @Override
    protected Fragment getContentFragment() {
        return ruleFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        // The ACL set is read once per initView, so a later change does not add or remove the
        // button.
        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("250")) {
            addSaveButton();
        }
    }

    private void addSaveButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.title_text, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment(ShareHolderRuleSettingAct.this).submitActiveBonus();
            }
        });
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("保存");
        setSlotView(view, 0, true);
    }

    /**
     * Static accessor the click listener uses to reach the fragment field.
     */
    static PartnerBonusFragment getFragment(ShareHolderRuleSettingAct act) {
        return act.ruleFragment;
    }
}
