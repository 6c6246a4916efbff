/*
 * Fetches system setting details on a background thread and returns them as a
 * ResponseResult<SettingDetailResult>. The task takes no request object, only the activity and the
 * listener given to the constructor. Failures are caught, printed, and turned into a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class SettingDetailTask extends BaseApiTask<SettingDetailResult> {

    /**
     * Kept only so it can be passed to ApiClient.post.
     */
    private Activity activity;


    public SettingDetailTask(Activity context, TaskListener<ResponseResult<SettingDetailResult>> listener) {
        super(context, listener);
        this.activity = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<SettingDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<SettingDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<SettingDetailResult> response = null;

        try {
            Type responseType = new TypeToken<ResponseResult<SettingDetailResult>>() {
            }.getType();
            // No request object exists for this query, so null stands in for the body argument.
            response = ApiClient.post(activity, "/systemSetting/querySettingDetail", null, responseType);
        } catch (Exception e) {
            // On any exception, response stays null for the base onPostExecute.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<SettingDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
