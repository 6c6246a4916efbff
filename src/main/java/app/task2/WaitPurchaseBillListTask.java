/*
 * Posts the ListWaitPurchaseBillRequest stored by setRequest to
 * /purchase/listWaitPurchaseBillGroupByCarNumberV7_1_0. It parses the reply as
 * ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>>, a wrapper around a CommonRowsResult
 * whose type argument is WaitPurchaseBillDetail. The request must be set before the task runs,
 * because doInBackground reads it at post time. doInBackground calls the superclass version first.
 * Exceptions are printed and turn into a null result. The remaining overrides forward to
 * BaseApiTask unchanged.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListWaitPurchaseBillRequest;
import com.jalvonex.supercarstore.model.WaitPurchaseBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class WaitPurchaseBillListTask extends BaseApiTask<CommonRowsResult<WaitPurchaseBillDetail>> {

    private Activity activity;
    private ListWaitPurchaseBillRequest request;

    public WaitPurchaseBillListTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Stores the body for doInBackground. If it is never called, the post sends null.
     */
    public void setRequest(ListWaitPurchaseBillRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>> result = null;
        try {
            // The TypeToken captures two nested generic levels, CommonRowsResult inside
            // ResponseResult with WaitPurchaseBillDetail inside that, so the inner items are
            // parsed as WaitPurchaseBillDetail and not as generic maps.
            Type responseType = new TypeToken<ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>>>() {}.getType();
            result = ApiClient.post(activity, "/purchase/listWaitPurchaseBillGroupByCarNumberV7_1_0", request, responseType);
        } catch (Exception e) {
            // The caller receives null for any exception and no partial data.
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
