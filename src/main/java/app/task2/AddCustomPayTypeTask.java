/*
 * Sends an AddCustomPayTypeRequest to the custom pay type add endpoint and hands back a reply that
 * carries no payload. The caller builds the task with an activity and a listener, calls
 * setRequest, and then runs the task. The request and the activity are read only when
 * doInBackground runs.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddCustomPayTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AddCustomPayTypeTask extends BaseApiTask<Void> {
    /**
     * This is kept apart from the value passed to super so that the background step can give it to
     * ApiClient.
     */
    private Activity activity;
    private AddCustomPayTypeRequest request;

    public AddCustomPayTypeTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Call this before the task runs, or the post is sent with a null body.
     */
    public void setRequest(AddCustomPayTypeRequest request) {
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
            // The anonymous TypeToken subclass keeps the full generic type, which a plain class
            // literal loses to erasure.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/customPayType/add", request, type);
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
