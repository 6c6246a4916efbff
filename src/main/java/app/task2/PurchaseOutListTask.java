/*
 * Loads a list of purchase out bills, with rows of PurchaseOutDetail wrapped in a
 * CommonRowsResult. The caller sets an InventoryListPurchaseOutBillRequest and runs the task, and
 * doInBackground posts it through ApiClient. Gson parses the reply using the nested generic type,
 * and onPostExecute passes the ResponseResult to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryListPurchaseOutBillRequest;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 出库单列表
 */

public class PurchaseOutListTask extends BaseApiTask<CommonRowsResult<PurchaseOutDetail>> {

    private Activity activity;
    /**
     * Set through setRequest and read only inside doInBackground, so it must be in place before
     * the task starts.
     */
    private InventoryListPurchaseOutBillRequest request;

    public PurchaseOutListTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<PurchaseOutDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<PurchaseOutDetail>>> listener) {
        super.setListener(listener);
    }

    public void setRequest(InventoryListPurchaseOutBillRequest request) {
        this.request = request;
    }
    /**
     * Does not call super.doInBackground; it only performs the post and returns the parsed result.
     */
    @Override
    protected ResponseResult<CommonRowsResult<PurchaseOutDetail>> doInBackground(String... params) {
        ResponseResult<CommonRowsResult<PurchaseOutDetail>> result = null;
        try {

            // This token preserves two levels of generics, CommonRowsResult inside ResponseResult,
            // so Gson builds PurchaseOutDetail rows.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<PurchaseOutDetail>>>() {
            }.getType();
            result = ApiClient.post(activity, "/purchaseOutBill/list", request, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<PurchaseOutDetail>> result) {
        super.onPostExecute(result);
    }
}
