/*
 * Posts a bill request to the "/bill/difference" endpoint and returns the reply typed as
 * ResponseResult<BillDifferenceResult>. The caller constructs the task with an Activity and a
 * listener, calls setRequest, and then runs it. doInBackground reads the stored request and
 * Activity only at that point. The other lifecycle overrides just delegate to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillDifferenceResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class BillDifferenceTask extends BaseApiTask<BillDifferenceResult> {
    /**
     * Kept here as well as in the base class so that doInBackground can pass it to ApiClient.post.
     */
    private Activity activity;
    private BillRequest request;

    public BillDifferenceTask(Activity context, TaskListener<ResponseResult<BillDifferenceResult>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Call this before the task runs, because doInBackground reads the field then. A request left
     * unset is passed to ApiClient.post as null.
     */
    public void setRequest(BillRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BillDifferenceResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BillDifferenceResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type, which erasure would
            // otherwise drop, so ApiClient.post is told the exact reply shape.
            Type type = new TypeToken<ResponseResult<BillDifferenceResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/bill/difference", request, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BillDifferenceResult> response) {
        super.onPostExecute(response);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
