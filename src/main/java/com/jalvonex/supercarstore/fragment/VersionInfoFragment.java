/*
 * Shows the current company's version details: wallet balance, version name and validity, upgrade
 * and renew buttons, the features of the matching package and the purchased add-on features.
 * initView registers the fragment with EventBus, finds the views, wires up clicks and calls init,
 * which fills in the company name and starts loadVersionInfo. That task's result either sends the
 * user to the version sales screen and closes this one, when the version is NOT_BOUGHT, or goes to
 * showVersionInfo. showVersionInfo caches balance and versionInfo for the balance, upgrade and
 * renew clicks. EventBus messages reload the data after a wallet charge or an upgrade and close
 * the screen after a company switch; onDestroy unregisters the fragment.
 */
package com.jalvonex.supercarstore.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BalanceDetailResult;
import com.jalvonex.supercarstore.model.BasePagingRequest;
import com.jalvonex.supercarstore.model.CompanyVersionInfo;
import com.jalvonex.supercarstore.model.DtoFeature;
import com.jalvonex.supercarstore.model.DtoFeaturePackage;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FeatureCheckSetResult;
import com.jalvonex.supercarstore.model.IncomeAndExpense;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.SellVersionFunctionView;
import recycleradapter.CommonRecyclerAdapter;
import recyclerholder.ItemViewHolder;
import permission.UserSession;
import app.task2.IncomeAndExpenseListTask;
import app.task2.QueryFeaturePackageTask;
import app.util3.CharSequenceUtils;
import app.util3.CollectionUtils;
import app.util3.DensityUtils;
import app.util3.MoneyUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class VersionInfoFragment extends BaseProgressFragment implements View.OnClickListener {

    private FragmentActivity activity;


    private TextView titleText;

    private SellVersionFunctionView featureView;

    private LinearLayout contentLayout;

    private TextView companyNameText;

    private TextView versionNameText;

    private TextView validityText;
    private Button upgradeButton;
    private Button renewButton;

    /*余额相关*/
    private LinearLayout balanceLayout;
    private TextView balanceText;
    /**
     * Formatted wallet balance from the last showVersionInfo, handed to the recharge screen; null
     * before the first successful load.
     */
    private String balance;

    /**
     * Passed unchanged to the upgrade and renew screens; null until loaded or when the response
     * carries none.
     */
    private CompanyVersionInfo versionInfo;

    /*功能权限*/
    private RecyclerView featureList;

    private void findViews(View view) {
        titleText = (TextView) view.findViewById(R.id.titlebar_text);
        featureView = (SellVersionFunctionView) view.findViewById(R.id.version_info_features);
        companyNameText = (TextView) view.findViewById(R.id.version_info_company_name);

        contentLayout = (LinearLayout) view.findViewById(R.id.version_info_request_content);
        balanceText = (TextView) view.findViewById(R.id.version_info_balance);
        versionNameText = (TextView) view.findViewById(R.id.version_name_text);
        upgradeButton = (Button) view.findViewById(R.id.version_info_upgrade);
        renewButton = (Button) view.findViewById(R.id.version_info_renewal_fees);
        balanceLayout = (LinearLayout) view.findViewById(R.id.balance_layout);
        validityText = (TextView) view.findViewById(R.id.validity_text);

        featureList = (RecyclerView) view.findViewById(R.id.features_list);
    }

    /**
     * 展示版本信息
     */
    private void showVersionInfo(FeatureCheckSetResult result) {

        contentLayout.setVisibility(View.VISIBLE);

        // The balance is formatted, prefixed with ¥ and shown even when the response has no
        // versionInfo.
        balance = MoneyUtils.formatMoney(result.walletBalance);
        balanceText.setText("¥" + balance);
        balanceText.setVisibility(View.VISIBLE);

        versionInfo = result.versionInfo;
        if (versionInfo != null) {
            versionNameText.setVisibility(View.VISIBLE);
            versionNameText.setText(versionInfo.versionName);

            // Validity text order: a sign type with value "1" shows its own desc, otherwise a
            // forever-valid version shows "永久有效", otherwise the expiry time is shown.
            if (versionInfo.signTypeOption != null && "1".equals(versionInfo.signTypeOption.value)) {
                validityText.setVisibility(View.VISIBLE);
                validityText.setText(versionInfo.signTypeOption.desc);
            } else if (versionInfo.validForever) {
                validityText.setVisibility(View.VISIBLE);
                validityText.setText("永久有效");
            } else {
                // An empty expiredTime leaves validityText unchanged.
                if (!TextUtils.isEmpty(versionInfo.expiredTime)) {
                    String validNum = versionInfo.expiredTime;
                    validityText.setVisibility(View.VISIBLE);
                    // A value shaped like "yyyy-MM-dd HH:mm:ss" is cut to "yyyy.MM.dd" before "到期"
                    // is appended; values of 10 characters or fewer are shown unchanged, dashes
                    // included.
                    if (validNum.length() > 10) {
                        validNum = validNum.substring(0, 10);
                        validNum = validNum.replaceAll("-", ".");
                    }

                    validityText.setText(validNum + "到期");
                }
            }

            // BASIC and ELITE never show upgrade; any other type shows it when the sign type value
            // is "1" or the version is not valid forever. A CHAIN version that is valid forever
            // with no sign type keeps it hidden.
            if ("BASIC".equals(versionInfo.versionInfoType) || "ELITE".equals(versionInfo.versionInfoType)) {
                upgradeButton.setVisibility(View.GONE);
            } else if (versionInfo.signTypeOption != null&& "1".equals(versionInfo.signTypeOption.value) || !versionInfo.validForever) {
                upgradeButton.setVisibility(View.VISIBLE);
            } else {
                upgradeButton.setVisibility(View.GONE);
            }

            // All types except CHAIN, including a null type, show the renew button.
            if ("CHAIN".equals(versionInfo.versionInfoType)) {
                //连锁版隐藏续费
                renewButton.setVisibility(View.GONE);
            } else {
                renewButton.setVisibility(View.VISIBLE);
            }
            //功能权限
            ArrayList<DtoFeaturePackage> packages = result.featurePackages;
            // Uses the first package whose featurePackage equals versionInfoType; if none matches,
            // featureView is shown but setFeatures is not called.
            if (!CollectionUtils.isEmpty(packages)) {
                featureView.setVisibility(View.VISIBLE);
                for (DtoFeaturePackage featurePackage : packages) {
                    if (CharSequenceUtils.isContentEqual(featurePackage.featurePackage, versionInfo.versionInfoType)) {
                        featureView.setFeatures(featurePackage.features, null, activity);
                        break;
                    }
                }
            }
        }

        // Purchased features are shown whether or not versionInfo is present; an empty list leaves
        // featureList as it is.
        List<DtoFeature> purchasedFeatures = result.purchasedFeatures;
        if (!CollectionUtils.isEmpty(purchasedFeatures)) {
            showFeatures(purchasedFeatures);
        }
    }

    private void showFeatures(List<DtoFeature> features) {
        // Each call installs a new layout manager and adapter, so a reload replaces the rows.
        featureList.setLayoutManager(new LinearLayoutManager(activity));
        CommonRecyclerAdapter<DtoFeature> adapter = new CommonRecyclerAdapter<DtoFeature>(activity, R.layout.item_version_info_feature, features) {
            @Override
            public void convert(ItemViewHolder holder, DtoFeature feature) {
                TextView nameView = (TextView) holder.getView(R.id.version_info_feature_name);
                TextView expirationView = (TextView) holder.getView(R.id.version_info_feature_expiration);
                LinearLayout warningView = (LinearLayout) holder.getView(R.id.version_info_feature_warning);
                nameView.setText(feature.name);
                // The expiry line appears only for BOUGHT features with a non-empty expiredTime,
                // reading "有效期：" + time + "到期".
                if ("BOUGHT".equals(feature.usingState) && !TextUtils.isEmpty(feature.expiredTime)) {

                    expirationView.setVisibility(View.VISIBLE);
                    String expiredTime = feature.expiredTime + "到期";
                    expirationView.setText("有效期：" + expiredTime);
                } else {
                    expirationView.setVisibility(View.GONE);
                }

                // The warning appears for features that are not valid forever; tapping it opens a
                // message dialog with an empty title and the renewal_warning text.
                warningView.setVisibility(feature.validForever ? View.GONE : View.VISIBLE);
                warningView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DensityUtils.showMessageDialog(activity, "", VersionInfoFragment.this.getString(R.string.renewal_warning));
                    }
                });
            }
        };
        featureList.setAdapter(adapter);
    }

    private void init() {
        titleText.setText("版本介绍");
        UserInfo user = UserSession.getUserInfo();
        // The company name is filled in only when both the user and curCompany are present;
        // otherwise the layout's own text stays.
        if (user != null && user.curCompany != null) {
            companyNameText.setText(user.curCompany.companyName);
        }

        loadVersionInfo();
    }

    /**
     * 查询全部功能的使用状态
     */
    private void queryFeatureState() {
        // Has BaseApiTask refresh the using state of every feature; called just before the screen
        // closes for an unbought version.
        BaseApiTask.queryAllFeatureUsingState(activity);
    }

    /**
     * 查询版本信息
     */
    private void loadVersionInfo() {
        QueryFeaturePackageTask task = new QueryFeaturePackageTask(activity, new TaskListener<ResponseResult<FeatureCheckSetResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<FeatureCheckSetResult> result) {
                dismissProgressDialog();
                boolean boo = false;
                String msg = activity.getString(R.string.query_no);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        boo = true;
                        // When the version is NOT_BOUGHT, the sales screen opens with flag false,
                        // feature states are refreshed and the activity finishes instead of
                        // showing the data.
                        if (result.resultObject.versionInfo != null && "NOT_BOUGHT".equals(result.resultObject.versionInfo.usingState)) {
                            //未购买版本时跳转到版本介绍页
                            ActivityNavigator.openSellVersionsIntroduceWithFlag(activity,false);
                            queryFeatureState();
                            activity.finish();
                        }else {
                            showVersionInfo(result.resultObject);
                        }


                    }
                }
                // A failure shows the server msg, or the query_no text when the response is null.
                if (!boo) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    /**
     * 显示余额明细
     */
    private void showBalanceDetail() {

        // Requests the first page, start 0 and max 10; only the success flag is used, and success
        // opens the recharge screen with the cached balance.
        BasePagingRequest request = new BasePagingRequest();
        request.setStart(0);
        request.setMax(10);
        IncomeAndExpenseListTask task = new IncomeAndExpenseListTask(activity, new TaskListener<ResponseResult<BalanceDetailResult<IncomeAndExpense>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<BalanceDetailResult<IncomeAndExpense>> result) {
                dismissProgressDialog();

                String msg = activity.getString(R.string.query_no);
                boolean boo = false;

                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        boo = true;
                        ActivityNavigator.openBalanceRecharge(activity, balance);
                    }
                }
                if (!boo) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
        task.setRequest(request);
        task.execute();
    }


    private void bindClicks(View view) {
        // The title bar back button closes the host activity.
        view.findViewById(R.id.titlebar_return).setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        renewButton.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_version_info;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();

        // Registered before init so that events can trigger reloads while the fragment lives;
        // onDestroy unregisters only if still registered.
        EventBus.getDefault().register(this);

        findViews(view);
        bindClicks(view);

        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                activity.finish();
                break;

            case R.id.version_info_upgrade:
                // Upgrade and renew open the same screen with the cached versionInfo and differ
                // only in the last argument, 2 for upgrade and 1 for renew.
                ActivityNavigator.openAppSellVersionsUpgrade(activity, versionInfo, 2);
                break;

            case R.id.version_info_renewal_fees:
                ActivityNavigator.openAppSellVersionsUpgrade(activity, versionInfo, 1);
                break;

            case R.id.balance_layout:
                showBalanceDetail();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage event) {
        // Each action is checked separately; a wallet charge or an upgrade re-runs loadVersionInfo
        // to refresh the balance and version state.
        if ("wallet_charge_success".equals(event.getAction())) {
            //钱包充值成功 刷新余额
            loadVersionInfo();
        }
        if ("app_sell_versions_upgrade_success".equals(event.getAction())) {
            loadVersionInfo();
        }

        // A company switch closes the screen, since the data shown belongs to the previous
        // company.
        if ("switch_company_success".equals(event.getAction())) {
            activity.finish();
        }
    }

}
