/*
 * Edits the car information on a bill by posting the request set through setRequest. It returns
 * the BillDetailResult the server sends back, parsed into a ResponseResult. Failures are printed
 * and give a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillEditCarInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class EditBillCarInfoTask extends BaseApiTask<BillDetailResult> {

    private Activity activity;
    /**
     * Must be set before the task is executed, because doInBackground reads it on the background
     * thread.
     */
    private BillEditCarInfoRequest request;

    public EditBillCarInfoTask(Activity activity, TaskListener<ResponseResult<BillDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BillEditCarInfoRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BillDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BillDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<BillDetailResult> result = null;
        try {
            // TypeToken keeps BillDetailResult as the payload type, so the parser builds it rather
            // than a raw map.
            Type type = new TypeToken<ResponseResult<BillDetailResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/bill/editReceptionInfo", request, type);

        } catch (Exception e) {
            // Any exception, whether from the network or from parsing, leaves result null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BillDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
