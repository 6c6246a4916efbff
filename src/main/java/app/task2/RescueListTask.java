/*
 * Gets the rescue list for the RescueListRequest given to setRequest, and returns it parsed as
 * ResponseResult<RescueListResult>. The request is read only when doInBackground runs, so any
 * filter or paging values must be in it before then. On an Exception the method prints it and
 * returns null; otherwise it returns whatever ApiClient.post produced.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RescueListRequest;
import com.jalvonex.supercarstore.model.RescueListResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * @Description (获取救援列表)
 */
public class RescueListTask extends BaseApiTask<RescueListResult> {
    /**
     * Body of the list query, stored by reference. It stays null until setRequest is called.
     */
    private RescueListRequest request;
    private Activity activity;

    public RescueListTask(Activity activity, TaskListener<ResponseResult<RescueListResult>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setRequest(RescueListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<RescueListResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<RescueListResult> doInBackground(String... strings) {
        super.doInBackground(strings);
        try {
            // The anonymous TypeToken subclass keeps the generic type so Gson can build a
            // RescueListResult inside the wrapper.
            Type type = new TypeToken<ResponseResult<RescueListResult>>() {
            }.getType();
            return ApiClient.post(activity, "/rescue/list", request, type);
        } catch (Exception e) {
            // The caller gets null with no further detail; the cause only appears in the printed
            // trace.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseResult<RescueListResult> listPurchaseApplyByPageResponseResult) {
        super.onPostExecute(listPurchaseApplyByPageResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... types) {
        super.onProgressUpdate(types);
    }
}
