/*
 * Fetches a page of suppliers from "/supplier/listPage" and returns it as
 * ResponseResult<CommonRowsResult<SupplierDetail>>. The caller supplies a ListSuppliersRequest
 * through setRequest before running the task. doInBackground posts that request using the Activity
 * given at construction, and the remaining overrides pass straight through to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListSuppliersRequest;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class ListSuppliersTask extends BaseApiTask<CommonRowsResult<SupplierDetail>> {
    private Activity activity;
    /**
     * Read when doInBackground runs. A missing request is posted as null.
     */
    private ListSuppliersRequest request;

    public ListSuppliersTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<SupplierDetail>>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Set this before running the task. Changing it afterwards has no effect on a call that has
     * already started.
     */
    public void setRequest(ListSuppliersRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<SupplierDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<SupplierDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            // Two levels of generics, ResponseResult around CommonRowsResult around
            // SupplierDetail, are preserved by the TypeToken so that ApiClient.post receives the
            // complete type.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<SupplierDetail>>>() {
            }.getType();
            result = ApiClient.post(activity, "/supplier/listPage", request, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<SupplierDetail>> response) {
        super.onPostExecute(response);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
