/*
 * Shows and edits a single on/off bonus setting for channel partners. init loads the setting with
 * the shareholder flag false, keeps the returned detail in mDetail and draws the switch from its
 * isActiveBonus. Clicks on the row only flip the local bonusState and the switch image.
 * saveBonusSetting writes bonusState back into mDetail, sends that whole detail in an update and
 * closes the activity when the server accepts it.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.task2.PartnerRuleSettingTask;
import app.task2.QueryPartnerRuleSettingTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.PartnerRuleSettingDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;

// 渠道合伙人-分红
public class PartnerRuleBonusFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = PartnerRuleBonusFragment.class.getSimpleName();
    private Activity mActivity;

    // 分红相关
    private LinearLayout mLlBonus;
    private ImageView mIvBonus;
    private TextView mTvBonus;

    //开关状态用于展示
    private boolean bonusState;

    /**
     * Loaded detail, null until the query succeeds with a non-null object; it is both the source
     * of the switch state and the body sent on save.
     */
    private PartnerRuleSettingDetail mDetail;

    @Override
    protected int getContentView() {
        return R.layout.activity_partner_rule_bonus_fragment;
    }

    @Override
    protected void initView(View contentView) {
        // mActivity must be set before init, because the query's callbacks use it for strings and
        // toasts.
        mActivity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    private void findViews(View v) {
        mLlBonus = v.findViewById(R.id.ll_bonus);
        mIvBonus = v.findViewById(R.id.iv_bonus);
        mTvBonus = v.findViewById(R.id.tv_bonus);
    }

    private void init() {
        QueryPartnerRuleSettingTask task = new QueryPartnerRuleSettingTask(mActivity, new TaskListener<ResponseResult<PartnerRuleSettingDetail>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<PartnerRuleSettingDetail> result) {
                dismissProgressDialog();
                // The message starts as the generic data error and is replaced by the server's msg
                // whenever a result arrives, so a failed response shows the server's text. A
                // successful response with no object shows no toast and leaves the switch in its
                // layout state.
                String msg = mActivity.getString(R.string.data_error);
                boolean isSuccess = false;
                // result 数据回显
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        if (result.resultObject != null) {
                            //保存结果，用于提交编辑
                            mDetail = result.resultObject;
                            //更新UI
                            updateBonusState(mDetail);
                        }
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(mActivity, msg);
                }
            }
        });
        task.setShareholder(false);
        task.execute();
    }

    /**
     * Sets the flag and the switch UI together from the loaded value; onClick produces the same
     * two states, so the texts and drawables here and there must change together.
     */
    private void updateBonusState(PartnerRuleSettingDetail detail) {
        if (detail.isActiveBonus) {
            bonusState = true;
            mIvBonus.setImageResource(R.drawable.partner_rule_bt_open);
            mTvBonus.setText("下线进店，按分红规则计算分红金额");
        } else {
            bonusState = false;
            mIvBonus.setImageResource(R.drawable.partner_rule_bt_close);
            mTvBonus.setText("已关闭渠道分红，下线进店不再分红");
        }
    }

    private void setListener() {
        mLlBonus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bonus:
                // Only local state changes here; nothing is sent until saveBonusSetting runs, and
                // a click before the load finishes is overwritten when updateBonusState applies
                // the loaded value.
                if (bonusState) {
                    bonusState = false;
                    mIvBonus.setImageResource(R.drawable.partner_rule_bt_close);
                    mTvBonus.setText("已关闭渠道分红，下线进店不再分红");
                } else {
                    bonusState = true;
                    mIvBonus.setImageResource(R.drawable.partner_rule_bt_open);
                    mTvBonus.setText("下线进店，按分红规则计算分红金额");
                }
                break;
        }
    }

    public void saveBonusSetting() {
        // Saving needs a successful load in init; mDetail is null before that, so an error is shown
        // instead. Only isActiveBonus is replaced; every other field goes back exactly as loaded.
        if (mDetail == null) {
            ToastUtils.showSampleToast(mActivity, mActivity.getString(R.string.data_error));
            return;
        }
        // The loaded object is changed in place, so after a failed save mDetail already holds the
        // new flag and a retry sends it again.
        mDetail.isActiveBonus = bonusState;
        PartnerRuleSettingTask task = new PartnerRuleSettingTask(mActivity, new TaskListener<ResponseResult<PartnerRuleSettingDetail>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<PartnerRuleSettingDetail> result) {
                dismissProgressDialog();
                String msg = mActivity.getString(R.string.data_error);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // On success the hosting activity is closed and no toast is shown.
                        mActivity.finish();
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(mActivity, msg);
                }
            }
        });
        // Same shareholder flag as the query in init, so the update is sent with the flag the
        // setting was loaded with.
        task.setShareholder(false);
        task.setDetail(mDetail);
        task.execute();
    }
}
