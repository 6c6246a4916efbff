/*
 * Binds a car using the request from setRequest by posting it to the server's car binding
 * endpoint. The reply carries no typed payload (Void), so success or failure shows only in the
 * ResponseResult wrapper, or as null after an exception. The overrides of onPreExecute,
 * setListener, onPostExecute and onProgressUpdate add nothing to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarBindRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CarBindTask extends BaseApiTask<Void> {
    /**
     * Must be assigned through setRequest before the task runs. Otherwise the post is made with a
     * null body.
     */
    private CarBindRequest request;
    private Activity activity;

    public CarBindTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CarBindRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> responseResult;
        try {
            // The token records ResponseResult<Void> at runtime so Gson can parse the wrapper.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/car/bindingCloudCarModel", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception does not propagate; the caller sees null instead.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
