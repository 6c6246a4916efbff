/*
 * Fetches the detail of one consumption record: the caller stores a
 * QueryConsumptionRecordDetailRequest with setRequest, and doInBackground posts it to the
 * consumption-record-detail path via ApiClient and returns
 * ResponseResult<ConsumptionRecordDetailResult>, or null if the post throws. The remaining
 * overrides add nothing beyond the BaseApiTask behaviour.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ConsumptionRecordDetailResult;
import com.jalvonex.supercarstore.model.QueryConsumptionRecordDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class ConsumptionRecordDetailTask extends BaseApiTask<ConsumptionRecordDetailResult> {
    public ConsumptionRecordDetailTask(Activity activity,
                                       TaskListener<ResponseResult<ConsumptionRecordDetailResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ConsumptionRecordDetailResult>> listener) {
        super.setListener(listener);
    }

    /**
     * Set to null before the constructor body runs, then replaced by the constructor argument; it
     * is the context handed to ApiClient.post.
     */
    private Activity activity = null;
    private QueryConsumptionRecordDetailRequest request;

    /**
     * Must be called before execution; no null check is made here or before the post.
     */
    public void setRequest(QueryConsumptionRecordDetailRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<ConsumptionRecordDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ConsumptionRecordDetailResult> result = null;

        try {
            // Captures ResponseResult<ConsumptionRecordDetailResult> as a full generic Type, so
            // the reply is not read as a raw ResponseResult.
            Type type = new TypeToken<ResponseResult<ConsumptionRecordDetailResult>>() {
            }.getType();
            result = ApiClient.post(activity,"/bill/queryConsumptionRecordDetail", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ConsumptionRecordDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
