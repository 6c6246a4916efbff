/*
 * Saves partner rule settings for either shareholders or distributors, choosing the endpoint from
 * the shareholder flag and posting the stored detail object itself as the body. The reply is
 * parsed into the same PartnerRuleSettingDetail type. setDetail and setShareholder must be called
 * before the task runs; doInBackground does not call super.doInBackground.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PartnerRuleSettingDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 修改股东或分销商的合伙人规则设置
 */
public class PartnerRuleSettingTask extends BaseApiTask<PartnerRuleSettingDetail> {
    private Activity activity;
    /**
     * Sent unchanged as the body; null if setDetail was never called.
     */
    private PartnerRuleSettingDetail detail;
    /**
     * Defaults to false, which selects the distributor endpoint.
     */
    private boolean shareholder;

    public PartnerRuleSettingTask(Activity activity, TaskListener<ResponseResult<PartnerRuleSettingDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setDetail(PartnerRuleSettingDetail detail) {
        this.detail = detail;
    }

    public void setShareholder(boolean shareholder) {
        this.shareholder = shareholder;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PartnerRuleSettingDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PartnerRuleSettingDetail> doInBackground(String... params) {
        ResponseResult<PartnerRuleSettingDetail> result = null;
        String url;
        // For example, setShareholder(true) posts to "/shareholder/editPartnerRuleSetting";
        // leaving it unset or false posts to "/distributor/editPartnerRuleSetting".
        if(shareholder){
            url="/shareholder/editPartnerRuleSetting";
        }else {
            url="/distributor/editPartnerRuleSetting";
        }
        try {
            Type type = new TypeToken<ResponseResult<PartnerRuleSettingDetail>>() {
            }.getType();
            result = ApiClient.post(activity, url, detail, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<PartnerRuleSettingDetail> result) {
        super.onPostExecute(result);
    }
}
