/*
 * Loads the partner bonus rule with a query task when the view is built. It shows whether the
 * bonus is active through a switch icon and a tip text. Taps on the settings row flip that choice
 * only in the fragment, and it is sent back when submitActiveBonus is called. ruleDetail and
 * activeBonus carry state from the load, through the taps, to the submit. The submit reuses the
 * loaded detail object and finishes the hosting activity on success.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.PartnerRuleSettingDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import app.task2.QueryPartnerRuleSettingTask;
import app.task2.PartnerRuleSettingTask;

import org.android.tools.Toast.ToastUtils;

/**
 * Flips and submits a shareholder bonus flag; the progress dialog helpers come from
 * BaseProgressFragment.
 */
public class PartnerBonusFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = PartnerBonusFragment.class.getSimpleName();
    private LinearLayout mBonusSettings;
    private ImageView mSwitch;
    private TextView mSwitchText;
    private Activity activity;
    /**
     * Rule returned by the query. It stays null until a successful response carries an object, and
     * the submit writes the switch choice into this same instance before sending it.
     */
    private PartnerRuleSettingDetail ruleDetail;
    /**
     * Switch choice the screen currently shows. It is set from the loaded rule, flipped on each
     * tap, and copied into ruleDetail only on submit.
     */
    private boolean activeBonus;

    @Override
    protected int getContentView() {
        return R.layout.layout_partner_bonus;
    }

    @Override
    protected void initView(View rootView) {
        // activity must be set before init, because both task callbacks read it for strings and
        // toasts.
        activity = getActivity();
        findViews(rootView);
        setListener();
        // Runs after findViews, so updateBonusState can reach mSwitch and mSwitchText when the
        // query returns.
        init();
    }

    private void findViews(View rootView) {
        mBonusSettings = (LinearLayout) rootView.findViewById(R.id.ll_bonus_settings);
        mSwitch = (ImageView) rootView.findViewById(R.id.iv_switch);
        mSwitchText = (TextView) rootView.findViewById(R.id.tv_tip);
    }

    private void setListener() {
        // Only the settings row is registered, so onClick only ever sees that id.
        mBonusSettings.setOnClickListener(this);
    }

    private void init() {
        QueryPartnerRuleSettingTask task = new QueryPartnerRuleSettingTask(activity,
                new TaskCallback<ResponseResult<PartnerRuleSettingDetail>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<PartnerRuleSettingDetail> result) {
                        dismissProgressDialog();
                        boolean isSuccess = false;
                        // Falls back to the local error string when there is no response at all;
                        // any response replaces it with result.msg.
                        String errMsg = activity.getString(R.string.app_get_data_error);
                        if (result != null) {
                            errMsg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                // A success without a resultObject still counts as success: no
                                // toast is shown, the switch keeps its layout default and
                                // ruleDetail stays null.
                                if (result.resultObject != null) {
                                    ruleDetail = result.resultObject;
                                    updateBonusState(result.resultObject);
                                }
                            }
                        }
                        if (!isSuccess) {
                            ToastUtils.showSampleToast(activity, errMsg);
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }
                });
        // Sets the same shareholder flag that the submit task sets.
        task.setShareholder(true);
        task.execute();
    }

    private void updateBonusState(PartnerRuleSettingDetail result) {
        // Keeps the flag, the icon and the tip together: true pairs btn_xuanzhong with the first
        // text, false pairs btn_xuanzhong_no with the second.
        if (result.isActiveBonus) {
            activeBonus = true;
            mSwitch.setImageResource(R.drawable.btn_xuanzhong);
            mSwitchText.setText("下线进店，按分红规则计算分红金额");
        } else {
            activeBonus = false;
            mSwitch.setImageResource(R.drawable.btn_xuanzhong_no);
            mSwitchText.setText("已关闭股东分红，下线进店不再分红");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Uses the same icon and text pairs as updateBonusState, so both must change together.
            // Tapping twice returns the UI to its loaded state, and nothing is sent to the server
            // here.
            case R.id.ll_bonus_settings:
                if (activeBonus) {
                    activeBonus = false;
                    mSwitch.setImageResource(R.drawable.btn_xuanzhong_no);
                    mSwitchText.setText("已关闭股东分红，下线进店不再分红");
                } else {
                    activeBonus = true;
                    mSwitch.setImageResource(R.drawable.btn_xuanzhong);
                    mSwitchText.setText("下线进店，按分红规则计算分红金额");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows an error and sends nothing when ruleDetail is not loaded, since it is null until the
     * query returns an object.
     */
    public void submitActiveBonus() {
        if (ruleDetail == null) {
            ToastUtils.showSampleToast(activity, activity.getString(R.string.app_get_data_error));
            return;
        }
        // Changes the loaded object before the request, so a failed send still leaves ruleDetail
        // holding the new choice.
        ruleDetail.isActiveBonus = activeBonus;
        PartnerRuleSettingTask task = new PartnerRuleSettingTask(activity,
                new TaskCallback<ResponseResult<PartnerRuleSettingDetail>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<PartnerRuleSettingDetail> result) {
                        dismissProgressDialog();
                        boolean isSuccess = false;
                        String errMsg = activity.getString(R.string.app_get_data_error);
                        if (result != null) {
                            errMsg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                // Success closes the hosting activity, so this fragment never
                                // redraws after a submit.
                                activity.finish();
                            }
                        }
                        if (!isSuccess) {
                            ToastUtils.showSampleToast(activity, errMsg);
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }
                });
        task.setShareholder(true);
        task.setDetail(ruleDetail);
        task.execute();
    }
}
