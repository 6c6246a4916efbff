/*
 * Hosts the partner rule bonus fragment. When the permission set contains "239", it adds a "保存"
 * title button that asks the fragment to save its bonus settings. Without that entry the screen
 * offers no save action.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PartnerRuleBonusFragment;

import permission.LocalStore;

public class DistributorRuleSettingAct extends TitleWithLeftIconFragAct {

    private Activity activity;
    private PartnerRuleBonusFragment ruleFragment = new PartnerRuleBonusFragment();

    private void addSaveButton(){
        LinearLayout rightAction = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.title_action_right_text, null);
        // The listener is on the whole inflated layout, so a tap anywhere in the slot saves. There
        // is no rapid-click check here, so each tap calls saveBonusSetting.
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRuleFragment().saveBonusSetting();
            }
        });
        TextView actionName = (TextView) rightAction.findViewById(R.id.title_action_name);
        actionName.setText("保存");
        setSlotView(rightAction, 0, true);
    }

    @Override
    protected String getTitleText() {
        return "渠道规则设置";
    }

    @Override
    protected Fragment getContentFragment() {
        return ruleFragment;
    }
    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        // Checked once in initView; later changes to the permission set do not add or remove the
        // button.
        if (LocalStore.getAclSet().contains("239")) {
            addSaveButton();
        }
    }

    private PartnerRuleBonusFragment getRuleFragment() {
        return ruleFragment;
    }
}
