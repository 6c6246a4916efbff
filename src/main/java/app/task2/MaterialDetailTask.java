/*
 * Loads the details of a material bill by posting the QueryMaterialDetailRequest set through
 * setRequest. The reply is parsed into a ResponseResult holding a MaterialBill. Any failure in the
 * call yields null instead of an exception.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.QueryMaterialDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class MaterialDetailTask extends BaseApiTask<MaterialBill> {
    private Activity activity;
    /**
     * Has to be set before execution, since doInBackground reads it on the background thread.
     */
    private QueryMaterialDetailRequest request;

    public MaterialDetailTask(Activity activity, TaskListener<ResponseResult<MaterialBill>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryMaterialDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MaterialBill>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MaterialBill> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<MaterialBill> result = null;
        try {
            // TypeToken preserves MaterialBill as the payload type, which erasure would otherwise
            // hide from the parser.
            Type type = new TypeToken<ResponseResult<MaterialBill>>() {
            }.getType();
            result = ApiClient.post(activity, "/material/queryDetailV7_1_0", request, type);

        } catch (Exception e) {
            // The exception is only printed, so callers see a null result for any failure.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<MaterialBill> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
