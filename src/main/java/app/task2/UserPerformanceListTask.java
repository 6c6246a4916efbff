/*
 * Loads performance figures for a user from the server. A PersonalPerformanceRequest is set before
 * running, and doInBackground posts it to the per-user performance endpoint through ApiClient. The
 * reply is parsed into a ResponseResult of PersonalPaymentResult, which onPostExecute forwards to
 * the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PersonalPaymentResult;
import com.jalvonex.supercarstore.model.PersonalPerformanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 查询用户业绩
 */
public class UserPerformanceListTask extends BaseApiTask<PersonalPaymentResult> {
    private Activity activity;
    /**
     * Read once in doInBackground, so it must be set through setRequest before the task starts.
     */
    private PersonalPerformanceRequest request;

    public UserPerformanceListTask(Activity activity, TaskListener<ResponseResult<PersonalPaymentResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(PersonalPerformanceRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PersonalPaymentResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PersonalPaymentResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<PersonalPaymentResult> result = null;
        try {
            // Keeps ResponseResult<PersonalPaymentResult> intact for Gson so the data field is
            // parsed into that model.
            Type type = new TypeToken<ResponseResult<PersonalPaymentResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/performance/listByUser", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<PersonalPaymentResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
