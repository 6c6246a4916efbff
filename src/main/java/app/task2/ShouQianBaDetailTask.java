/*
 * Queries the details of a ShouQianBa bill. The ShouQianBaDetailRequest stored by setRequest is
 * posted to "/shouQianBa/queryShouQianBaBillDetail" with the caller's Activity. The reply is
 * parsed as ResponseResult<ShouQianBaDetailResult>. Every override other than doInBackground only
 * delegates to BaseApiTask, which keeps the listener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ShouQianBaDetailRequest;
import com.jalvonex.supercarstore.model.ShouQianBaDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 查询收钱吧单的详情
 */
public class ShouQianBaDetailTask extends BaseApiTask<ShouQianBaDetailResult> {
    private Activity activity;
    /**
     * This identifies which bill to query. It stays null unless setRequest is called before the
     * task runs.
     */
    private ShouQianBaDetailRequest request;

    public ShouQianBaDetailTask(Activity activity, TaskListener<ResponseResult<ShouQianBaDetailResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }

    /**
     * Call this before the task runs. The stored reference is read only in doInBackground.
     */
    public void setRequest(ShouQianBaDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public void setListener(TaskListener<ResponseResult<ShouQianBaDetailResult>> taskListener) {
        super.setListener(taskListener);
    }

    @Override
    protected ResponseResult<ShouQianBaDetailResult> doInBackground(String... strings) {
        // These strings reach only the base class, and the request field supplies the body.
        super.doInBackground(strings);
        ResponseResult<ShouQianBaDetailResult> responseResult = null;
        try {
            // The TypeToken preserves the ShouQianBaDetailResult type argument so that Gson can
            // fill the wrapper.
            Type tType = new TypeToken<ResponseResult<ShouQianBaDetailResult>>() {
            }.getType();

            responseResult = ApiClient.post(activity, "/shouQianBa/queryShouQianBaBillDetail", request, tType);

        } catch (Exception e) {

            // On any exception the trace is printed and the method returns null.
            e.printStackTrace();
        }

        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<ShouQianBaDetailResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
