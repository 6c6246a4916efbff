/*
 * Submits a stock-taking bill by posting the stored request to "/stocktakingBill/stocktaking" and
 * parsing the reply as a StockTakingBillDetail. setRequest must be called before the task runs;
 * doInBackground does not call super.doInBackground and goes straight to the post.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.model.StockTakingBillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class StockTakingBillTask extends BaseApiTask<StockTakingBillDetail> {
    private Activity activity;
    /**
     * Null until setRequest is called; posted as the body as-is.
     */
    private StockTakingBillRequest request;

    public StockTakingBillTask(Activity activity, TaskListener<ResponseResult<StockTakingBillDetail>> listener) {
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
        ResponseResult<StockTakingBillDetail> result = null;
        try {
            // The TypeToken carries the generic result type past erasure so the detail object can
            // be parsed.
            Type type = new TypeToken<ResponseResult<StockTakingBillDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/stocktakingBill/stocktaking", request, type);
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
