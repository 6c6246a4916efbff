/*
 * Fetches the inventory-in location listing. A ListInventoryInLocationRequest set through
 * setRequest is posted to /inventoryIn/listInventoryInLocation, and the reply is parsed as
 * ResponseResult<ListInventoryInLocationResult>. The result travels from doInBackground to
 * onPostExecute, which passes it to the base class; the base holds the listener set at
 * construction or through setListener. An exception in the post is printed and yields null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListInventoryInLocationRequest;
import com.jalvonex.supercarstore.model.ListInventoryInLocationResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class InventoryInLocationListTask extends BaseApiTask<ListInventoryInLocationResult> {

    private ListInventoryInLocationRequest request;
    private Activity activity;

    public InventoryInLocationListTask(Activity activity, TaskListener<ResponseResult<ListInventoryInLocationResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * The stored request is sent as is when doInBackground runs; a task that was never given one
     * posts null.
     */
    public void setRequest(ListInventoryInLocationRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ListInventoryInLocationResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ListInventoryInLocationResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ListInventoryInLocationResult> result = null;
        try {
            Type type = new TypeToken<ResponseResult<ListInventoryInLocationResult>>() {}.getType();
            // Only exceptions count as failure here; any error status inside a returned
            // ResponseResult passes through untouched.
            result = ApiClient.post(activity, "/inventoryIn/listInventoryInLocation", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ListInventoryInLocationResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
