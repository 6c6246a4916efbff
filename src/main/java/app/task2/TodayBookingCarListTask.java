/*
 * Loads today's booked cars as an ArrayList<CarItem> from /booking/listTodayBookingCar. It takes
 * no input: there is no setter and no body, and execute arguments are only passed to the base
 * hook. An exception is printed and yields null, which onPostExecute forwards to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 今日预约车辆列表
 */
public class TodayBookingCarListTask extends BaseApiTask<ArrayList<CarItem>> {

    private Activity activity;

    public TodayBookingCarListTask(Activity activity, TaskListener<ResponseResult<ArrayList<CarItem>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<CarItem>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<CarItem>> doInBackground(String... params) {
        super.doInBackground(params);
        // Starts as null so that a caught exception leaves null as the returned value.
        ResponseResult<ArrayList<CarItem>> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<ArrayList<CarItem>>>() {
            }.getType();
            String url = "/booking/listTodayBookingCar";
            // null is passed as the body because the endpoint is called without parameters here.
            responseResult = ApiClient.post(activity, url, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<CarItem>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
