/*
 * Posts a reminder delay request and returns the Reminding parsed from the reply to the listener
 * through the base task. The request comes from setRequest, which must be called before the task
 * runs. doInBackground sends it with ApiClient.post and a TypeToken for ResponseResult of
 * Reminding. Any exception is printed and results in null, which onPostExecute hands to the base
 * class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditRemindingRequest;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class RemindingDelayTask extends BaseApiTask<Reminding> {

    /**
     * Whatever fields this EditRemindingRequest contains are posted unchanged to the delay
     * endpoint.
     */
    private EditRemindingRequest request;

    private Activity activity;

    public RemindingDelayTask(Activity activity,
                              TaskListener<ResponseResult<Reminding>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(EditRemindingRequest request) {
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
        ResponseResult<Reminding> remindingDetailResponseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<Reminding>>() {
            }.getType();
            // A thrown exception leaves the result null; no ResponseResult is built for the
            // failure.
            remindingDetailResponseResult = ApiClient.post(activity, "/reminding/delayV5_4_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remindingDetailResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Reminding> remindingDetailResponseResult) {
        super.onPostExecute(remindingDetailResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
