/*
 * Queries the server for suppliers and returns them as a list of Company objects. The caller sets
 * a QuerySupplierRequest, then runs the task, and doInBackground posts it to the supplier query
 * endpoint with ApiClient. Gson parses the reply into a ResponseResult<List<Company>>, and
 * onPostExecute passes it to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.QuerySupplierRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询供应商列表
 */
public class SupplierListTask extends BaseApiTask<List<Company>> {
    private Activity activity;
    /**
     * Becomes the POST body; it stays null if setRequest is not called before the task runs.
     */
    private QuerySupplierRequest request;

    public SupplierListTask(Activity activity, TaskListener<ResponseResult<List<Company>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QuerySupplierRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<Company>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<Company>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<Company>> result = null;
        try {
            // Gson needs this token to know that the list elements are Company objects.
            Type type = new TypeToken<ResponseResult<List<Company>>>() {
            }.getType();
            result = ApiClient.post(activity, "/company/querySupplier", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<Company>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
