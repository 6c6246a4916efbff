/*
 * Runs a client search on the server and returns a ResponseResult wrapping a ClientQueryResult.
 * The search criteria come from the ClientQueryRequest given to setRequest, which must happen
 * before the task starts. The strings passed to doInBackground are forwarded to the base class but
 * do not affect the request path or body.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ClientQueryRequest;
import com.jalvonex.supercarstore.model.ClientQueryResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 查询客户
 */
public class ClientQueryTask extends BaseApiTask<ClientQueryResult> {
    private Activity activity;
    /**
     * Search criteria, posted unchanged; null until setRequest is called.
     */
    private ClientQueryRequest request;

    public ClientQueryTask(Activity context, TaskListener<ResponseResult<ClientQueryResult>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(ClientQueryRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ClientQueryResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ClientQueryResult> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<ClientQueryResult> result = null;
        try {
            // Captures the nested generic type so the wrapper's payload can be typed as
            // ClientQueryResult.
            Type type = new TypeToken<ResponseResult<ClientQueryResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/client/query", request, type);
        } catch (Exception e) {
            // The exception is logged only, and the method then returns null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<ClientQueryResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
