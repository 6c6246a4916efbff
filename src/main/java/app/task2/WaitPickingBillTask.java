/*
 * Lists bills waiting for pickup by posting the stored filter request to
 * "/pickingBill/listWaitPickingBillV7_2_0" and parsing the reply into a WaitPickingBillResult. The
 * caller sets the request before running; doInBackground runs the base step, posts, and returns
 * the parsed response or null if anything throws.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListWaitPickingBillRequest;
import com.jalvonex.supercarstore.model.WaitPickingBillResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 待提货单列表
 */
public class WaitPickingBillTask extends BaseApiTask<WaitPickingBillResult> {
    private Activity activity;
    /**
     * Holds the listing criteria sent as the body; null until setRequest is called.
     */
    private ListWaitPickingBillRequest request;

    public WaitPickingBillTask(Activity activity, TaskListener<ResponseResult<WaitPickingBillResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ListWaitPickingBillRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<WaitPickingBillResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<WaitPickingBillResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<WaitPickingBillResult> result = null;
        try {
            // A TypeToken is needed because ResponseResult is generic and its type argument would
            // otherwise be lost.
            Type type = new TypeToken<ResponseResult<WaitPickingBillResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/pickingBill/listWaitPickingBillV7_2_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<WaitPickingBillResult> result) {
        super.onPostExecute(result);
    }

    /**
     * Only hands progress values to the base class.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
