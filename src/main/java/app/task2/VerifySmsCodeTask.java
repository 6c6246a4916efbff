/*
 * Verifies an SMS code by posting a ValidateCodeRequest, and expects no data back. setRequest
 * stores the request both in this instance and in a static field shared by all instances.
 * doInBackground uses the instance copy when it is set and falls back to the static one otherwise.
 * Failures are printed and yield null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ValidateCodeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class VerifySmsCodeTask extends BaseApiTask<Void> {

    private Activity activity;
    /**
     * Static, so the last setRequest call on any instance overwrites it for every instance.
     */
    public static ValidateCodeRequest request;
    /**
     * Holds the request for this instance only, so a later setRequest on another task does not
     * replace it.
     */
    private ValidateCodeRequest taskRequest;

    public VerifySmsCodeTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity=activity;
    }

    /**
     * Call before execute, because doInBackground posts the request given here.
     */
    public void setRequest(ValidateCodeRequest request) {
        VerifySmsCodeTask.request = request;
        this.taskRequest = request;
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
            // Example: task A calls setRequest(r1), then task B calls setRequest(r2). A still
            // posts r1 from its own field, while a task C that never had setRequest called posts
            // r2 through the static field. If neither field is set, null is posted.
            result = ApiClient.post(activity, "/smsCode/verify", taskRequest != null ? taskRequest : request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> ResponseResult) {
        super.onPostExecute(ResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
