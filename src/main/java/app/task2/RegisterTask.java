/*
 * Registers a user by posting a RegisterRequest to the user registration endpoint and returns the
 * parsed UserInfo wrapper. setRequest stores the request both in a static field shared by all
 * instances and in an instance field. doInBackground prefers the instance field and falls back to
 * the static one.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RegisterRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class RegisterTask extends BaseApiTask<UserInfo> {
    /**
     * Shared by every RegisterTask and overwritten by each setRequest call, so it holds whichever
     * request was set last on any instance.
     */
    public static RegisterRequest request;
    private RegisterRequest taskRequest;
    private Activity activity;

    public RegisterTask(Activity activity, TaskListener<ResponseResult<UserInfo>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Writes the shared static field and keeps a per-instance copy for this task.
     */
    public void setRequest(RegisterRequest request) {
        RegisterTask.request = request;
        this.taskRequest = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<UserInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<UserInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<UserInfo> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<UserInfo>>() {
            }.getType();
            // Example: task A sets r1, then task B sets r2. A still posts r1 from its own field,
            // while a task that never called setRequest posts r2.
            responseResult = ApiClient.post(activity, "/user/registerV8_16_0", taskRequest != null ? taskRequest : request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<UserInfo> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
