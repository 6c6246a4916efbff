/*
 * Sends a request to the server's user activation endpoint and reports an outcome that carries no
 * data payload. The caller builds the task with an activity and listener, sets the
 * UserInvalidOrActivateRequest, then runs it. doInBackground posts that request through ApiClient,
 * and onPostExecute hands the parsed ResponseResult on to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.UserInvalidOrActivateRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 启用员工
 */
public class ActivateUserTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Read only when doInBackground runs, so setRequest must be called before the task is started.
     */
    private UserInvalidOrActivateRequest request;

    public ActivateUserTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(UserInvalidOrActivateRequest request) {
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
        ResponseResult<Void> result = null;
        try {
            // The anonymous TypeToken subclass keeps the full ResponseResult<Void> type, which
            // Gson needs because generic type arguments are erased at runtime.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/user/activateV6_4_0", request, type);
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
