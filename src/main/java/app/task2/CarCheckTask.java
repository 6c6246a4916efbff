/*
 * Fetches the car inspection list by posting a CarCheckListRequest to /car/listDetection and
 * returning ResponseResult<CarCheckResult>. Callers set the request first and then run the task.
 * The string params are forwarded only to BaseApiTask and never read here. The Activity kept in a
 * field is the context for ApiClient, and the constructor's listener is passed to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckListRequest;
import com.jalvonex.supercarstore.model.CarCheckResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 车检列表
 */
public class CarCheckTask extends BaseApiTask<CarCheckResult> {
    private Activity activity;
    /**
     * Null until setRequest is called, and read only inside doInBackground.
     */
    private CarCheckListRequest request;
    public CarCheckTask(final Activity activity, TaskListener<ResponseResult<CarCheckResult>> listener) {
        super(activity,listener);
        this.activity = activity;
    }
    public void setRequest(CarCheckListRequest request)
    {
        this.request=request;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarCheckResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarCheckResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CarCheckResult> responseResult=null;
        try {
            // TypeToken captures ResponseResult<CarCheckResult> with its argument intact, which a
            // plain class literal cannot express.
            Type type = new TypeToken<ResponseResult<CarCheckResult>>(){}.getType();
            responseResult=ApiClient.post(activity, "/car/listDetection",request,type);
        } catch (Exception ex) {
            // Only the stack trace is printed. The method then returns null, which onPostExecute
            // passes to BaseApiTask unchanged.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarCheckResult> responseResult) {
        super.onPostExecute(responseResult);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
