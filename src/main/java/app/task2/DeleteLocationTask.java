/*
 * Deletes a storage location by posting a DeleteLocationRequest to /storeRoom/deleteLocation. The
 * response has no payload (Void), so only the wrapper tells the caller the outcome. The caller
 * sets the request and then runs the task. Any exception is printed and turns into a null result,
 * which onPostExecute passes on to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteLocationRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class DeleteLocationTask extends BaseApiTask<Void> {

    /**
     * Identifies the location to remove. If it is never set, null is posted.
     */
    private DeleteLocationRequest request;
    private Activity activity;

    public DeleteLocationTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(DeleteLocationRequest request) {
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
        ResponseResult<Void> responseResult = null;
        try {
            // The generic type is captured here because a Class object cannot express
            // ResponseResult<Void>.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            String url = "/storeRoom/deleteLocation";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            // Failures are not rethrown, so a null return is the only sign of them.
            e.printStackTrace();
        }
        return responseResult;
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
