/*
 * Reads partner rule settings for one of two roles: setShareholder chooses between the shareholder
 * and distributor endpoints, and doInBackground posts to the chosen one with no body and returns
 * ResponseResult<PartnerRuleSettingDetail>, or null if the post throws. The same detail type is
 * parsed on both paths.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PartnerRuleSettingDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class QueryPartnerRuleSettingTask extends BaseApiTask<PartnerRuleSettingDetail> {
    /**
     * Defaults to false, so a task run without calling setShareholder queries the distributor
     * path.
     */
    private boolean isShareholder;

    public QueryPartnerRuleSettingTask(Activity activity,
                                   TaskListener<ResponseResult<PartnerRuleSettingDetail>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }
    /**
     * Must be called before execution to take effect, since the flag is read only when
     * doInBackground builds the path.
     */
    public void setShareholder(boolean shareholder) {
        isShareholder = shareholder;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PartnerRuleSettingDetail>> listener) {
        super.setListener(listener);
    }

    private Activity activity = null;


    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<PartnerRuleSettingDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<PartnerRuleSettingDetail> result = null;

        String path= isShareholder?"/shareholder/queryPartnerRuleSetting":"/distributor/queryPartnerRuleSetting";
        try {
            Type type = new TypeToken<ResponseResult<PartnerRuleSettingDetail>>() {
            }.getType();
            // No body is sent; the role is carried only by the path chosen above.
            result = ApiClient.post(activity,path, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<PartnerRuleSettingDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
