/*
 * Posts a ChangeMemberCardItemsRequest to "/member/changeMemberCardItems" and returns a
 * ResponseResult whose data type is Void, so no payload object is expected back. setRequest has to
 * run before the task starts, since doInBackground reads the request field only when it runs.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ChangeMemberCardItemsRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ChangeMemberCardItemsTask extends BaseApiTask<Void> {
    private ChangeMemberCardItemsRequest request;
    private Activity activity;

    public ChangeMemberCardItemsTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ChangeMemberCardItemsRequest request) {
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
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // If ApiClient.post throws, the stack trace is printed and null is returned instead of
            // a ResponseResult, so consumers must treat null as a failed call.
            result = ApiClient.post(activity, "/member/changeMemberCardItems", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }
}
