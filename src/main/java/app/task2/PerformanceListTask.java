/*
 * Loads performance figures across users for a PerformanceRequest set via setRequest, and returns
 * ResponseResult<PerformanceResult>. doInBackground posts the stored request unchanged; its own
 * arguments are only passed on to the base class. If setRequest was never called, the body is
 * null. Exceptions from the call are caught and give a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PerformanceRequest;
import com.jalvonex.supercarstore.model.PerformanceResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class PerformanceListTask extends BaseApiTask<PerformanceResult> {
    /**
     * Set before execution and read once in doInBackground. The reference is posted as is, without
     * a copy.
     */
    private PerformanceRequest request;
    private Activity activity;

    public PerformanceListTask(Activity activity, TaskListener<ResponseResult<PerformanceResult>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setRequest(PerformanceRequest request){
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public void setListener(TaskListener<ResponseResult<PerformanceResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PerformanceResult> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<PerformanceResult> result = null;
        try {
            // The TypeToken subclass retains the full ResponseResult<PerformanceResult> type so
            // Gson can deserialize the payload.
            Type type = new TypeToken<ResponseResult<PerformanceResult>>() {
            }.getType();
            result = ApiClient.post(activity,"/performance/listAllUser",request,type);
        } catch (Exception e) {
            // The exception is printed, and the method then returns the null result.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<PerformanceResult> Result) {
        super.onPostExecute(Result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
