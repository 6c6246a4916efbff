/*
 * Base for network tasks whose result is a ResponseResult. Before running it checks connectivity,
 * and it forwards progress and results to an optional TaskListener. After each result it reacts to
 * a few result codes: a 403 confirm dialog, a store-switch dialog, and a cloud-storage check. It
 * then drains the static CHANGEFLAG fields, each non-empty one triggering either a push-flag clear
 * or a company switch. A successful clear refreshes, by type, roles, home functions, selected
 * functions, feature flags, dealer info or cloud-storage status, which are written to LocalStore
 * and announced by broadcast or EventBus. Subclasses supply doInBackground; the base returns null.
 */
package com.jalvonex.supercarstore.task.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.fragment.PersonalCenterFragment;
import com.jalvonex.supercarstore.model.ClearPushFlagsRequest;
import com.jalvonex.supercarstore.model.CloudStorageBean;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FeatureCheckSetResult;
import com.jalvonex.supercarstore.model.FunctionItem;
import com.jalvonex.supercarstore.model.FunctionResult;
import com.jalvonex.supercarstore.model.PushFlag;
import com.jalvonex.supercarstore.model.QueryAllFeatureResult;
import com.jalvonex.supercarstore.model.QueryAuthMarkResult;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;

import app.task2.QueryAllFeatureTask;
import app.task2.SelectedFunctionListTask;
import app.task2.HomeFunctionTask;
import app.task2.AuthMarkQueryTask;
import app.task2.SwitchCompanyTask;
import app.task2.QueryFeaturePackageTask;
import app.task2.ClearPushFlagsTask;

import app.util3.NetworkUtils;
import app.util3.DateUtils;
import app.util3.DialogHelper;

/**
 * 所有获取数据的异步任务的基类
 */
public abstract class BaseApiTask<T> extends AsyncRequestTask<String, String, ResponseResult<T>> {
    public static String APP_UPDATE_MODE;
    /**
     * Public and static, so every task instance shares them. onPostExecute consumes each non-empty
     * value once and blanks it before acting. Values in 0, 1, 5 and 7 become the version sent in a
     * push-flag clear of the same number. Any non-empty value in 2, 4 or 6 only triggers a company
     * switch.
     */
    public static String CHANGEFLAG0, CHANGEFLAG1, CHANGEFLAG2, CHANGEFLAG4, CHANGEFLAG5, CHANGEFLAG6, CHANGEFLAG7;
    /**
     * May be null; every callback below checks it first, and with no listener the connectivity
     * check in onPreExecute is skipped too.
     */
    private TaskListener<ResponseResult<T>> listener;
    /**
     * Used for the connectivity check, string lookups, broadcasts and dialogs; onPostExecute stops
     * its follow-up work once this Activity is finishing.
     */
    private Activity context;
    /**
     * Shared by all instances: raised when a push-flag clear starts and lowered when its result
     * arrives, and while raised clearPushFlags drops new requests.
     */
    private static boolean requestIsRunning;
    /**
     * Kept in a field so the dialog's own button callbacks can dismiss the instance that showed
     * them.
     */
    private MessageDialog commonTipDialog;

    /**
     * onPreExecute reads the listener, so it must be attached before execute for the network check
     * and callbacks to happen.
     */
    public void setListener(TaskListener<ResponseResult<T>> listener) {
        this.listener = listener;
    }

