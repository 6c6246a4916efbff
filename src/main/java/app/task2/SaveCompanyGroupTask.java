/*
 * Posts a SaveOrUpdateCompanyGroupRequest to "/companyGroup/saveOrUpdate" and returns a
 * ResponseResult typed with Void, so no data object is expected back. There is only one endpoint
 * and no operation switch of the kind the booking task has. The request must be set before the
 * task starts, since doInBackground reads it only then.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SaveOrUpdateCompanyGroupRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class SaveCompanyGroupTask extends BaseApiTask<Void> {
    private Activity activity;
    private SaveOrUpdateCompanyGroupRequest request;

    public SaveCompanyGroupTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(SaveOrUpdateCompanyGroupRequest request) {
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
        // The base implementation runs first, and its result is ignored.
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            // The TypeToken carries the Void type argument through to ApiClient.post at runtime.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // Any Exception is caught below, its stack trace is printed, and null is returned in
            // place of a ResponseResult.
            result = ApiClient.post(activity, "/companyGroup/saveOrUpdate", request, type);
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
