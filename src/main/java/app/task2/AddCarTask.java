/*
 * Creates a car on the server. The caller builds the task with an activity and a listener, calls
 * setRequest, and then runs it. The background step posts the AddCarRequest through ApiClient and
 * returns the decoded CarInfo wrapper. Any exception thrown during the call is printed and becomes
 * a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddCarRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 添加车辆
 */
public class AddCarTask extends BaseApiTask<CarInfo> {

    /**
     * Assigned only through setRequest. If that was never called, null is handed to ApiClient.post
     * as the body.
     */
    private AddCarRequest request;
    private Activity activity;

    public AddCarTask(Activity activity, TaskListener<ResponseResult<CarInfo>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(AddCarRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarInfo> doInBackground(String... params) {
        ResponseResult<CarInfo> responseResult = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type, so the reply decodes
            // as ResponseResult<CarInfo>. A plain class literal would lose this to erasure.
            Type type = new TypeToken<ResponseResult<CarInfo>>() {
            }.getType();
            String url = "/car/addV9_1_0";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarInfo> result) {
        super.onPostExecute(result);
    }
}
