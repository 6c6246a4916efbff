/*
 * Fetches the workbench operation index by posting the stored request to
 * "/workBench/operationIndexV5_5_0" and parsing the reply into a WorkBenchOperationIndexResult. A
 * caller builds the task with an Activity and listener, calls setRequest, then runs it;
 * doInBackground calls the base step first and then makes the post.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.WorkBenchOperationIndexRequest;
import com.jalvonex.supercarstore.model.WorkBenchOperationIndexResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 工作台运营指数
 */
public class WorkBenchOperationIndexTask extends BaseApiTask<WorkBenchOperationIndexResult> {
    /**
     * Passed to ApiClient.post as the context for the call.
     */
    private Activity activity;
    /**
     * Null until setRequest is called; posted unchanged as the body.
     */
    private WorkBenchOperationIndexRequest request;

    public WorkBenchOperationIndexTask(Activity activity, TaskListener<ResponseResult<WorkBenchOperationIndexResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(WorkBenchOperationIndexRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<WorkBenchOperationIndexResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<WorkBenchOperationIndexResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<WorkBenchOperationIndexResult> result = null;
        try {
            // The anonymous TypeToken subclass records the full generic response type so the
            // payload can be parsed into the result class.
            Type type = new TypeToken<ResponseResult<WorkBenchOperationIndexResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/workBench/operationIndexV5_5_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<WorkBenchOperationIndexResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
