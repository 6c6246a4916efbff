/*
 * Loads the detail of a single identification record from /camera/identificationRecordDetail. The
 * CarDiscernRecordDetailRequest set beforehand selects the record and is posted on the background
 * step. The decoded CarDiscernRecordDetailResult is passed back to the base class in
 * onPostExecute; after any exception it is null instead.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarDiscernRecordDetailRequest;
import com.jalvonex.supercarstore.model.CarDiscernRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 车牌AI识别流水详情
 */
public class CarDiscernRecordDetailTask extends BaseApiTask<CarDiscernRecordDetailResult> {

    /**
     * Holds whatever the caller last passed to setRequest. A null value is sent as is.
     */
    private CarDiscernRecordDetailRequest request;
    private Activity activity;

    public CarDiscernRecordDetailTask(Activity activity, TaskListener<ResponseResult<CarDiscernRecordDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CarDiscernRecordDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarDiscernRecordDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarDiscernRecordDetailResult> doInBackground(String... params) {
        // Calling the base hook first means any work it does there finishes before the request
        // leaves.
        super.doInBackground(params);
        ResponseResult<CarDiscernRecordDetailResult> responseResult = null;
        try {
            // The token keeps the nested result type, so the detail fields are decoded into
            // CarDiscernRecordDetailResult.
            Type type = new TypeToken<ResponseResult<CarDiscernRecordDetailResult>>() {
            }.getType();
            String url = "/camera/identificationRecordDetail";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            // The exception is swallowed after printing, so callers see only a null result, not
            // the cause.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarDiscernRecordDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
