/*
 * Deletes a client on the server and returns a result with no payload. The caller constructs the
 * task with an activity and listener, calls setRequest with a DeleteClientRequest, then runs it.
 * doInBackground posts the request to the client delete endpoint through ApiClient, and
 * onPostExecute hands the parsed ResponseResult to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteClientRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 删除客户
 */
public class DeleteClientTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Must be assigned through setRequest before the task runs, because doInBackground reads it
     * only then.
     */
    private DeleteClientRequest request;

    public DeleteClientTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(DeleteClientRequest request) {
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
        // Starts as null so that an exception thrown below leads to a null return.
        ResponseResult<Void> result = null;
        try {
            // The TypeToken subclass preserves ResponseResult<Void> for Gson despite type erasure.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/client/deleteV6_5_0", request, type);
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
