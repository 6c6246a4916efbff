/*
 * Posts a StockTakingBillRequest to "/stocktakingBill/saveOrUpdate" and returns a ResponseResult
 * wrapping a StockTakingBillDetail. The request must be stored with setRequest before the task
 * starts. doInBackground skips the base implementation and goes directly to the post, and the
 * other overrides only defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.model.StockTakingBillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class SaveStockTakingBillTask extends BaseApiTask<StockTakingBillDetail> {
    private Activity activity;
    /**
     * Null until setRequest runs, and it is passed to the post without a check.
     */
    private StockTakingBillRequest request;

    public SaveStockTakingBillTask(Activity activity, TaskListener<ResponseResult<StockTakingBillDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(StockTakingBillRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<StockTakingBillDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<StockTakingBillDetail> doInBackground(String... params) {
        // Raw type, returned through an unchecked conversion; it is left null when the post
        // throws, since the exception is only printed.
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<StockTakingBillDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/stocktakingBill/saveOrUpdate", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<StockTakingBillDetail> result) {
        super.onPostExecute(result);
    }

}
