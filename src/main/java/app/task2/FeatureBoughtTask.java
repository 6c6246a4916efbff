/*
 * Posts a FeatureBoughtRequest to the server's feature purchase endpoint. It returns a
 * ResponseResult whose payload is typed Void. The request is supplied through setRequest and read
 * in doInBackground after the base doInBackground call. Any exception while posting is printed and
 * replaced by a null result, so a null in onPostExecute marks a failed call.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FeatureBoughtRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class FeatureBoughtTask extends BaseApiTask<Void> {
    /**
     * Set this before the task executes; the post reads it as-is.
     */
    private FeatureBoughtRequest request;
    private Activity activity;

    public FeatureBoughtTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(FeatureBoughtRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> responseResult;
        try {
            // Gson needs the token to resolve the generic ResponseResult<Void> at runtime.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/feature/bought", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // This satisfies definite assignment and reports the failure as null.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
