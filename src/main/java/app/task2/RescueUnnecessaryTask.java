/*
 * Marks a rescue as needing no handling. It posts a RescueRequest, supplied through setRequest, to
 * the rescue endpoint in the background step. The result is a ResponseResult with a Void payload,
 * so only the wrapper reports the outcome.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RescueRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/***
 * 标记救援无需处理
 */
public class RescueUnnecessaryTask extends
        BaseApiTask<Void> {
    /**
     * Identifies the rescue to mark. It is set by setRequest and posted unchanged.
     */
    private RescueRequest request;
    private Activity activity;

    public RescueUnnecessaryTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(RescueRequest request) {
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
            // Void as the payload type means the reply carries nothing beyond the ResponseResult
            // fields.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            response = ApiClient.post(activity, "/rescue/unnecessary", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the request or the decoding threw; the exception is only printed.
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
