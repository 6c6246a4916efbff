/*
 * Shows expiry warnings for one paid feature whose key each subclass supplies through getFeature.
 * requestFeatureUsingState is protected and is not called from initView; it sends the query, and
 * its result goes to initUsingState. For an expired trial or purchase, initUsingState hides the
 * banner and opens a dialog. For one about to expire, it shows the banner with tip text, a close
 * icon and a buy button. Closing the banner makes a second server call, and the banner is hidden
 * only after that call succeeds. myselfContext is captured in initView and used by every task,
 * toast and navigation call, so none of them may run before initView.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DtoFeature;
import com.jalvonex.supercarstore.model.FeatureRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import app.task2.CloseFeatureTipTask;
import app.task2.QueryFeatureTask;

/**
 * 提示将要过期Fragment
 */
public abstract class ExpireTipFragment extends BaseProgressFragment {
    private static final String TAG = ExpireTipFragment.class.getSimpleName();
    private Activity myselfContext;
    private TextView tipText;
    private MessageDialog commonTipDialog;
    /**
     * Banner holding the tip text, close icon and buy button; made visible only for the
     * TRIAL_TO_EXPIRED and BOUGHT_TO_EXPIRED states.
     */
    private LinearLayout ll_to_expired_tip;
    private ImageView iv_close;
    private Button btn_buy;

    /**
     * Key sent as FeatureRequest.feature in both the close request and the state query, so it
     * decides which feature this fragment watches.
     */
    protected abstract String getFeature();
    /**
     * 关闭提示
     */
    private void closeExpireTip(){
        // Asks the server to stop warning about this feature. The banner is hidden only when the
        // reply reports success, so a failed call leaves it visible and shows a toast.
        FeatureRequest request = new FeatureRequest();
        request.feature = getFeature();
        CloseFeatureTipTask task = new CloseFeatureTipTask(myselfContext, new TaskCallback<ResponseResult<String>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<String> result) {
                // Fallback text for a null result; a non-null result replaces it with the server's
                // msg even when success is false.
                String failReason = myselfContext.getString(R.string.load_failed);
                boolean isSuccess = false;
                if (result != null) {
                    failReason = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        ll_to_expired_tip.setVisibility(View.GONE);
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(myselfContext, failReason, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View view) {
        // Must be set before any task is built, because every callback, toast and dialog below
        // uses this activity.
        myselfContext = this.getActivity();
        findViews(view);
        setListener();
        init();
    }
    /**
     * 查找控件
     * @param rootView
     */
    private void findViews(View rootView) {
        ll_to_expired_tip = rootView.findViewById(R.id.ll_to_expired_tip);
        iv_close = rootView.findViewById(R.id.iv_close);
        tipText = rootView.findViewById(R.id.tv_tip);
        btn_buy = rootView.findViewById(R.id.btn_buy);
    }

    private void init() {
    }
    private void setListener() {
    }
    /**
     * 更新状态
     */
    protected void requestFeatureUsingState(){
        // On success the returned DtoFeature goes to initUsingState; on failure only a toast is
        // shown and the views keep whatever state they had.
        FeatureRequest request = new FeatureRequest();
        request.feature = getFeature();
        QueryFeatureTask task = new QueryFeatureTask(myselfContext, new TaskCallback<ResponseResult<DtoFeature>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<DtoFeature> result) {
                String failReason = myselfContext.getString(R.string.load_failed);
                boolean isSuccess = false;
                if (result != null) {
                    failReason = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        DtoFeature feature = result.resultObject;
                        initUsingState(feature);
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(myselfContext, failReason, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setFeatureRequest(request);
        task.execute();
    }
    /**
     * 根据功能使用状态进行处理
     * @param feature
     */
    private void initUsingState(DtoFeature feature){
        // A null feature, or any state other than the four compared below, leaves the banner and
        // buttons untouched.
        if(feature != null){
            String status = feature.expireState;
            if("TRIAL_EXPIRED".equals(status) || "BOUGHT_EXPIRED".equals(status)){
                ll_to_expired_tip.setVisibility(View.GONE);
                showTipDialog(status);
            }else if("TRIAL_TO_EXPIRED".equals(status) || "BOUGHT_TO_EXPIRED".equals(status)){
                ll_to_expired_tip.setVisibility(View.VISIBLE);
                // setOnClickListener replaces any earlier listener, so repeated queries do not
                // stack click handlers on the close icon or buy button.
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeExpireTip();
                    }
                });
                String tip = feature.tip;
                // A null or empty tip keeps whatever text tv_tip already shows; otherwise the tip
                // is parsed as HTML before display.
                if(tip != null && tip.length() > 0){
                    tipText.setText(Html.fromHtml(tip));
                }
                // Trial users get the buy-now label and past buyers the rebuy label; both buttons
                // then open the same screen below.
                if("TRIAL_TO_EXPIRED".equals(status)){
                    btn_buy.setText(getString(R.string.buy_now));
                }else if("BOUGHT_TO_EXPIRED".equals(status)){
                    btn_buy.setText(getString(R.string.reBuy));
                }
                btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openVersionOrIntroduce(myselfContext);
                    }
                });
            }
        }
    }
    /**
     * 提示已过期对话框
     * @param status
     */
    private void showTipDialog(String status){
        // A new dialog is built on every call. Cancel finishes the host activity; confirm opens
        // the version or introduction screen through ActivityNavigator.
        commonTipDialog = new MessageDialog(myselfContext, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                myselfContext.finish();
            }

            @Override
            public void onConfirmClick() {
                ActivityNavigator.openVersionOrIntroduce(myselfContext);
            }
        });
        commonTipDialog.setFinishOnBack(true);
        // Only the two expired states set texts and show the dialog; any other status leaves it
        // built but never shown.
        if("TRIAL_EXPIRED".equals(status)){
            commonTipDialog.setTitleText(getString(R.string.trial_period_is_over));
            commonTipDialog.setMessage(getString(R.string.buy_tip));
            commonTipDialog.setConfirmText(getString(R.string.buy_now_confirm));
            commonTipDialog.show();
        }else if("BOUGHT_EXPIRED".equals(status)){
            commonTipDialog.setTitleText(getString(R.string.boutht_period_is_over));
            commonTipDialog.setMessage(getString(R.string.reBuy_tip));
            commonTipDialog.setConfirmText(getString(R.string.reBuy_confirm));
            commonTipDialog.show();
        }
    }
}
