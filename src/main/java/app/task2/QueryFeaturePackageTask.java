/*
 * Queries "/feature/queryCurrentFeaturePackageIntroduction" and returns the reply as a
 * ResponseResult wrapping a FeatureCheckSetResult. It takes no request object, because
 * doInBackground always passes a null body, so constructing the task is enough to prepare it. The
 * other overrides add nothing to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FeatureCheckSetResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class QueryFeaturePackageTask extends BaseApiTask<FeatureCheckSetResult> {
    private Activity activity;

    public QueryFeaturePackageTask(Activity activity, TaskListener<ResponseResult<FeatureCheckSetResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<FeatureCheckSetResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<FeatureCheckSetResult> doInBackground(String... params) {
        // Called for its effect only; the value the base implementation returns is thrown away.
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<FeatureCheckSetResult>>() {
            }.getType();
            // null is passed as the body on every run; if the call throws, the trace is printed
            // and null is returned.
            result = ApiClient.post(activity, "/feature/queryCurrentFeaturePackageIntroduction", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<FeatureCheckSetResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
