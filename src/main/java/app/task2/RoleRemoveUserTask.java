/*
 * Sends a RoleUsersRequest to the role remove-user endpoint: setRequest stores it, and
 * doInBackground posts it through ApiClient and returns a ResponseResult with Void data, or null
 * if the post throws. The other overrides only defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RoleUsersRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class RoleRemoveUserTask extends BaseApiTask<Void> {
    public RoleRemoveUserTask(Activity activity,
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
     * Not set by the constructor; setRequest has to supply it before execution, or a null body is
     * passed to ApiClient.post.
     */
    private RoleUsersRequest request;

    public void setRequest(RoleUsersRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> result = null;
        try {
            // The generic Type built here keeps Void as the data type, since nothing beyond the
            // wrapper is read back.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity,"/role/removeUser", request, type);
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
