/*
 * Posts a ListWorkStationsRequest to "/workStation/listWorkStationsForApp" and returns a
 * ResponseResult wrapping an ArrayList of ListWorkStationsResult. Callers must set the request
 * before starting the task. Unlike several of the other tasks here, doInBackground does not call
 * the base implementation first and goes straight to the post.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListWorkStationsRequest;
import com.jalvonex.supercarstore.model.ListWorkStationsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ListWorkStationsTask extends BaseApiTask<ArrayList<ListWorkStationsResult>> {
    private Activity activity;
    private ListWorkStationsRequest request;

    public ListWorkStationsTask(Activity activity, TaskListener<ResponseResult<ArrayList<ListWorkStationsResult>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ListWorkStationsRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<ListWorkStationsResult>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<ListWorkStationsResult>> doInBackground(String... params) {
        ResponseResult result = null;
        try {
            // The TypeToken names ArrayList rather than List, so the Type handed to ApiClient.post
            // matches the task's declared result type exactly.
            Type type = new TypeToken<ResponseResult<ArrayList<ListWorkStationsResult>>>() {
            }.getType();
            result = ApiClient.post(activity, "/workStation/listWorkStationsForApp", request, type);
        } catch (Exception e) {
            // A thrown exception ends here with only a printed stack trace, and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<ListWorkStationsResult>> result) {
        super.onPostExecute(result);
    }

}
