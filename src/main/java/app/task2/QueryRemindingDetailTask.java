/*
 * Posts a RemindingDetailRequest to "/reminding/queryDetailV5_4_0" and returns a single Reminding
 * inside a ResponseResult. The caller constructs the task, stores the request with setRequest,
 * then starts it. doInBackground calls the base implementation, discards its return, and performs
 * the post.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.RemindingDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class QueryRemindingDetailTask extends BaseApiTask<Reminding> {
    private Activity activity;
    /**
     * Null until setRequest runs, and it is passed to the post unchanged, so a missed setRequest
     * means a null body.
     */
    private RemindingDetailRequest request;

    public QueryRemindingDetailTask(Activity activity, TaskListener<ResponseResult<Reminding>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(RemindingDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Reminding>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Reminding> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<Reminding>>() {
            }.getType();
            // The endpoint path is fixed in this line; any Exception from the call is printed
            // below and yields a null result.
            result = ApiClient.post(activity, "/reminding/queryDetailV5_4_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Reminding> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
