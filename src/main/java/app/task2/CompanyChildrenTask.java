/*
 * Posts the NothingRequest stored by setRequest to /company/getChildren and parses the reply as
 * ResponseResult<List<Company>>. Call setRequest before running the task, because doInBackground
 * reads the field when it posts. If setRequest was never called, the body is null. The activity is
 * kept as the context for ApiClient.post. Exceptions are printed and yield a null result, which
 * onPostExecute hands straight to the superclass.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.NothingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class CompanyChildrenTask extends BaseApiTask<List<Company>> {
    private NothingRequest request;
    private Activity activity;

    public CompanyChildrenTask(Activity activity, TaskListener<ResponseResult<List<Company>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Stores the body that doInBackground sends. It must be set before the task runs to take
     * effect.
     */
    public void setRequest(NothingRequest request) {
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
            // The anonymous TypeToken subclass keeps the List<Company> element type, so list items
            // are parsed as Company objects.
            Type responseType = new TypeToken<ResponseResult<List<Company>>>() {
            }.getType();
            result = ApiClient.post(activity, "/company/getChildren", request, responseType);
        } catch (Exception e) {
            result = null;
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
