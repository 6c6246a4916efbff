/*
 * Logs in with a trial account in the background and returns the signed-in user info. The
 * TrialInfo set before running is posted to the path held in the static endpoint field. Run-time
 * params only reach the base doInBackground.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.TrialInfo;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 体验账号登录
 */
public class TrialLoginTask extends BaseApiTask<UserInfo> {
    private Activity activity;
    /**
     * Null until setTrialInfo is called.
     */
    private TrialInfo trialInfo;
    /**
     * Public and static, so one value is shared by every instance and any code may replace it;
     * each run posts to whatever it holds when doInBackground reaches the call.
     */
    public static String endpoint = "/trial/loginV5_2_0";

    public TrialLoginTask(Activity activity, TaskListener<ResponseResult<UserInfo>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setTrialInfo(TrialInfo trialInfo) {
        this.trialInfo = trialInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<UserInfo>> listener) {
        super.setListener(listener);
    }


    @Override
    protected ResponseResult<UserInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<UserInfo> ret = null;
        try {
            Type resultType = new TypeToken<ResponseResult<UserInfo>>() {
            }.getType();
            ret = ApiClient.post(activity, endpoint, trialInfo, resultType);
        } catch (Exception e) {

            // Printed only, so a failed login returns null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<UserInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

}
