/*
 * Calls the server's user resign endpoint with no request body and expects no payload in reply.
 * The caller only constructs the task with an activity and listener and runs it. doInBackground
 * posts through ApiClient, and onPostExecute passes the parsed ResponseResult to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ResignUserTask extends BaseApiTask<Void> {
    /**
     * Handed to ApiClient.post as its first argument.
     */
    private Activity activity;

    public ResignUserTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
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
        ResponseResult<Void> result = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // The body argument is null because this task holds no request object.
            result = ApiClient.post(activity, "/user/resign", null, type);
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
