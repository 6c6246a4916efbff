/*
 * Queries the consumption record history for a BillRequest and returns the parsed
 * ConsumptionRecordResult to the listener through the base task. The caller supplies the request
 * through setRequest before starting. doInBackground posts it with ApiClient.post, using a
 * TypeToken to give the reply's full generic type, and returns the result, or null if an exception
 * was raised. The remaining overrides only defer to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.ConsumptionRecordResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ConsumptionRecordTask extends BaseApiTask<ConsumptionRecordResult>{

    /**
     * Sent unchanged; if setRequest was never called, null is posted.
     */
    private BillRequest request;

    private Activity activity;

    public ConsumptionRecordTask(Activity activity,
                                 TaskListener<ResponseResult<ConsumptionRecordResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BillRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ConsumptionRecordResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ConsumptionRecordResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ConsumptionRecordResult> consumptionRecordResult = null;
        try {
            Type type = new TypeToken<ResponseResult<ConsumptionRecordResult>>() {
            }.getType();
            // Exceptions are printed and swallowed, so onPostExecute receives null instead of an
            // error.
            consumptionRecordResult = ApiClient.post(activity, "/bill/queryConsumptionRecordHistory", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return consumptionRecordResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<ConsumptionRecordResult> graphicIndentListResponseResult) {
        super.onPostExecute(graphicIndentListResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
