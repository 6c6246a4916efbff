/*
 * Lists stocktaking bills by posting an InventoryListStocktakingBillsRequest and returns a
 * ResponseResult wrapping a CommonRowsResult of StockTakingBillDetail. The caller sets the request
 * before running the task, and doInBackground posts it to a fixed path. This class has no
 * onProgressUpdate override, so that hook behaves as the base class defines it.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InventoryListStocktakingBillsRequest;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 列出盘点记录
 */
public class StocktakingBillListTask extends BaseApiTask<CommonRowsResult<StockTakingBillDetail>> {
    private Activity activity;
    /**
     * Filter for the stocktaking list, posted as given; null if setRequest is skipped.
     */
    private InventoryListStocktakingBillsRequest request;

    public StocktakingBillListTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<StockTakingBillDetail>>> listener) {
        super(context, listener);
        activity=context;
    }

    public void setRequest(InventoryListStocktakingBillsRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<StockTakingBillDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<StockTakingBillDetail>> doInBackground(String... url) {
        // super.doInBackground is not called here, so any base-class work in that step does not
        // happen for this task.
        ResponseResult<CommonRowsResult<StockTakingBillDetail>> result = null;
        try {
            Type type = new TypeToken<ResponseResult<CommonRowsResult<StockTakingBillDetail>>>() {
            }.getType();
            result = ApiClient.post(activity,"/stocktakingBill/list", request, type);
        } catch (Exception e) {
            // Any exception leaves the result null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<CommonRowsResult<StockTakingBillDetail>> result) {
        super.onPostExecute(result);
    }
}
