/*
 * Loads one cloud service item by posting the request given through setRequest, so that setter has
 * to be called before the task runs. The reply is parsed into a ResponseResult wrapping a
 * CloudServiceInfo. A failure anywhere in the call yields a null result instead of an exception.
 * The lifecycle overrides other than doInBackground only call the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CloudServiceDetailRequest;
import com.jalvonex.supercarstore.model.CloudServiceInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CloudServiceDetailTask extends BaseApiTask<CloudServiceInfo> {
    private Activity activity;
    /**
     * Null until setRequest is called. doInBackground reads it on the background thread at the
     * moment the task runs.
     */
    private CloudServiceDetailRequest request;

    public CloudServiceDetailTask(Activity activity, TaskListener<ResponseResult<CloudServiceInfo>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CloudServiceDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CloudServiceInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CloudServiceInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CloudServiceInfo> result = null;
        try {
            // The anonymous subclass lets TypeToken keep CloudServiceInfo as the type argument,
            // which erasure would otherwise drop.
            Type type = new TypeToken<ResponseResult<CloudServiceInfo>>() {
            }.getType();
            result = ApiClient.post(activity, "/cloudServiceItem/queryDetail", request, type);

        } catch (Exception e) {
            // If post throws, result stays null and the exception is only printed.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CloudServiceInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
