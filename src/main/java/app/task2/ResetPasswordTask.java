/*
 * Posts a ModifyPwdRequest from doInBackground. setRequest writes both a per-instance field and a
 * static field shared by all instances. At post time the instance field is used, and the static
 * field is the fallback only when the instance field is null. The remaining overrides just
 * delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ModifyPwdRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * Posts its request to the password-restore endpoint; the response carries no data payload.
 */
public class ResetPasswordTask extends BaseApiTask<Void> {

    /**
     * Static, so every instance shares one request; a task posts its own copy from setRequest.
     */
    public static ModifyPwdRequest request;
    /**
     * Per-instance request. Only setRequest sets it, and doInBackground checks it first.
     */
    private ModifyPwdRequest taskRequest;
    private Activity activity;

    public ResetPasswordTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
        super(context, listener);
        activity = context;
    }

    /**
     * Writing the static field too means a later task that never calls setRequest posts this same
     * object. Example: task A calls setRequest(r1); task B skips setRequest and executes; B's
     * taskRequest is null, so it posts r1.
     */
    public void setRequest(ModifyPwdRequest request) {
        ResetPasswordTask.request = request;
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
        // Null on any exception, which is printed and swallowed.
        ResponseResult<Void> responseData = null;
        try {
            Type sType = new TypeToken<ResponseResult<Void>>() {}.getType();
            // If both taskRequest and the static request are null, null is the body.
            responseData = ApiClient.post(activity, "/user/restorePwdV4_2_0", taskRequest != null ? taskRequest : request, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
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
