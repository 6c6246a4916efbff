/*
 * Fetches receivable bill records for the StatisticRequest supplied through setRequest, and parses
 * the reply as ResponseResult<ListReceivableBillResult>. The showOwnerRangeCodes arguments go only
 * to the base doInBackground, so any range filter the server sees must already be inside the
 * StatisticRequest. The request must be set before the task runs. Any Exception in the post
 * returns null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListReceivableBillResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * @ClassName ListReceivableBillTask
 * @Description (获取应收账单记录)
 */
public class ListReceivableBillTask extends BaseApiTask<ListReceivableBillResult> {
    /**
     * The same request type that BalanceMainBoardTask posts. It is held by reference and sent
     * unchanged when the task runs, and it is null until setRequest is called.
     */
    private StatisticRequest statisticRequest;
    private Activity activity;

    public ListReceivableBillTask(Activity activity, TaskListener<ResponseResult<ListReceivableBillResult>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setRequest(StatisticRequest statisticRequest) {
        this.statisticRequest = statisticRequest;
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
    protected ResponseResult<ListReceivableBillResult> doInBackground(String... showOwnerRangeCodes) {
        // The codes reach the base class only and are not added to the body posted below.
        super.doInBackground(showOwnerRangeCodes);
        try {
            // The anonymous subclass keeps ListReceivableBillResult visible to Gson inside the
            // generic wrapper.
            Type type = new TypeToken<ResponseResult<ListReceivableBillResult>>() {
            }.getType();
            return ApiClient.post(activity, "/outputValue/listReceivableBills", statisticRequest, type);
        } catch (Exception e) {
            // Printing and returning null is how a failed call is reported.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseResult<ListReceivableBillResult> listPurchaseApplyByPageResponseResult) {
        super.onPostExecute(listPurchaseApplyByPageResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... types) {
        super.onProgressUpdate(types);
    }
}
