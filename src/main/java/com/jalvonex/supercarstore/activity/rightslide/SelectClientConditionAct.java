/*
 * Filter panel for the client list that edits four conditions and returns them as one
 * SelectConditionResult. The conditions are a registration company, a date state, a VIP flag and a
 * WeChat-binding flag. The starting values come from the "SelectConditionResult" intent extra and
 * are drawn by refreshViews. The company and the date state are chosen on separate screens and
 * read back in onActivityResult. Each flag is a tri-state Boolean set by its radio group, with
 * null meaning all. Reset clears every condition in place, and confirm sends them back under
 * "param_selected_condition" with RESULT_OK before finishing.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.ClientFiltrateDateRes;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.SelectConditionResult;

import java.util.ArrayList;

/**
 * 客户的过滤筛选
 *
 */
public class SelectClientConditionAct extends BaseRightSlideWindowAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = SelectClientConditionAct.class.getSimpleName();
    private Activity activity;

    private LinearLayout stateLayout;// 到店时间
    private LinearLayout companyLayout;// 注册门店

    private Button resetButton;// 重置
    private Button confirmButton;// 确定
    private TextView companyText;// 显示选择的注册门店
    private TextView stateText;// 显示时间时常

    private RadioGroup vipGroup;
    private RadioGroup wechatGroup;

    // 筛选条件附加
    private Company selectedCompany;
    private BaseState selectedState;
    /**
     * null means no WeChat filter, and true or false filters on whether an openId is bound; isVip
     * below follows the same rule.
     */
    private Boolean isBindWechatOpenId;
    private Boolean isVip;

    @Override
    public float getWidthRatio() {
        return 0.8f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_client_condition);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindListeners();
        // Runs after bindListeners, so the setChecked calls in refreshViews fire onCheckedChanged,
        // which writes the same values back to the flag fields.
        loadIntentResult();
    }

    private void findViews() {
        stateLayout = (LinearLayout) findViewById(R.id.layout_select_flow_time);
        companyLayout = (LinearLayout) findViewById(R.id.layout_select_reg_company);
        resetButton = (Button) findViewById(R.id.button_reset_condition);
        confirmButton = (Button) findViewById(R.id.button_confirm_selected);
        companyText = (TextView) findViewById(R.id.textView_select_reg_company);
        stateText = (TextView) findViewById(R.id.textView_select_flow_time);
        vipGroup = (RadioGroup) findViewById(R.id.radiogroup_is_vip);
        wechatGroup = (RadioGroup) findViewById(R.id.radiogroup_is_bind_wechat);
    }

    /**
     * Shows "请选择" or "全部" for a missing company or date state, and checks the "all" radio button
     * for a null flag.
     */
    private void refreshViews() {
        if (selectedCompany == null) {
            companyText.setText("请选择");
        } else {
            companyText.setText(selectedCompany.getDesc());
        }
        if (selectedState == null) {
            stateText.setText("全部");
        } else {
            stateText.setText(selectedState.desc);
        }
        if (isVip == null) {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_vip_all);
            radioButton.setChecked(true);
        } else {
            if (isVip == true) {
                RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_vip_yes);
                radioButton.setChecked(true);
            } else {
                RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_vip_no);
                radioButton.setChecked(true);
            }
        }
        if (isBindWechatOpenId == null) {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_wechat_all);
            radioButton.setChecked(true);
        } else {
            if (isBindWechatOpenId == true) {
                RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_wechat_yes);
                radioButton.setChecked(true);
            } else {
                RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_wechat_no);
                radioButton.setChecked(true);
            }
        }
    }

    /**
     * The four fields are sent as they stand, so any condition left null means no filter on that
     * field.
     */
    private void submitResult() {
        Intent intent = new Intent();

        SelectConditionResult result = new SelectConditionResult();
        result.selectedDateState = this.selectedState;
        result.selectedCompany = this.selectedCompany;
        result.isBindWechatOpenId = this.isBindWechatOpenId;
        result.isVip = this.isVip;

        intent.putExtra("param_selected_condition", result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 流失客户时长的可选项
     */
    private ArrayList<BaseState> buildDateStates() {
        // One option for each ClientFiltrateDateRes constant, in values() order, built from its
        // desc and dateValue.
        ArrayList<BaseState> list = new ArrayList<BaseState>();
        ClientFiltrateDateRes[] needShowItem = ClientFiltrateDateRes.values();
        for (ClientFiltrateDateRes item : needShowItem) {
            list.add(new BaseState(item.desc, item.dateValue));
        }
        return list;
    }

    private void loadIntentResult() {
        // The caller must supply this extra, because its fields are read with no null check on
        // result.
        SelectConditionResult result = (SelectConditionResult) activity.getIntent().getSerializableExtra("SelectConditionResult");
        selectedCompany = result.selectedCompany;
        selectedState = result.selectedDateState;
        isBindWechatOpenId = result.isBindWechatOpenId;
        isVip = result.isVip;
        refreshViews();
    }

    /**
     * Checking the "all" buttons fires onCheckedChanged, which sets both flags to null again,
     * matching the lines above; the screen stays open.
     */
    private void resetConditions() {
        selectedCompany = null;
        selectedState = null;
        isBindWechatOpenId = null;
        isVip = null;
        companyText.setText("请选择");
        stateText.setText("全部");
        RadioButton vipChecked = (RadioButton) findViewById(R.id.radio_button_vip_all);
        vipChecked.setChecked(true);
        RadioButton wechatChecked = (RadioButton) findViewById(R.id.radio_button_wechat_all);
        wechatChecked.setChecked(true);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        vipGroup.setOnCheckedChangeListener(this);
        wechatGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results with no data are ignored, so the previous choice stays.
        if (Activity.RESULT_OK == resultCode && data != null) {
            // 167 carries the date state under "param_selected_state" and 166 carries the company
            // under "selectCompany". A null value in either returns that condition to its default
            // label.
            if (requestCode == 167) {
                selectedState = (BaseState) data.getSerializableExtra("param_selected_state");
                if (selectedState != null) {
                    stateText.setText(selectedState.desc);
                } else {
                    stateText.setText("全部");
                }
            } else if (requestCode == 166) {
                selectedCompany = (Company) data.getSerializableExtra("selectCompany");
                if (selectedCompany != null) {
                    companyText.setText(selectedCompany.getDesc());
                } else {
                    companyText.setText("请选择");
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves both groups, and the checked id alone shows which group and which
        // value changed.
        switch (checkedId) {
            case R.id.radio_button_wechat_all:
                isBindWechatOpenId = null;
                break;
            case R.id.radio_button_wechat_yes:
                isBindWechatOpenId = true;
                break;
            case R.id.radio_button_wechat_no:
                isBindWechatOpenId = false;
                break;
            case R.id.radio_button_vip_all:
                isVip = null;
                break;
            case R.id.radio_button_vip_yes:
                isVip = true;
                break;
            case R.id.radio_button_vip_no:
                isVip = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm_selected:// 筛选确定
                submitResult();
                break;
            case R.id.button_reset_condition: // 重置
                resetConditions();
                break;
            case R.id.layout_select_reg_company: // 选择注册门店
                // The current company is passed so the list can open with it already chosen, and
                // the result comes back through onActivityResult.
                ActivityNavigator.openSelectCompanyConsumptionList(activity, selectedCompany, false);
                break;
            case R.id.layout_select_flow_time: // 选择到店时间
                // The option list is rebuilt on each tap and opened with the current date state
                // and the title "流失客户".
                ArrayList<BaseState> dateStates = buildDateStates();
                ActivityNavigator.openCommonSelectStateList(activity, dateStates, selectedState, "流失客户");
                break;
            default:
                break;
        }
    }
}
