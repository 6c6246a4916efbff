/*
 * Lists bills waiting for purchase and returns them to the listener, through the base task, as
 * PurchaseBillGroupByCarLogoDetail rows in a CommonRowsResult. The caller provides a
 * ListWaitPurchaseBillRequest through setRequest before execution. doInBackground posts it with a
 * TypeToken naming the nested row type, so the reply is parsed down to the rows. Any exception is
 * printed and results in null, which reaches onPostExecute and the base class like any other
 * result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListWaitPurchaseBillRequest;
import com.jalvonex.supercarstore.model.PurchaseBillGroupByCarLogoDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class WaitPurchaseBillTask extends BaseApiTask<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>> {

    /**
     * Holds the request that doInBackground sends; if setRequest was not called before execution,
     * null is posted.
     */
    private ListWaitPurchaseBillRequest request;

    private Activity activity;

    public WaitPurchaseBillTask(Activity activity,
                                TaskListener<ResponseResult<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ListWaitPurchaseBillRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>> listResponseResult = null;
        try {
            // The three-level generic type is given in full, so that erasure does not lose the row
            // element type.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>>>() {
            }.getType();
            // Only exceptions thrown by this call or by the TypeToken setup are caught; they are
            // printed and the method returns null.
            listResponseResult = ApiClient.post(activity, "/purchase/listWaitPurchaseBillGroupByCarLogoV7_1_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<PurchaseBillGroupByCarLogoDetail>> listResponseResult) {
        super.onPostExecute(listResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
