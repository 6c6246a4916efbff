/*
 * Queries purchase batch details by material goods: it posts a QueryDetailByMaterialGoodsRequest
 * and parses a ResponseResult holding a List of PurchaseBatchDetail. The request from setRequest
 * is read in doInBackground after the base doInBackground call. Network or parsing exceptions are
 * printed and become a null result, which the base onPostExecute receives unchanged. The remaining
 * overrides add nothing.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PurchaseBatchDetail;
import com.jalvonex.supercarstore.model.QueryDetailByMaterialGoodsRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class PurchaseBatchQueryTask extends BaseApiTask<List<PurchaseBatchDetail>> {
    /**
     * Supplies the filter for the query. It must be set before execution, because nothing here
     * fills it in.
     */
    private QueryDetailByMaterialGoodsRequest request;
    private Activity activity;

    public PurchaseBatchQueryTask(Activity activity, TaskListener<ResponseResult<List<PurchaseBatchDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryDetailByMaterialGoodsRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<PurchaseBatchDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<PurchaseBatchDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<PurchaseBatchDetail>> responseResult;
        try {
            // Without this anonymous TypeToken subclass, the PurchaseBatchDetail element type
            // would be erased and Gson could not build typed elements.
            Type type = new TypeToken<ResponseResult<List<PurchaseBatchDetail>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/purchase/queryByMaterialGoods", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Null is the single failure result; no error detail reaches the listener.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<PurchaseBatchDetail>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
