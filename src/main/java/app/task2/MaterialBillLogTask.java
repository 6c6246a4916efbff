/*
 * Fetches the log entries for a material bill and returns them as a ResponseResult wrapping a List
 * of LogByMaterialBillResult. A QueryBillLogDetailRequest must be given through setRequest before
 * the task runs. doInBackground posts it to the fixed material log path and returns whatever
 * ApiClient.post yields.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LogByMaterialBillResult;
import com.jalvonex.supercarstore.model.QueryBillLogDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class MaterialBillLogTask extends BaseApiTask<List<LogByMaterialBillResult>> {
    private Activity activity;
    /**
     * Request body for the log query; it stays null until setRequest is called.
     */
    private QueryBillLogDetailRequest request;

    public MaterialBillLogTask(Activity context, TaskListener<ResponseResult<List<LogByMaterialBillResult>>> listener) {
        super(context, listener);
        this.activity = context;
    }

    public void setRequest(QueryBillLogDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<LogByMaterialBillResult>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<LogByMaterialBillResult>> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<List<LogByMaterialBillResult>> result = null;
        try {
            // Keeps List<LogByMaterialBillResult> inside the wrapper at runtime, so the element
            // type is available to ApiClient.post.
            Type type = new TypeToken<ResponseResult<List<LogByMaterialBillResult>>>() {
            }.getType();
            result = ApiClient.post(activity, "/material/listLogByMaterialBillId", request, type);
        } catch (Exception e) {
            // Errors are printed, not rethrown, so a failure shows up as a null return.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<List<LogByMaterialBillResult>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
