/*
 * Posts a MaintenanceRequest to "/maintenance/queryMaintenanceInstructions" and returns the reply
 * typed as ResponseResult<MaintenanceInstructionsDetail>. The caller creates the task with an
 * Activity and listener, supplies the request, and then runs it. doInBackground is the only
 * override that does work. The others forward to BaseApiTask unchanged.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MaintenanceInstructionsDetail;
import com.jalvonex.supercarstore.model.MaintenanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * 查询保养说明
 *
 */
public class QueryMaintenanceInstructionsTask extends BaseApiTask<MaintenanceInstructionsDetail> {
    /**
     * Same instance as the constructor's argument. It is kept here so that doInBackground can pass
     * it to ApiClient.post.
     */
    private Activity activity;
    private MaintenanceRequest request;

    public QueryMaintenanceInstructionsTask(Activity context, TaskListener<ResponseResult<MaintenanceInstructionsDetail>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Must be called before the task runs, as the field is read during the background step. If it
     * is left unset, null is posted.
     */
    public void setRequest(MaintenanceRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MaintenanceInstructionsDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MaintenanceInstructionsDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            // The TypeToken describes the full generic reply type, which erasure would hide from a
            // plain class literal.
            Type type = new TypeToken<ResponseResult<MaintenanceInstructionsDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/maintenance/queryMaintenanceInstructions", request, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<MaintenanceInstructionsDetail> response) {
        super.onPostExecute(response);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
