/*
 * Adds users to a role by posting a RoleUsersRequest to /role/addUser. The reply carries no
 * payload (Void), so success can only be read from the ResponseResult wrapper itself. The request
 * must be set before the task runs. A failure inside the call is printed and yields null instead
 * of propagating.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RoleUsersRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AddRoleUserTask extends BaseApiTask<Void> {

    private RoleUsersRequest request;
    private Activity activity;

    public AddRoleUserTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(RoleUsersRequest request) {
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
        // The base class's background hook runs before the network call.
        super.doInBackground(params);
        ResponseResult<Void> responseResult = null;
        try {
            // The token records ResponseResult<Void> with its type argument intact, which the JSON
            // decoder needs to build the wrapper.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            String url = "/role/addUser";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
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
