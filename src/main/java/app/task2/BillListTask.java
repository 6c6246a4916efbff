/*
 * Posts a bill list query to the server and returns the reply, parsed into a CommonRowsResult of
 * BillResult inside a ResponseResult. setRequest supplies the body before the task runs.
 * doInBackground first calls the base implementation and then does the post, and every other
 * override only delegates to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillListRequest;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class BillListTask extends BaseApiTask<CommonRowsResult<BillResult>> {
    /**
     * Sent as-is as the post body. Nothing here checks whether it has been set.
     */
    private BillListRequest request;
    private Activity activity;

    public BillListTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<BillResult>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BillListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<BillResult>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<BillResult>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<BillResult>> responseResult;
        try {
            // The nested generic CommonRowsResult<BillResult> survives only through this anonymous
            // TypeToken subclass. Without it, Gson could not build the rows as BillResult.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<BillResult>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/bill/listV7_0_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // responseResult has no initial value, so this assignment is needed for the return to
            // compile. It also makes the listener receive null on any failure.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<BillResult>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
