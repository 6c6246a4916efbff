/*
 * Checks an authorization status on the server: doInBackground posts to the check-auth path with
 * no request body and returns the reply parsed as ResponseResult<LakalaCheckAuthResult>, or null
 * if the post throws. It has no setters or parameters, so the Activity from the constructor is its
 * only input.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LakalaCheckAuthResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class LakalaCheckAuthTask extends BaseApiTask<LakalaCheckAuthResult> {
    public LakalaCheckAuthTask(Activity activity,
                               TaskListener<ResponseResult<LakalaCheckAuthResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<LakalaCheckAuthResult>> listener) {
        super.setListener(listener);
    }

    /**
     * Assigned in the constructor after this null initializer has run; used only as the first
     * argument of ApiClient.post.
     */
    private Activity activity = null;

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<LakalaCheckAuthResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<LakalaCheckAuthResult> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<LakalaCheckAuthResult>>() {
            }.getType();
            // A null body means the endpoint is called with nothing but the path and the Activity.
            responseResult = ApiClient.post(activity,"/lakala/checkAuth", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<LakalaCheckAuthResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
