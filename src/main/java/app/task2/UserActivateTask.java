/*
 * Activates a user account. The user id comes from the first string param, is packed into a
 * UserInfo in the background step, and is posted to the user activate endpoint. The reply is a
 * ResponseResult with a Void payload.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/***
 * 激活用户账号
 */
public class UserActivateTask extends
        BaseApiTask<Void> {
    private Activity activity;

    public UserActivateTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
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

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        // A new UserInfo is built on every run, and only its userId is filled from the params.
        UserInfo request = new UserInfo();
        // The string params must hold at least one entry. If they are empty,
        // ArrayIndexOutOfBoundsException is thrown here, outside the try block, so this method
        // does not catch it.
        request.userId = params[0];
        ResponseResult<Void> response = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            response = ApiClient.post(activity, "/user/activate", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if the post or the decoding threw, because the exception is printed and swallowed.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
