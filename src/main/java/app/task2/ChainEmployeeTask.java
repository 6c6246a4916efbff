/*
 * Loads employees as a plain list by posting a ListChainEmployeeRequest to /user/queryAllV6_2_0.
 * setRequest must run before execution, and doInBackground reads no string params beyond passing
 * them to BaseApiTask. The reply is parsed as ResponseResult<List<Employee>>, the same type the
 * listener and onPostExecute use. The generic argument of BaseApiTask must therefore stay
 * List<Employee> for these types to match.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.ListChainEmployeeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class ChainEmployeeTask
        extends BaseApiTask<List<Employee>> {
    private Activity activity;
    /**
     * Null until setRequest is called, in which case null is passed to ApiClient.post.
     */
    private ListChainEmployeeRequest request;

    public ChainEmployeeTask(final Activity activity, TaskListener<ResponseResult<List<Employee>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ListChainEmployeeRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<Employee>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<Employee>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<Employee>> responseResult = null;
        try {
            // The anonymous subclass keeps the List<Employee> element type, so the reply is typed
            // as employees and not left raw.
            Type type = new TypeToken<ResponseResult<List<Employee>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/user/queryAllV6_2_0", request, type);
        } catch (Exception ex) {
            // Exceptions stop here; the caller sees only a null result.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<Employee>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
