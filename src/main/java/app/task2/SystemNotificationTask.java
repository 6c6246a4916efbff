/*
 * Fetches the current system notification. It posts with no request body to the notification
 * endpoint in the background step and returns the reply as a ResponseResult of
 * SystemNotificationInfo. It has no request field or setter, and its string params are only passed
 * to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SystemNotificationInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @see 查询系统通知
 */
public class SystemNotificationTask extends
        BaseApiTask<SystemNotificationInfo> {
    private Activity activity;

    /**
     * Passes the Activity and listener to the base class and keeps the Activity for the network
     * call.
     */
    public SystemNotificationTask(Activity activity, TaskListener<ResponseResult<SystemNotificationInfo>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(
            TaskListener<ResponseResult<SystemNotificationInfo>> listener) {
        super.setListener(listener);
    }

    /**
     * The fully qualified SystemNotificationInfo in this signature is the same class as the
     * imported one, so the override matches the generic type of the base class.
     */
    @Override
    protected ResponseResult<com.jalvonex.supercarstore.model.SystemNotificationInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<SystemNotificationInfo> response = null;
        try {
            Type type = new TypeToken<ResponseResult<SystemNotificationInfo>>() {
            }.getType();
            // Passes null as the body, so each run makes the same request.
            response = ApiClient.post(activity, "/notification/getCurrentSystemNotification", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the post threw; the exception is only printed.
        return response;
    }


    @Override
    protected void onPostExecute(
            ResponseResult<com.jalvonex.supercarstore.model.SystemNotificationInfo> result) {
        super.onPostExecute(result);
    }


    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
