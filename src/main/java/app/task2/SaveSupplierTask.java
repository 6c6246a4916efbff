/*
 * Sends an AddInventorySupplierRequest either to /supplier/edit or to /supplier/add and returns
 * the reply parsed as ResponseResult<SupplierDetail>. The endpoint depends on whether the
 * request's supplierId is non-empty, checked in doInBackground when the task runs. So setRequest
 * must be called first with the id filled in or left empty. doInBackground does not call the
 * superclass version. Exceptions are printed and yield null.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddInventorySupplierRequest;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class SaveSupplierTask extends BaseApiTask<SupplierDetail> {

    private AddInventorySupplierRequest request;
    private Activity activity;

    public SaveSupplierTask(Activity activity, TaskListener<ResponseResult<SupplierDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(AddInventorySupplierRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<SupplierDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<SupplierDetail> doInBackground(String... params) {
        ResponseResult<SupplierDetail> result = null;
        // Example: supplierId "42" posts to /supplier/edit. A null request or a null or "" id
        // posts to /supplier/add. The whole request object, id included, is sent as the body in
        // both cases.
        String path = null;
        // An existing supplier id means edit, otherwise add
        if (request != null && !TextUtils.isEmpty(request.supplierId))
            path = "/supplier/edit";
        else
            path = "/supplier/add";
        try {
            // TypeToken keeps SupplierDetail as the payload type so both endpoints' replies parse
            // into it.
            Type responseType = new TypeToken<ResponseResult<SupplierDetail>>() {}.getType();
            result = ApiClient.post(activity, path, request, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<SupplierDetail> result) {
        super.onPostExecute(result);
    }
}
