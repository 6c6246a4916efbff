/*
 * Posts an inventory purchase-and-picking request, set through setRequest, and returns the
 * PurchaseDetail the server replies with, wrapped in a ResponseResult. doInBackground here goes
 * straight to the network call without first calling the base doInBackground. There is also no
 * onProgressUpdate override. Failures yield null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryPurchaseAndPickingSubRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class PurchaseAndPickingTask extends BaseApiTask<PurchaseDetail> {
    private Activity activity;
    /**
     * Null until setRequest is called; it is posted as it stands when the task runs.
     */
    private InventoryPurchaseAndPickingSubRequest request;

    public PurchaseAndPickingTask(Activity activity, TaskListener<ResponseResult<PurchaseDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(InventoryPurchaseAndPickingSubRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PurchaseDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PurchaseDetail> doInBackground(String... params) {
        // The local variable has the same name as the ResponseResult type. Java keeps variable and
        // type names apart, so the generic type inside the TypeToken on the next lines still
        // refers to the class.
        ResponseResult<PurchaseDetail> ResponseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<PurchaseDetail>>() {
            }.getType();
            ResponseResult = ApiClient.post(activity, "/inventory/purchaseAndPicking", request, type);

        } catch (Exception e) {
            // Any exception leaves the variable null, and that null is what the method returns.
            e.printStackTrace();
        }
        return ResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<PurchaseDetail> result) {
        super.onPostExecute(result);
    }
}
