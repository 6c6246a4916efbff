/*
 * Posts a car-wash bill save-or-update request and, after the result is delivered, uploads an
 * address log that ties that request path to the device's location. doInBackground records the
 * endpoint in the path field before posting, and onPostExecute later reads that field inside the
 * location callback, so the two methods share it. The log is requested whatever the response is,
 * including a null result from a failed call.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import app.util3.CachedLocationProvider;
import app.util3.LogReporter;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarWashSaveOrUpdateRequest;
import com.jalvonex.supercarstore.model.UpdateLocationInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CarWashSaveOrUpdateTask extends BaseApiTask<BillDetailResult> {

    private CarWashSaveOrUpdateRequest request;
    private Activity activity;
    /**
     * Written by doInBackground and read in the location callback; it is null until doInBackground
     * has run.
     */
    private String path;

    public CarWashSaveOrUpdateTask(Activity activity, TaskListener<ResponseResult<BillDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CarWashSaveOrUpdateRequest request1) {
        request = request1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BillDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BillDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        // Assigned before the try block, so the log in onPostExecute still has the path even when
        // the post throws.
        path = "/bill/saveOrUpdateV7_3_3";
        ResponseResult<BillDetailResult> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<BillDetailResult>>() {}.getType();
            responseResult = ApiClient.post(activity, path, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<BillDetailResult> result) {
        // The base handling of the result runs first, and the location lookup starts only after it
        // returns.
        super.onPostExecute(result);
        // Once the location is known, report the request path together with it
        CachedLocationProvider.getLocation(activity.getApplication(), new CachedLocationProvider.LocationCallback() {
            @Override
            public void onLocated(UpdateLocationInfo updateLocationBean) {
                LogReporter.getInstance(activity).uploadAddressLog(path, "\u6d17\u8f66\u5f00\u5355", updateLocationBean);
            }
        });
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
