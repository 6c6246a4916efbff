/*
 * Fetches departments by posting a DepartmentOrJobRequest and parsing the reply as a
 * ResponseResult holding a List of Department. The flow is the same as for the other list tasks
 * here: setRequest before the run, then a base doInBackground call, then the post. Any exception
 * is printed and produces a null result. onPostExecute and onProgressUpdate pass straight to the
 * base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Department;
import com.jalvonex.supercarstore.model.DepartmentOrJobRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class DepartmentListTask extends BaseApiTask<List<Department>> {
    /**
     * The only input to the post, and it is read on each run.
     */
    private DepartmentOrJobRequest request;
    private Activity activity;

    public DepartmentListTask(Activity activity, TaskListener<ResponseResult<List<Department>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(DepartmentOrJobRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<Department>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<Department>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<Department>> responseResult;
        try {
            // The captured generic type lets Gson build Department elements instead of untyped
            // maps.
            Type type = new TypeToken<ResponseResult<List<Department>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/department/list", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures end here; the listener gets null rather than an exception.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<Department>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
