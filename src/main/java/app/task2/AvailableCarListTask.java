/*
 * Fetches the list of available cars from the member endpoint and returns it as a ResponseResult
 * holding an ArrayList of CarInfo. The caller supplies an EditMemberInfoRequest through setRequest
 * before running the task. doInBackground posts it and ignores its url arguments.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.EditMemberInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 列出可用车辆
 */
public class AvailableCarListTask extends BaseApiTask<ArrayList<CarInfo>> {
    private Activity activity;
    /**
     * Posted unchanged as the body of the available-car query; it stays null until setRequest
     * runs.
     */
    private EditMemberInfoRequest request;

    public AvailableCarListTask(Activity context, TaskListener<ResponseResult<ArrayList<CarInfo>>> listener) {
        super(context, listener);
        this.activity = context;
    }

    public void setRequest(EditMemberInfoRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<CarInfo>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<CarInfo>> doInBackground(String... url) {
        // Does not call super.doInBackground, so any work the base class does in that step is
        // skipped for this task.
        ResponseResult<ArrayList<CarInfo>> result = null;
        try {
            Type type = new TypeToken<ResponseResult<ArrayList<CarInfo>>>() {
            }.getType();
            result = ApiClient.post(activity,"/member/listAvailableCar", request, type);
        } catch (Exception e) {
            // Errors are logged and swallowed, and result stays null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<ArrayList<CarInfo>> result) {
        super.onPostExecute(result);
    }
}
