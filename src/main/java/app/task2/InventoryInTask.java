/*
 * Records stock-in of a purchase order on the server in the background and returns the updated
 * purchase detail. The InventoryInRequest set before running is the body that gets posted.
 * Run-time params are passed to the base doInBackground but not used otherwise.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InventoryInRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 采购单入库
 */
public class InventoryInTask extends BaseApiTask<PurchaseDetail> {
    private Activity activity;
    /**
     * Null until setInventoryInRequest is called; the value present when the background step runs
     * is what gets sent.
     */
    private InventoryInRequest inventoryInRequest;

    public InventoryInTask(Activity activity, TaskListener<ResponseResult<PurchaseDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setInventoryInRequest(InventoryInRequest inventoryInRequest) {
        this.inventoryInRequest = inventoryInRequest;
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
        super.doInBackground(params);
        ResponseResult<PurchaseDetail> ret = null;
        try {
            // The anonymous subclass keeps PurchaseDetail as the type argument despite erasure.
            Type resultType = new TypeToken<ResponseResult<PurchaseDetail>>() {
            }.getType();
            ret = ApiClient.post(activity, "/purchase/inventoryIn", inventoryInRequest, resultType);
        } catch (Exception e) {

            // Failures are printed and swallowed, so the returned result is null and nothing
            // signals the exception to the caller beyond that.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<PurchaseDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

}
