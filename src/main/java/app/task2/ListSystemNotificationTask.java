/*
 * Fetches system notifications by posting the SystemNotificationRequest set through setRequest.
 * The reply is parsed as a ResponseResult wrapping a CommonRowsResult of SystemNotificationInfo.
 * The request lives in a field, so setRequest has to run before the task is executed. Any failure
 * in the call yields null rather than an exception.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.SystemNotificationInfo;
import com.jalvonex.supercarstore.model.SystemNotificationRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ListSystemNotificationTask extends BaseApiTask<CommonRowsResult<SystemNotificationInfo>> {
    private Activity activity;

    /**
     * Null until setRequest is called. doInBackground posts whatever it holds when the background
     * step runs.
     */
    private SystemNotificationRequest request;

    public void setRequest(SystemNotificationRequest request) {
        this.request = request;
    }

    public ListSystemNotificationTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<SystemNotificationInfo>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<SystemNotificationInfo>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<SystemNotificationInfo>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<SystemNotificationInfo>> result = null;
        try {
            // Two levels of generics are captured here, so the nested CommonRowsResult is built
            // with SystemNotificationInfo as its type argument and not as raw maps.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<SystemNotificationInfo>>>() {
            }.getType();
            result = ApiClient.post(activity, "/notification/listSystemNotification", request, type);

        } catch (Exception e) {
            // Network or parse failures are printed and then dropped, leaving result null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<SystemNotificationInfo>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
