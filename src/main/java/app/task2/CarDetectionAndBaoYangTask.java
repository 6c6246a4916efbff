/*
 * Queries vehicle detection and reminding information. The QueryCarDetectionAndBaoYangRequest
 * stored by setRequest is posted to "/bill/queryCarDetectionAndRemindingInfos" with the caller's
 * Activity. The reply is parsed as ResponseResult<CarDetectionAndBaoYangResult>. Apart from
 * doInBackground, each override only calls through to BaseApiTask, which keeps the listener.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarDetectionAndBaoYangResult;
import com.jalvonex.supercarstore.model.QueryCarDetectionAndBaoYangRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 查询车辆检测和保养提醒信息
 */
public class CarDetectionAndBaoYangTask extends BaseApiTask<CarDetectionAndBaoYangResult> {
    private Activity activity;
    /**
     * This is the body for the post. It stays null unless setRequest is called before the task
     * runs.
     */
    private QueryCarDetectionAndBaoYangRequest request;

    public CarDetectionAndBaoYangTask(Activity activity, TaskListener<ResponseResult<CarDetectionAndBaoYangResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }

    /**
     * Only stores the reference. Changes made to the same request object before doInBackground
     * reads it are included in what is posted.
     */
    public void setRequest(QueryCarDetectionAndBaoYangRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public void setListener(TaskListener<ResponseResult<CarDetectionAndBaoYangResult>> taskListener) {
        super.setListener(taskListener);
    }

    @Override
    protected ResponseResult<CarDetectionAndBaoYangResult> doInBackground(String... strings) {
        // The incoming strings are passed to the base class only. This task takes its input from
        // the request field.
        super.doInBackground(strings);
        ResponseResult<CarDetectionAndBaoYangResult> responseResult = null;
        try {
            // Gson needs the full generic type captured by this TypeToken to build the nested
            // result class.
            Type tType = new TypeToken<ResponseResult<CarDetectionAndBaoYangResult>>() {
            }.getType();

            responseResult = ApiClient.post(activity, "/bill/queryCarDetectionAndRemindingInfos", request, tType);

        } catch (Exception e) {

            // When posting or parsing throws, the error is only logged and the method returns
            // null.
            e.printStackTrace();
        }

        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarDetectionAndBaoYangResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
