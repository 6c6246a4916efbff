/*
 * Loads a deposit list from the server for the query held in a DepositListRequest. After
 * setRequest, running the task makes doInBackground post that request through ApiClient and parse
 * the reply into a ResponseResult wrapping DepositList. onPostExecute then forwards it to the base
 * class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DepositList;
import com.jalvonex.supercarstore.model.DepositListRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 预存款列表查询
 */
public class DepositListTask extends BaseApiTask<DepositList> {
    private Activity activity;
    /**
     * Null unless setRequest has been called; whatever it holds at run time becomes the POST body.
     */
    private DepositListRequest request;

    public DepositListTask(Activity activity, TaskListener<ResponseResult<DepositList>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(DepositListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<DepositList>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<DepositList> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<DepositList> result = null;
        try {
            // Gson needs the full ResponseResult<DepositList> type from this token to build the
            // nested DepositList object.
            Type type = new TypeToken<ResponseResult<DepositList>>() {
            }.getType();
            result = ApiClient.post(activity, "/deposit/list", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<DepositList> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
