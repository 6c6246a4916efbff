/*
 * Lists bills whose payment has been received back. A StatisticRequest set through setRequest is
 * posted to the output-value repaid bills endpoint in the background step. The reply is decoded
 * into a ResponseResult of ListReceivableBillResult, so the same result class holds these repaid
 * bills.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListReceivableBillResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @see 已回款账单列表
 */
public class RepaidBillListTask extends BaseApiTask<ListReceivableBillResult> {
    /**
     * Holds the statistic filter posted as the body; it must be set with setRequest before the
     * task runs.
     */
    private StatisticRequest request;
    private Activity activity;

    /**
     * Hands the Activity and listener to the base class and keeps the Activity as the context for
     * ApiClient.post.
     */
    public RepaidBillListTask(Activity activity, TaskListener<ResponseResult<ListReceivableBillResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(StatisticRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ListReceivableBillResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ListReceivableBillResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ListReceivableBillResult> response = null;
        try {
            // The TypeToken captures ResponseResult<ListReceivableBillResult> so Gson can decode
            // the wrapper and its payload.
            Type type = new TypeToken<ResponseResult<ListReceivableBillResult>>() {
            }.getType();
            response = ApiClient.post(activity, "/outputValue/listRepaidBills", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if the post or the decoding threw, because the exception is caught and printed
        // here.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<ListReceivableBillResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
