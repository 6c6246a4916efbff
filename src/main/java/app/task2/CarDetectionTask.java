/*
 * Requests car detection data for a CarCheckDetailRequest and returns it parsed as
 * ResponseResult<CarDetectionResult>. The request object arrives through setRequest and is read
 * only when doInBackground runs, so it must be set before the task starts. The codes passed at
 * execution go to the base class and are not used to build the body. The method returns straight
 * from inside the try, and returns null from the catch.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckDetailRequest;
import com.jalvonex.supercarstore.model.CarDetectionResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * @ClassName CarDetectionTask
 * @Description (车辆报检)
 */
public class CarDetectionTask extends BaseApiTask<CarDetectionResult> {
    /**
     * Stored reference that is posted as the body; if setRequest was never called, null is posted.
     */
    private CarCheckDetailRequest request;
    private Activity activity;

    public CarDetectionTask(Activity activity, TaskListener<ResponseResult<CarDetectionResult>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setRequest(CarCheckDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarDetectionResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarDetectionResult> doInBackground(String... codes) {
        super.doInBackground(codes);
        try {
            // The anonymous subclass captures the nested generic type, which Gson needs to create
            // a CarDetectionResult rather than an untyped map.
            Type type = new TypeToken<ResponseResult<CarDetectionResult>>() {
            }.getType();
            return ApiClient.post(activity, "/car/queryDetectionV5_4_0", request, type);
        } catch (Exception e) {
            // Printing the trace and returning null is the only failure signal the caller gets.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseResult<CarDetectionResult> listPurchaseApplyByPageResponseResult) {
        super.onPostExecute(listPurchaseApplyByPageResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... types) {
        super.onProgressUpdate(types);
    }
}
