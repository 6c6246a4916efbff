/*
 * Loads a list of JobParent items by posting a DepartmentOrJobRequest to /job/listV6_4_0. The
 * request comes from setRequest, the reply is parsed as ResponseResult<List<JobParent>>, and the
 * base class delivers it to the listener. Exceptions are printed and turn into a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DepartmentOrJobRequest;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class JobListTask extends BaseApiTask<List<JobParent>> {

    private DepartmentOrJobRequest request;
    private Activity activity;

    public JobListTask(Activity activity, TaskListener<ResponseResult<List<JobParent>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Call this before the task runs, because doInBackground reads the field when it posts.
     */
    public void setRequest(DepartmentOrJobRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<JobParent>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<JobParent>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<JobParent>> result = null;
        try {
            // Captures the full ResponseResult<List<JobParent>> type, which erasure would
            // otherwise reduce to a raw class.
            Type type = new TypeToken<ResponseResult<List<JobParent>>>() {}.getType();
            result = ApiClient.post(activity, "/job/listV6_4_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<JobParent>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
