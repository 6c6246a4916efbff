/*
 * Requests share data from the server with no request body and parses the reply into a
 * ResponseResult of ShareResult. The task has no setter and no request field, so it needs nothing
 * before execution and each run makes the same call. Failures are printed and yield null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ShareTask extends BaseApiTask<ShareResult> {

    private Activity activity;

    public ShareTask(Activity activity, TaskListener<ResponseResult<ShareResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ShareResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ShareResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ShareResult> result = null;
        try {
            // TypeToken keeps ShareResult as the payload type for the parser.
            Type type = new TypeToken<ResponseResult<ShareResult>>() {
            }.getType();
            // Null is passed as the body, because the task holds no request object. How a null
            // body is sent is left to ApiClient.
            result = ApiClient.post(activity, "/user/share", null, type);
        } catch (Exception e) {
            // Any exception leaves result null, which is returned in place of a response.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ShareResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
