/*
 * Lists the workstation types by posting to the server with no request body. The reply is parsed
 * as a ResponseResult holding an ArrayList of ListWorkStationTypesResult. No setRequest exists, so
 * the task needs only the Activity and listener from the constructor. doInBackground calls the
 * base implementation first, and any exception leaves the result null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListWorkStationTypesResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WorkStationTypesTask extends BaseApiTask<ArrayList<ListWorkStationTypesResult>> {
    /**
     * Kept so doInBackground can pass it to ApiClient.post.
     */
    private Activity activity;

    public WorkStationTypesTask(Activity activity, TaskListener<ResponseResult<ArrayList<ListWorkStationTypesResult>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<ListWorkStationTypesResult>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<ListWorkStationTypesResult>> doInBackground(String... params) {
        super.doInBackground(params);
        // Starts as null so the catch block does not need to assign it, and a failed post returns
        // that null.
        ResponseResult<ArrayList<ListWorkStationTypesResult>> responseResult = null;

        try {
            Type type = new TypeToken<ResponseResult<ArrayList<ListWorkStationTypesResult>>>() {
            }.getType();
            // The body argument is null, so nothing from the caller shapes this query.
            responseResult = ApiClient.post(activity, "/workStation/listWorkStationTypes", null, type);
        } catch (Exception e) {
            // Only printed; the initial null carries the failure to the listener.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<ListWorkStationTypesResult>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
