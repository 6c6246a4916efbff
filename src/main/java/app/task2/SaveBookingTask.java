/*
 * Posts a BookingRequest to one of three booking endpoints, chosen from the operation code, and
 * returns a ResponseResult with Void data. Callers set both the request and the operation before
 * starting the task, because doInBackground reads them only when it runs.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class SaveBookingTask extends BaseApiTask<Void> {
    private Activity activity;
    private BookingRequest request;
    private String operation;// 0：添加 1：编辑 2：确认服务

    public SaveBookingTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BookingRequest request) {
        this.request = request;
    }

    public void setOperation(String operation) {
        this.operation = operation;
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
        ResponseResult result = null;
        // This default covers a null or unrecognised operation. For example, "3" or an unset field
        // matches none of the branches and posts to "/booking/add", the same as "0".
        String path = "/booking/add";
        // Calling equals on the literal keeps a null operation from throwing.
        if ("0".equals(operation)) {
            path = "/booking/add";
        } else if ("1".equals(operation)) {
            path = "/booking/edit";
        } else if ("2".equals(operation)) {
            path = "/booking/confirm";
        }
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // Failures are printed and turn into a null return.
            result = ApiClient.post(activity, path, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
