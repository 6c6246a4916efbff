/*
 * Queries the handling records of a reminder. A RemindingDetailRequest set beforehand is posted,
 * and the records return as ResponseResult<ArrayList<RemindingLog>>. The flow is setRequest, then
 * execution, during which doInBackground posts; the remaining overrides only call BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RemindingDetailRequest;
import com.jalvonex.supercarstore.model.RemindingLog;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 查询提醒的处理记录
 */
public class RemindingLogsTask extends BaseApiTask<ArrayList<RemindingLog>> {

    private Activity activity;
    /**
     * Read by doInBackground at post time; it stays null, and is posted as null, if setRequest is
     * skipped.
     */
    private RemindingDetailRequest request;

    public RemindingLogsTask(Activity activity,
                             TaskListener<ResponseResult<ArrayList<RemindingLog>>> listener) {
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
    public void setListener(TaskListener<ResponseResult<ArrayList<RemindingLog>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<RemindingLog>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ArrayList<RemindingLog>> response = null;
        try {
            // Naming ArrayList here matches the ArrayList result type declared by the class, so
            // the parsed list fits the return type.
            Type type = new TypeToken<ResponseResult<ArrayList<RemindingLog>>>() {
            }.getType();
            response = (ResponseResult<ArrayList<RemindingLog>>) ApiClient
                    .post(activity, "/reminding/queryRemindingLogs", request, type);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the method returns null instead of
            // throwing.
            e.printStackTrace();
        }
        // A null return means the post threw an exception; a non-null value is whatever
        // ApiClient.post returned.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<RemindingLog>> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
