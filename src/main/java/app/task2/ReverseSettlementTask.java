/*
 * Posts a reverse-settlement request for a bill, set through setRequest. The server sends no data
 * back, so the reply is parsed as ResponseResult of Void. Any failure in the call is printed and
 * yields null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ReverseSettlementRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 反结算
 */
public class ReverseSettlementTask extends BaseApiTask<Void> {

    private Activity activity;
    /**
     * Null until setRequest is called. doInBackground reads it on the background thread when the
     * task runs.
     */
    private ReverseSettlementRequest request;

    public ReverseSettlementTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity=activity;
    }

    public void setRequest(ReverseSettlementRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> result = null;
        try {
            // Void as the type argument means only the wrapper carries information.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/bill/reverseSettlement", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> ResponseResult) {
        super.onPostExecute(ResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
