/*
 * Saves edits to a car on the server and receives the updated car detail back. The caller sets an
 * EditCarRequest, then starts the task, and doInBackground posts it through ApiClient to the car
 * edit endpoint. Gson maps the reply into a ResponseResult of CarInfoDetailResult, and
 * onPostExecute passes that on to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.EditCarRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 编辑车辆
 */
public class EditCarTask extends BaseApiTask<CarInfoDetailResult> {
    private Activity activity;
    /**
     * Supplied by setRequest before execution; doInBackground reads it once when posting.
     */
    private EditCarRequest request;

    public EditCarTask(Activity activity, TaskListener<ResponseResult<CarInfoDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(EditCarRequest request) {
        this.request = request;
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
        ResponseResult<CarInfoDetailResult> result = null;
        try {
            // Capturing ResponseResult<CarInfoDetailResult> here lets Gson fill the data field
            // with a CarInfoDetailResult instead of losing the type argument to erasure.
            Type type = new TypeToken<ResponseResult<CarInfoDetailResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/car/editV9_1_0", request, type);
        } catch (Exception e) {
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
