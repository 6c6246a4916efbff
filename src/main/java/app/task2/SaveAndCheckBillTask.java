/*
 * Posts the SaveAndCheckRequest from setRequest to /bill/saveAndCheck and returns the reply parsed
 * as ResponseResult<BillDetailResult>. The order is construct, setRequest, then run.
 * doInBackground calls the superclass method and then posts. Any exception is printed and replaced
 * by null. onPreExecute, setListener, onPostExecute and onProgressUpdate only forward to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.SaveAndCheckRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class SaveAndCheckBillTask extends BaseApiTask<BillDetailResult> {
    private SaveAndCheckRequest request;
    private Activity activity;

    public SaveAndCheckBillTask(Activity activity, TaskListener<ResponseResult<BillDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Sets the body posted by doInBackground. It must be called before the task runs.
     */
    public void setRequest(SaveAndCheckRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BillDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BillDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<BillDetailResult> result = null;
        try {
            // TypeToken keeps BillDetailResult as the type argument so the response is parsed into
            // it.
            Type responseType = new TypeToken<ResponseResult<BillDetailResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/bill/saveAndCheck", request, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BillDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
