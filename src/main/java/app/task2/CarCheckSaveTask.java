/*
 * Saves a car check record, choosing the add or the edit endpoint by whether the request already
 * carries a detection id, then logs where the save happened. setRequest must run first.
 * doInBackground picks the URL into a field, posts the request, and returns the parsed
 * CarCheckRecordDetail, or null if the call throws. onPostExecute passes the result to the base
 * class, then asks CachedLocationProvider for a location and, once it arrives, uploads an address
 * log tagged with that same URL.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckEditRequest;
import com.jalvonex.supercarstore.model.CarCheckRecordDetail;
import com.jalvonex.supercarstore.model.UpdateLocationInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;
import app.util3.CachedLocationProvider;
import app.util3.LogReporter;

import java.lang.reflect.Type;

public class CarCheckSaveTask extends BaseApiTask<CarCheckRecordDetail> {


    /**
     * Must be set through setRequest before the task runs, because doInBackground reads
     * detectionId from it straight away.
     */
    private CarCheckEditRequest request;


    private Activity activity;
    /**
     * Written in doInBackground and read again in the location callback, so the logged endpoint
     * matches the one just called.
     */
    private String url;

    public CarCheckSaveTask(Activity activity, TaskListener<ResponseResult<CarCheckRecordDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CarCheckEditRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarCheckRecordDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarCheckRecordDetail> doInBackground(String... params) {
        super.doInBackground(params);
        // TextUtils.isEmpty treats null and "" alike. A detectionId of "42" selects the edit
        // endpoint, while null or "" selects the add endpoint.
        if (!TextUtils.isEmpty(request.detectionId)) {
            //编辑
            url = "/car/editDetectionV4_1_0";
        } else {
            //新增
            url = "/car/addDetectionV4_1_0";
        }

        ResponseResult<CarCheckRecordDetail> carCheckRecordDetailResponseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<CarCheckRecordDetail>>() {
            }.getType();
            carCheckRecordDetailResponseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carCheckRecordDetailResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarCheckRecordDetail> carCheckRecordDetailResponseResult) {
        super.onPostExecute(carCheckRecordDetailResponseResult);
        // The location log is requested whether the post succeeded or returned null, because the
        // result is not checked here.
        CachedLocationProvider.getLocation(
                activity.getApplication(),
                new CachedLocationProvider.LocationCallback() {
                    @Override
                    public void onLocated(UpdateLocationInfo updateLocationInfo) {
                        // Runs only when the provider calls onLocated, and reuses the url chosen
                        // in doInBackground.
                        LogReporter.getInstance(activity).uploadAddressLog(url, "检车", updateLocationInfo);
                    }
                });
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
