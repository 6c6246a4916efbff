/*
 * Reads the red-point settings from the system settings endpoint in the background. It takes no
 * input: the post has a null body and run-time params only reach the base doInBackground. The
 * reply is typed as RedPointSetting inside a ResponseResult, or is null when the call throws.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RedPointSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 查询红点设置
 */
public class QueryRedPointSettingTask extends BaseApiTask<RedPointSetting> {
    /**
     * The context passed to ApiClient.post.
     */
    private Activity activity;

    public QueryRedPointSettingTask(Activity activity, TaskListener<ResponseResult<RedPointSetting>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<RedPointSetting>> listener) {
        super.setListener(listener);
    }


    @Override
    protected ResponseResult<RedPointSetting> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<RedPointSetting> ret = null;
        try {
            // An anonymous TypeToken subclass is used so the reply type survives erasure.
            Type resultType = new TypeToken<ResponseResult<RedPointSetting>>() {
            }.getType();
            // A null body is sent on every call; there is no setter to supply one.
            ret = ApiClient.post(activity, "/systemSetting/queryRedPointSetting", null, resultType);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<RedPointSetting> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

}
