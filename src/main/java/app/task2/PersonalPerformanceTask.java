/*
 * Fetches the performance details recorded against a bill. A PersonalPerformanceRequest set
 * through setRequest is posted to the performance list-by-bill endpoint during the background
 * step. The reply is returned as a ResponseResult of PersonalPerformanceDetailResult. The string
 * params reach the base doInBackground but are not otherwise used.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PersonalPerformanceDetailResult;
import com.jalvonex.supercarstore.model.PersonalPerformanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @see 根据单据查询业绩明细
 */
public class PersonalPerformanceTask extends BaseApiTask<PersonalPerformanceDetailResult> {
    /**
     * Identifies the bill whose performance entries are wanted. It is set by setRequest and posted
     * unchanged.
     */
    private PersonalPerformanceRequest request;
    private Activity activity;

    public PersonalPerformanceTask(Activity activity, TaskListener<ResponseResult<PersonalPerformanceDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Must be called before the task runs, because doInBackground reads the field only at that
     * point.
     */
    public void setRequest(PersonalPerformanceRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PersonalPerformanceDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PersonalPerformanceDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<PersonalPerformanceDetailResult> response = null;
        try {
            // The anonymous TypeToken subclass keeps the generic result type so the reply decodes
            // into PersonalPerformanceDetailResult.
            Type type = new TypeToken<ResponseResult<PersonalPerformanceDetailResult>>() {
            }.getType();
            response = ApiClient.post(activity, "/performance/listByBill", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the request or the decoding threw, since the exception is caught and only
        // printed.
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<PersonalPerformanceDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
