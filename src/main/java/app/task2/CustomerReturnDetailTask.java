/*
 * Posts the InventoryRequest given to setRequest to /customerReturn/queryDetail and parses the
 * reply as ResponseResult<CustomerReturnDetail>. Use it in this order: construct it, call
 * setRequest, then run the task. doInBackground calls the superclass method first, then performs
 * the post. Any exception is printed and the result becomes null. The lifecycle overrides add
 * nothing beyond BaseApiTask's own behaviour.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CustomerReturnDetail;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CustomerReturnDetailTask extends BaseApiTask<CustomerReturnDetail> {

    private Activity activity;
    /**
     * Posted as-is as the body. It stays null when setRequest is never called.
     */
    private InventoryRequest request;

    public CustomerReturnDetailTask(Activity activity, TaskListener<ResponseResult<CustomerReturnDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(InventoryRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CustomerReturnDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CustomerReturnDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CustomerReturnDetail> result = null;
        try {
            // TypeToken keeps the generic argument CustomerReturnDetail, which erasure would
            // otherwise drop, so the payload can be parsed into that type.
            Type responseType = new TypeToken<ResponseResult<CustomerReturnDetail>>() {}.getType();
            result = ApiClient.post(activity, "/customerReturn/queryDetail", request, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CustomerReturnDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
