/*
 * Deletes a role on the server: setRequest stores a DeleteRoleRequest, and doInBackground posts it
 * to the delete-role path through ApiClient and returns a ResponseResult with Void data, or null
 * when the post throws. The Activity kept by the constructor is the context for that call.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteRoleRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class RoleDeleteTask extends BaseApiTask<Void> {
    public RoleDeleteTask(Activity activity,
                          TaskListener<ResponseResult<Void>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    private Activity activity = null;
    /**
     * Holds whatever setRequest last stored; doInBackground sends it unchanged, so it must be set
     * before execution.
     */
    private DeleteRoleRequest request;

    public void setRequest(DeleteRoleRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> result = null;
        try {
            // Void tells the parser the reply carries no data object, only the ResponseResult
            // wrapper.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity,"/role/deleteRole", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
