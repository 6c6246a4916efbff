/*
 * Fetches the detail of one inventory in/out bill. An InventoryRequest supplied through setRequest
 * is posted, and the reply returns as ResponseResult<InAndOutBillDetail>. The request must be set
 * before the task runs, because doInBackground reads the field when it posts.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * The type argument InAndOutBillDetail fixes ResponseResult<InAndOutBillDetail> as the result type
 * of doInBackground and onPostExecute.
 */
public class InAndOutBillDetailTask extends BaseApiTask<InAndOutBillDetail> {

    private Activity activity;
    /**
     * Remains null until setRequest runs, and a null value is handed to ApiClient.post unchanged.
     */
    private InventoryRequest request;

    public InAndOutBillDetailTask(Activity activity,
                                  TaskListener<ResponseResult<InAndOutBillDetail>> listener) {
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
    public void setListener(TaskListener<ResponseResult<InAndOutBillDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<InAndOutBillDetail> doInBackground(
            String... params) {
        super.doInBackground(params);
        ResponseResult<InAndOutBillDetail> response = null;
        try {
            // The TypeToken subclass gives ApiClient.post the full
            // ResponseResult<InAndOutBillDetail> type.
            Type type = new TypeToken<ResponseResult<InAndOutBillDetail>>() {
            }.getType();
            response = (ResponseResult<InAndOutBillDetail>) ApiClient
                    .post(activity, "/inventory/queryInAndOutBillDetail", request, type);
        } catch (Exception e) {
            // Failures are printed and swallowed, so the method returns null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<InAndOutBillDetail> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
