/*
 * Posts a BillListRequest to the undispatched-bills endpoint and returns the reply as a
 * ListBillResult. The caller builds the task, stores the request with setRequest, and runs it. The
 * request and the activity are read only at that point, inside doInBackground.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillListRequest;
import com.jalvonex.supercarstore.model.ListBillResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 描述:待派工单列表请求
 *
 */

public class ListUndispatchedBillsTask extends BaseApiTask<ListBillResult> {

    private Activity activity;
    /**
     * This stays null until setRequest is called, and null would then be sent as the post body.
     */
    private BillListRequest request;

    public ListUndispatchedBillsTask(Activity context, TaskListener<ResponseResult<ListBillResult>> listener) {
        super(context, listener);
        this.activity = context;
    }

    public void setRequest(BillListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ListBillResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ListBillResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ListBillResult> result = null;
        try {
            // The TypeToken captures ResponseResult<ListBillResult> so that Gson can fill in the
            // nested list result type.
            Type type = new TypeToken<ResponseResult<ListBillResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/dispatch/listUndispatchedBills", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ListBillResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
