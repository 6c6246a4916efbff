/*
 * Loads the vehicle-type list from /car/listVehicleType and returns it as a ResponseResult holding
 * State items. It takes no request: there is no setter, the execute arguments are unused, and null
 * is posted as the body. A thrown exception is printed, and the base class then receives a null
 * result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class VehicleTypeListTask extends BaseApiTask<List<State>> {

    private Activity activity;

    public VehicleTypeListTask(Activity activity, TaskListener<ResponseResult<List<State>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<State>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<State>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<State>> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<List<State>>>() {}.getType();
            // A null body is passed because this task holds no request fields.
            responseResult = ApiClient.post(activity, "/car/listVehicleType", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<State>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
