/*
 * Posts to the user logout endpoint in the background with a null body and returns the reply,
 * whose payload type is Void. Run-time params reach only the base doInBackground.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 退出登录
 */
public class LogoutTask extends BaseApiTask<Void> {
    private Activity activity;

    public LogoutTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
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
        ResponseResult<Void> ret = null;
        try {
            Type resultType = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // No request body is built; null is sent as the body argument on every run.
            ret = ApiClient.post(activity, "/user/logout", null, resultType);
        } catch (Exception e) {

            // On any exception the trace is printed and null is returned, so a failed logout is
            // seen only as a null result.
            e.printStackTrace();
        }
        return ret;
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
