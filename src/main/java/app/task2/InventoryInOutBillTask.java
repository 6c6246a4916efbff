/*
 * Lists bills tied to inventory in and out movements by posting an InventoryRequest and parsing
 * the reply as rows of InAndOutRelatedBillInfo. The request must be set before the task runs.
 * doInBackground reads that field, posts it with the activity and returns the parsed
 * ResponseResult, which onPostExecute hands to the base class holding the constructor's listener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InAndOutRelatedBillInfo;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class InventoryInOutBillTask extends BaseApiTask<CommonRowsResult<InAndOutRelatedBillInfo>> {
    /**
     * Set through setRequest; otherwise it stays null and is sent that way.
     */
    private InventoryRequest request;
    private Activity activity;

    public InventoryInOutBillTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(InventoryRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>> doInBackground(String... params) {
        ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>> responseResult = null;
        try {
            // The TypeToken keeps the full nested type
            // ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>>, so the rows keep their
            // element type after erasure.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/inventory/listInventoryInAndOutRelatedBillInfo", request, type);
        } catch (Exception e) {
            // On any exception the stack trace is printed and the method falls through to return
            // null.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>> responseResult) {
        super.onPostExecute(responseResult);
    }
}
