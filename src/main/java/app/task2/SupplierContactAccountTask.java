/*
 * Looks up the contact account linked to a supplier. A Company object given to setRequest is
 * posted as the body to the supplier contact account query endpoint. The reply is returned as a
 * ResponseResult of ContactAccountResult. The string params are passed to the base class but not
 * otherwise read.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ContactAccountResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @see 查询供应商关联账号
 */
public class SupplierContactAccountTask extends
        BaseApiTask<ContactAccountResult> {
    /**
     * A Company object is used directly as the request body rather than a dedicated request class.
     * It must be set before the task runs.
     */
    private Company request;
    private Activity activity;

    public SupplierContactAccountTask(Activity activity, TaskListener<ResponseResult<ContactAccountResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Stores the Company as given; doInBackground reads the field only when the task executes.
     */
    public void setRequest(Company request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ContactAccountResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ContactAccountResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ContactAccountResult> response = null;
        try {
            // The TypeToken captures ResponseResult<ContactAccountResult> so the reply decodes
            // with its payload class.
            Type type = new TypeToken<ResponseResult<ContactAccountResult>>() {
            }.getType();
            response = ApiClient.post(activity, "/neteasyim/querySupplierContactAccount", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when posting or decoding threw, since the exception is caught and only printed.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<ContactAccountResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
