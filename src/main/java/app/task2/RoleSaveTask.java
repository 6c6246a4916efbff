/*
 * Sends a SaveOrUpdateRoleRequest to the role save-or-update endpoint and reports back a
 * ResponseResult whose data type is Void. setRequest must be called first, because doInBackground
 * posts the field as it stands. Any exception during the post is printed and gives a null result.
 * onPostExecute passes the result to the base class, which holds the listener.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SaveOrUpdateRoleRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class RoleSaveTask extends BaseApiTask<Void> {


    /**
     * Must be set with setRequest before execution; doInBackground posts it without inspecting it.
     */
    private SaveOrUpdateRoleRequest request;


    private Activity activity;

    public RoleSaveTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(SaveOrUpdateRoleRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> voidResponseResult = null;
        try {
            // With Void as the type argument the result carries no payload of its own, so callers
            // work with the ResponseResult wrapper.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // Exceptions are printed and the method returns null, so no exception reaches
            // onPostExecute.
            voidResponseResult = ApiClient.post(activity, "/role/saveOrUpdate", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voidResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> voidResponseResult) {
        super.onPostExecute(voidResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
