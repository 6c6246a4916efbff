/*
 * Asks the server to remove a member card from a bill and expects no data payload back. The caller
 * creates the task with an activity and listener, supplies a BillRequest through setRequest and
 * then starts it. doInBackground posts the request via ApiClient and returns the parsed
 * ResponseResult, which onPostExecute forwards to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 从单据中取消会员卡
 */
public class CancelMemberCardFromBillTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Unset until setRequest is called; doInBackground posts whatever is here at that moment, null
     * included.
     */
    private BillRequest request;

    public CancelMemberCardFromBillTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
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
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> result = null;
        try {
            // Gson needs this TypeToken subclass to learn the full generic result type, since
            // erasure would otherwise leave only ResponseResult.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/bill/cancelMemberCardFromBill", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
