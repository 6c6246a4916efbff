/*
 * Requests a supplier count by posting a SaleSupplierCountRequest to
 * /supplier/goods/onSaleSupplierCount. The caller sets the request, runs the task, and receives a
 * ResponseResult<QuerySaleSupplierCountResult> through onPostExecute and the base class. String
 * params are not read here; only the stored request and Activity shape the call. A thrown
 * exception yields null instead of propagating.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QuerySaleSupplierCountResult;
import com.jalvonex.supercarstore.model.SaleSupplierCountRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 供应中的供应数量
 */
public class OnSaleSupplierCountTask extends BaseApiTask<QuerySaleSupplierCountResult> {
    private Activity activity;
    /**
     * Null until setRequest is called, in which case null is passed to ApiClient.post.
     */
    private SaleSupplierCountRequest request;

    public OnSaleSupplierCountTask(final Activity activity, TaskListener<ResponseResult<QuerySaleSupplierCountResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(SaleSupplierCountRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<QuerySaleSupplierCountResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<QuerySaleSupplierCountResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<QuerySaleSupplierCountResult> responseResult = null;
        try {
            // The TypeToken carries the QuerySaleSupplierCountResult argument, which erasure would
            // otherwise drop.
            Type type = new TypeToken<ResponseResult<QuerySaleSupplierCountResult>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/supplier/goods/onSaleSupplierCount", request, type);
        } catch (Exception ex) {
            // Only printed; the method falls through and returns null.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<QuerySaleSupplierCountResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
