/*
 * Posts a TrendAnalysisRequest to "/incomeAndExpense/trendAnalysis" and returns a ResponseResult
 * wrapping a List of TrendAnalysisDetail. Callers construct the task, store the request with
 * setRequest, then start it. doInBackground calls the base implementation and ignores its return,
 * builds the response Type, and posts the stored request. The other overrides only defer to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.TrendAnalysisDetail;
import com.jalvonex.supercarstore.model.TrendAnalysisRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class TrendAnalysisTask extends BaseApiTask<List<TrendAnalysisDetail>> {
    private Activity activity;
    private TrendAnalysisRequest request;

    public TrendAnalysisTask(Activity activity, TaskListener<ResponseResult<List<TrendAnalysisDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(TrendAnalysisRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<TrendAnalysisDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<TrendAnalysisDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            // The anonymous TypeToken subclass keeps the List<TrendAnalysisDetail> element type at
            // runtime, which a plain List.class could not convey.
            Type type = new TypeToken<ResponseResult<List<TrendAnalysisDetail>>>() {
            }.getType();
            result = ApiClient.post(activity, "/incomeAndExpense/trendAnalysis", request, type);
        } catch (Exception e) {
            // On any Exception the stack trace is printed, and null is returned instead of a
            // ResponseResult.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<TrendAnalysisDetail>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
