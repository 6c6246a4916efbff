/*
 * Fetches the details of one car, whose id is the first string passed to the task. The id is
 * wrapped in a QueryCarDetailRequest and posted, and the reply is parsed into a ResponseResult
 * holding a CarInfoDetailResult. A failure inside the request yields null instead of an exception.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.QueryCarDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class CarDetailTask extends BaseApiTask<CarInfoDetailResult> {

    private Activity activity;

    public CarDetailTask(Activity activity, TaskListener<ResponseResult<CarInfoDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarInfoDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarInfoDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        QueryCarDetailRequest request = new QueryCarDetailRequest();
        // At least one parameter is required. With none, params[0] throws before the try block is
        // reached, so that error is not turned into a null result. Any extra parameters are
        // ignored.
        request.carId = params[0];
        ResponseResult<CarInfoDetailResult> result = null;
        try {
            // TypeToken captures ResponseResult of CarInfoDetailResult as a full generic type, so
            // the JSON parser knows the payload class.
            Type type = new TypeToken<ResponseResult<CarInfoDetailResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/car/queryDetailV4_0_0", request, type);

        } catch (Exception e) {
            // Network and parse errors are printed and swallowed, so the method returns null for
            // them.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarInfoDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
