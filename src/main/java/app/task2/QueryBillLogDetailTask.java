/*
 * Posts a QueryBillLogDetailRequest to "/bill/queryBillLogDetail" and returns one
 * BillLogDetailResult inside a ResponseResult. The request must be stored with setRequest before
 * the task runs. doInBackground calls the base implementation and discards what it returns, then
 * posts the request with a TypeToken-built Type describing the expected reply. Every other
 * override only forwards to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillLogDetailResult;
import com.jalvonex.supercarstore.model.QueryBillLogDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class QueryBillLogDetailTask extends BaseApiTask<BillLogDetailResult> {
    private Activity activity;
    private QueryBillLogDetailRequest request;

    public QueryBillLogDetailTask(Activity activity, TaskListener<ResponseResult<BillLogDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryBillLogDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BillLogDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BillLogDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<BillLogDetailResult>>() {
            }.getType();
            // Any Exception thrown by the post is caught below and reported only as a null result;
            // it is not rethrown.
            result = ApiClient.post(activity, "/bill/queryBillLogDetail", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BillLogDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
