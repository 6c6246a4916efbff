/*
 * Lists purchase bills. An InventoryListPurchaseBillRequest given to setRequest is posted to the
 * purchase list endpoint in the background step. The reply is returned as rows of PurchaseDetail
 * held in a CommonRowsResult inside ResponseResult. The string params are not read.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryListPurchaseBillRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class PurchaseListTask extends BaseApiTask<CommonRowsResult<PurchaseDetail>> {
    /**
     * Carries the list filter; it is set by setRequest and sent as is as the request body.
     */
    private InventoryListPurchaseBillRequest request;
    private Activity activity;

    public PurchaseListTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<PurchaseDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(InventoryListPurchaseBillRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<PurchaseDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<PurchaseDetail>> doInBackground(String... params) {
        ResponseResult<CommonRowsResult<PurchaseDetail>> response = null;
        try {
            // The result type nests three generic levels: ResponseResult, then CommonRowsResult,
            // then PurchaseDetail. The anonymous TypeToken keeps all of them so each row decodes
            // as PurchaseDetail.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<PurchaseDetail>>>() {
            }.getType();
            response = ApiClient.post(activity, "/purchase/list", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned when the post throws; the exception is printed and not passed on.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<PurchaseDetail>> result) {
        super.onPostExecute(result);
    }
}