    public BaseApiTask(Activity context, TaskListener<ResponseResult<T>> listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * Without a listener the task runs and handles change flags but reports to no one until
     * setListener is called.
     */
    public BaseApiTask(Activity context) {
        this.context = context;
    }

    /**
     * 清除推送标志，成功后按类型刷新相应数据
     */
    private void clearPushFlags(final int type, String version) {
        // A dropped call is not retried, and the caller has already blanked its CHANGEFLAG, so
        // that version is not sent.
        if (requestIsRunning) {
            return;
        }
        // The request holds exactly one PushFlag, carrying the type number and the version taken
        // from the matching CHANGEFLAG.
        PushFlag pushFlag = new PushFlag();
        pushFlag.type = type;
        pushFlag.version = version;
        ArrayList<PushFlag> pushFlags = new ArrayList<PushFlag>();
        pushFlags.add(pushFlag);
        ClearPushFlagsRequest request = new ClearPushFlagsRequest();
        request.pushFlags = pushFlags;
        ClearPushFlagsTask clearPushFlagsTask = new ClearPushFlagsTask(context,
                new TaskListener<ResponseResult<Void>>() {

                    @Override
                    public void onPreExecute() {
                        requestIsRunning = true;
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<Void> responseResult) {
                        // Lowered before the result is inspected, so a null or failed response
                        // also frees the guard for the next clear.
                        requestIsRunning = false;
                        context.getString(R.string.error_remote);
                        if (responseResult != null) {
                            if (responseResult.success) {
                                // Type 0 refreshes roles (which also shows the permission-changed
                                // dialog), home functions and selected functions. Type 1 refreshes
                                // home functions and feature flags. Type 5 broadcasts a
                                // dealer-info update, and type 7 rechecks cloud storage. Any other
                                // type does nothing more.
                                if (type == 0) {
                                    queryAuthMark();
                                    queryHomePageFunction();// 查询变更后的首页功能
                                    queryAllSelectMarkFunction();// 刷新当前更多界面的数据
                                } else if (1 == type) {
                                    queryHomePageFunction();// 查询变更后的首页功能
                                    queryAllFeatureUsingState(context);
                                } else if (5 == type) {
                                    Intent intent = new Intent("intent_key_update_company_dealer_info");
                                    context.sendBroadcast(intent);
                                } else if (7 == type) {
                                    queryFeatureCheckSet();
                                }
                            }
                        }
                    }
                });
        clearPushFlagsTask.setRequest(request);
        clearPushFlagsTask.execute();
    }

    /**
     * 查询登录用户拥有的角色信息
     */
    private void queryAuthMark() {
        // On success the returned role marks replace authMark on the cached UserInfo.
        AuthMarkQueryTask authMarkQueryTask = new AuthMarkQueryTask(context,
                new TaskListener<ResponseResult<QueryAuthMarkResult>>() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<QueryAuthMarkResult> responseResult) {
                        context.getString(R.string.error_remote);
                        if (responseResult != null) {
                            if (responseResult.success) {
                                // With no cached user the marks are discarded, but the roles
                                // broadcast and the tip dialog below still happen.
                                UserInfo userInfo = LocalStore.getUserInfo();
                                if (userInfo != null) {
                                    userInfo.authMark = responseResult.resultObject;
                                    LocalStore.setUserInfo(userInfo);
                                }
                                Intent action_refresh_roles = new Intent(PersonalCenterFragment.refreshRolesAction);
                                context.sendBroadcast(action_refresh_roles);
                                // The dialog's confirm button opens the index screen.
                                showTipDialog();
                            }
                        }
                    }

                });
        authMarkQueryTask.execute();
    }


    /**
     * 获取登录用户拥有的权限标志
     */
    public static void queryAllFeatureUsingState(final Activity activity) {
        // Static, so it can be started from any Activity. It copies featureList and versionInfo
        // from the result onto the cached UserInfo and sends no broadcast or event itself.
        QueryAllFeatureTask queryAllFeatureTask = new QueryAllFeatureTask(
                activity,
                new TaskListener<ResponseResult<QueryAllFeatureResult>>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<QueryAllFeatureResult> responseResult) {
                        activity.getString(R.string.error_remote);
                        if (responseResult != null) {
                            // Both success and a non-null resultObject are required before
                            // anything is written.
                            if (responseResult.success
                                    && responseResult.resultObject != null) {
                                UserInfo userInfo = LocalStore.getUserInfo();
                                if (userInfo != null) {
                                    userInfo.featureList = responseResult.resultObject.featureList;
                                    userInfo.versionInfo = responseResult.resultObject.versionInfo;
                                    LocalStore.setUserInfo(userInfo);
                                }
                            }

                        }
                    }
                });
        queryAllFeatureTask.execute();
    }

    // 切换门店
    private void switchCompany() {
        // Needs a cached user with a current company; otherwise no request is sent.
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo == null) {
            return;
        }
        // Captured as final so the callback can put the same company back on the UserInfo the
        // server returns.
        final Company curCompany = userInfo.curCompany;
        if (curCompany == null) {
            return;
        }
        SwitchCompanyTask switchCompanytask = new SwitchCompanyTask(context,
                new TaskListener<ResponseResult<UserInfo>>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<UserInfo> responseResult) {
                        context.getString(R.string.error_remote);
                        if (responseResult != null) {
                            if (responseResult.success) {
                                UserInfo userInfo = responseResult.resultObject;
                                if (userInfo != null) {
                                    // The server's UserInfo replaces the cached one wholesale,
                                    // carrying over only the previous current company.
                                    userInfo.curCompany = curCompany;
                                    LocalStore.setUserInfo(userInfo);
                                }
                                // Two notifications follow a successful switch: a console-title
                                // broadcast and an EventBus message. Both are sent even when
                                // resultObject is null.
                                Intent intent = new Intent("intent_key_update_console_title");
                                context.sendBroadcast(intent);

                                EventMessage message = new EventMessage();
                                message.setAction("update_shou_qian_ba_tip");
                                EventBus.getDefault().post(message);
                            }

                        }
                    }

                });
        // The company id is the only task parameter.
        switchCompanytask.execute(curCompany.companyId);
    }


    /**
     * 查询登录用户当前的首页功能
     */
    private void queryHomePageFunction() {
        HomeFunctionTask homeFunctionTask = new HomeFunctionTask(context,
                new TaskListener<ResponseResult<List<SubFunctionItem>>>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<List<SubFunctionItem>> responseResult) {
                        context.getString(R.string.error_remote);
                        if (responseResult != null) {
                            if (responseResult.success) {
                                // A null or empty list leaves the cache untouched and posts no
                                // refresh event.
                                if (responseResult.resultObject != null
                                        && responseResult.resultObject.size() > 0) {
                                    List<SubFunctionItem> subFunctionItemList = responseResult.resultObject;
                                    // FunctionResult is shared with queryAllSelectMarkFunction.
                                    // Each method writes only its own list field, then saves the
                                    // whole object, creating a new one when none is cached.
                                    FunctionResult allFunctionResult = LocalStore.getFunctionResult();
                                    if (allFunctionResult == null) {
                                        allFunctionResult = new FunctionResult();
                                    }
                                    allFunctionResult.subFunctionItemList = subFunctionItemList;
                                    LocalStore.setFunctionResult(allFunctionResult);
                                    EventMessage msg = new EventMessage();
                                    // Posted only after the home list has been saved, so receivers
                                    // reading LocalStore see the new list.
                                    msg.setAction("refresh_more_function_data");
                                    EventBus.getDefault().post(msg);
                                }
                            }

                        }
                    }

                });
        homeFunctionTask.execute();
    }

    /**
     * 查询选中的功能
     */
    private void queryAllSelectMarkFunction() {
        SelectedFunctionListTask task = new SelectedFunctionListTask(context,
                new TaskListener<ResponseResult<List<FunctionItem>>>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<List<FunctionItem>> responseResult) {
                        if (responseResult != null) {
                            if (responseResult.success) {
                                // Unlike the home list, an empty list is stored here; only null is
                                // skipped, and no event is posted.
                                if (responseResult.resultObject != null) {
                                    List<FunctionItem> functionItemList = responseResult.resultObject;
                                    FunctionResult allFunctionResult = LocalStore.getFunctionResult();
                                    if (allFunctionResult == null) {
                                        allFunctionResult = new FunctionResult();
                                    }
                                    allFunctionResult.functionItemList = functionItemList;
                                    LocalStore.setFunctionResult(allFunctionResult);
                                }
                            }
                        }
                    }
                });
        task.execute();
    }


    @Override
    protected void onProgressUpdate(String... values) {
        // Progress strings go to the listener unchanged.
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onProgressUpdate(values);
        }
    }

    @Override
    protected ResponseResult<T> doInBackground(String... params) {
        // Subclasses override this to run the request; left as is, onPostExecute receives null and
        // passes null to the listener.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            // When offline, the listener gets a failed result at once, cancel(true) is requested,
            // and the listener's onPreExecute is never called.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                listener.onPostExecute(getNoNetworkResult());
                cancel(true);
            } else {
                listener.onPreExecute();
            }
        }
    }

    @Override
    protected void onPostExecute(ResponseResult<T> result) {
        super.onPostExecute(result);
        if (result != null) {
            // This dialog is attempted before the finishing check, so it is tried even for a
            // finishing Activity.
            if ("403".equals(result.code)) {
                ActivityNavigator.showConfirmDialogIfAlive(context, result.msg);
            }
        }
        // For a finishing Activity nothing below runs: no flags are drained and the listener never
        // hears of the result.
        if (context.isFinishing()) {
            return;
        }
        // Both codes end handling early. The listener is not notified and the CHANGEFLAG fields
        // stay set for a later task to drain.
        if (result != null && "FEATURE.ESM00009".equals(result.code)) {
            DialogHelper.showStoreSwitchDialog(context, result.msg);
            return;
        } else if (result != null && "COMPANY_CLOUD_STORAGE.ESM00002".equals(result.code)) {
            queryFeatureCheckSet();
            return;
        }
        // Each flag is copied and then blanked before the call, so it is consumed even if
        // clearPushFlags drops it. Example: CHANGEFLAG5 = "v3" becomes "" and clearPushFlags(5,
        // "v3") is sent.
        if (CHANGEFLAG0 != null && CHANGEFLAG0.length() > 0) {
            String tempChangeFlag0 = CHANGEFLAG0;
            CHANGEFLAG0 = "";
            clearPushFlags(0, tempChangeFlag0);
        }
        if (CHANGEFLAG1 != null && CHANGEFLAG1.length() > 0) {
            String tempChangeFlag1 = CHANGEFLAG1;
            CHANGEFLAG1 = "";
            clearPushFlags(1, tempChangeFlag1);
        }
        // No value is passed on; with 2 and 6 both set, switchCompany runs twice and sends two
        // switch requests.
        if (CHANGEFLAG2 != null && CHANGEFLAG2.length() > 0) {
            CHANGEFLAG2 = "";
            switchCompany();
        }
        if (CHANGEFLAG4 != null && CHANGEFLAG4.length() > 0) {
            CHANGEFLAG4 = "";
            switchCompany();
        }
        if (CHANGEFLAG5 != null && CHANGEFLAG5.length() > 0) {
            String tempChangeFlag5 = CHANGEFLAG5;
            CHANGEFLAG5 = "";
            clearPushFlags(5, tempChangeFlag5);
        }
        if (CHANGEFLAG6 != null && CHANGEFLAG6.length() > 0) {
            CHANGEFLAG6 = "";
            switchCompany();
        }
        if (CHANGEFLAG7 != null && CHANGEFLAG7.length() > 0) {
            String tempChangeFlag7 = CHANGEFLAG7;
            CHANGEFLAG7 = "";
            clearPushFlags(7, tempChangeFlag7);
        }
        // The listener is told last, after any follow-up requests have been started.
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    /**
     * Only success=false and the message are set; code and resultObject keep their defaults.
     */
    private ResponseResult<T> getNoNetworkResult() {
        ResponseResult<T> noNetworkResult = new ResponseResult<T>();
        noNetworkResult.success = false;
        noNetworkResult.msg = "无网络，请检查手机网络";
        return noNetworkResult;
    }

    private ResponseResult<T> getEmptyResult() {
        ResponseResult<T> noNetworkResult = new ResponseResult<T>();
        noNetworkResult.success = false;
        noNetworkResult.msg = "暂无数据";
        return noNetworkResult;
    }

    private boolean isDifferentDay() {
        long currentTimeMillis = System.currentTimeMillis();
        Long lastTimeMillis = LocalStore.getLastRemindUpdateTime();
        if (lastTimeMillis == null) {
            return true;
        }
        if (DateUtils.isDifferentDay(currentTimeMillis, lastTimeMillis)) {
            return true;
        }
        return false;
    }

    private void queryFeatureCheckSet() {
        // Fetches the store's feature package and may warn about cloud-storage expiry. On any
        // failure it shows a toast with the server message, or with the remote-error string when
        // the response is null.
        QueryFeaturePackageTask queryFeaturePackage = new QueryFeaturePackageTask(context, new TaskListener<ResponseResult<FeatureCheckSetResult>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<FeatureCheckSetResult> data) {
                String msg = context.getString(R.string.error_remote);
                boolean success = false;
                if (data != null) {
                    // On a non-null response the server's message replaces the default, so a
                    // failed call toasts the server's text.
                    msg = data.msg;
                    if (data.success) {
                        success = true;
                        FeatureCheckSetResult chargeInfo = data.resultObject;
                        if (null != chargeInfo.cloudStorage) {
                            final CloudStorageBean cloudStorage = chargeInfo.cloudStorage;
                            if (!TextUtils.isEmpty(cloudStorage.expiredTime)) {
                                // Only the text before the first space is used, so a date-time
                                // value keeps just its date part.
                                String[] tempStrings = cloudStorage.expiredTime.split(" ");
                                String expiredTime = tempStrings[0];
                                int timeInterval = DateUtils.daysUntil(expiredTime);
                                // Up to 7 days shows a dialog. 0 to 7 (e.g. 3) uses code 1 with
                                // the about-to-expire wording, and a negative count (e.g. -2) uses
                                // code 2 with the expired wording. 10 shows nothing.
                                if (timeInterval <= 7) {
                                    if (timeInterval >= 0 && timeInterval <= 7) {
                                        showChargeDialog(1, cloudStorage);
                                    } else {
                                        showChargeDialog(2, cloudStorage);
                                    }
                                }
                            }
                        }
                    }

                }
                // A successful response never toasts, even when no dialog was needed.
                if (!success) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        queryFeaturePackage.execute();
    }

    /**
     * 提示续费
     */
    private void showChargeDialog(int chargeCode, final CloudStorageBean cloudStorage) {
        String msg = "";
        String startMsg = "本门店";
        String dialogTitle = "提示";
        String leftText = "切换门店";
        String rightText = "马上续费";
        String expireDate = "";
        UserInfo userInfo = LocalStore.getUserInfo();
        Company company = null;
        if (null != userInfo) {
            company = userInfo.curCompany;
        }
        // The message names the current company by its id, or by an empty string when no user or
        // company is cached.
        String companyStr = company != null ? company.companyId : "";
        String[] tempStrings = cloudStorage.expiredTime.split(" ");
        expireDate = tempStrings[0];
        // Codes other than 1 or 2 leave the message empty.
        if (chargeCode == 1) {
            msg = startMsg + "[" + companyStr + "]云存储服务即将于" + expireDate + "到期，到期后将无法继续使用存储服务，请尽快续费，如有疑问，请联系02000000000";
        } else if (chargeCode == 2) {
            msg = startMsg + "[" + companyStr + "]云存储服务已于" + expireDate + "到期，无法继续使用存储服务，请尽快续费，如有疑问，请联系02000000000";
        }
        // chargeCode == 1 is passed to the dialog as a flag. Confirm opens the renewal page for
        // this storage record, and cancel opens store switching.
        DialogHelper.showOptionDialog(context, dialogTitle,
                msg,
                leftText,
                rightText, chargeCode == 1, new DialogHelper.DialogCallback() {

                    @Override
                    public void onConfirmClick() {
                        ActivityNavigator.openSellVersionsIntroduce(context, cloudStorage);
                    }

                    @Override
                    public void onCancelClick() {
                        ActivityNavigator.openSwitchCompany(context);
                    }
                });

    }

    // 权限变更提示
    private void showTipDialog() {
        // Each call replaces the field with a new dialog, which the callbacks then dismiss through
        // the field.
        commonTipDialog = new MessageDialog(context, new MessageDialog.OnActionListener() {

            @Override
            public void onConfirmClick() {
                // 返回首页
                ActivityNavigator.openIndex(context);
                commonTipDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                commonTipDialog.dismiss();
            }
        });
        // Only the confirm button is shown; it is labelled with the login_out string and its
        // action opens the index screen.
        commonTipDialog.setCancelVisible(false);
        commonTipDialog.setFinishOnBack(true);
        commonTipDialog.setTitleText(context.getString(R.string.your_power_changed));
        commonTipDialog.setMessage(context.getString(R.string.your_power_changed_tips));
        commonTipDialog.setConfirmText(context.getString(R.string.login_out));

        commonTipDialog.show();
    }


}
