/*
 * Loads the list of client levels. It posts to the client level list endpoint with no request
 * object and returns the levels as an ArrayList of State inside ResponseResult. String params are
 * only passed on to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.net.ApiClient;

public class ClientLevelListTask extends BaseApiTask<ArrayList<State>> {
    private Activity activity;

    public ClientLevelListTask(Activity activity, TaskListener<ResponseResult<ArrayList<State>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<State>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<State>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ArrayList<State>> response = null;
        try {
            // Captures ArrayList<State> as the concrete list type inside ResponseResult for
            // decoding.
            Type type = new TypeToken<ResponseResult<ArrayList<State>>>() {
            }.getType();
            // The body argument is null because this call takes no filter, so every run makes the
            // same request.
            response = ApiClient.post(activity, "/client/listClientLevel", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if any exception was thrown during the post; the exception is only printed.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<State>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
