/*
 * Posts an edit-reminding request to the close endpoint and returns the server's ResponseResult
 * carrying a Reminding. Callers set the request with setRequest and then run the task.
 * onPostExecute hands the result to the base class, which was given the listener at construction.
 * Failures inside the post are printed and yield a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditRemindingRequest;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CloseRemindingTask extends BaseApiTask<Reminding> {

    private EditRemindingRequest request;
    private Activity activity;

    public CloseRemindingTask(Activity activity, TaskListener<ResponseResult<Reminding>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Only stores the request, which is read when doInBackground posts it, so set it before the
     * task runs or null is sent.
     */
    public void setRequest(EditRemindingRequest request1) {
        request = request1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Reminding>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Reminding> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Reminding> result = null;
        try {
            // The anonymous TypeToken subclass keeps the generic argument Reminding, which a plain
            // Class object would lose to erasure.
            Type type = new TypeToken<ResponseResult<Reminding>>() {}.getType();
            result = ApiClient.post(activity, "/reminding/closeV5_4_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Reminding> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
