/*
 * Deletes a service. It posts a GoodsServiceRequest, supplied beforehand through setRequest, to
 * the service delete endpoint. The result is a ResponseResult with a Void payload, so success or
 * failure can be read only from the wrapper.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @see 删除服务
 */
public class GoodsServiceDeleteTask extends BaseApiTask<Void> {
    /**
     * Identifies the service to delete and is posted unchanged. If setRequest was not called, null
     * is passed as the body.
     */
    private GoodsServiceRequest request;
    private Activity activity;

    public GoodsServiceDeleteTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(GoodsServiceRequest request) {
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
        ResponseResult<Void> response = null;
        try {
            // Void as the payload type means the reply carries no data beyond the ResponseResult
            // fields themselves.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            response = ApiClient.post(activity, "/service/delete", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the post or the decoding threw; the exception is printed and swallowed.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
