/*
 * Fetches car condition data on a background thread by posting a CarCheckListRequest and turning
 * the reply into a ResponseResult<CarConditionResult>. The listener goes to BaseApiTask at
 * construction. The request must be set with setCarCheckListRequest before the task runs, because
 * doInBackground reads the field only when it executes. Network or parsing failures are caught and
 * give a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckListRequest;
import com.jalvonex.supercarstore.model.CarConditionResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CarConditionTask extends BaseApiTask<CarConditionResult> {

    /**
     * Null until the setter runs. A null value here is passed to the post unchanged.
     */
    private CarCheckListRequest carCheckListRequest;

    private Activity activity;


    public CarConditionTask(Activity context, TaskListener<ResponseResult<CarConditionResult>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setCarCheckListRequest(CarCheckListRequest carCheckListRequest){
        this.carCheckListRequest = carCheckListRequest;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarConditionResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarConditionResult> doInBackground(String... params) {
        // The base implementation runs first and its return value is ignored; the result comes
        // only from the post below.
        super.doInBackground(params);
        ResponseResult<CarConditionResult> response = null;

        try {
            // The anonymous TypeToken subclass keeps the generic arguments at runtime, so Gson
            // builds a ResponseResult holding a CarConditionResult rather than a raw envelope.
            Type responseType = new TypeToken<ResponseResult<CarConditionResult>>() {
            }.getType();
            response = ApiClient.post(activity, "/car/queryCarConditionV3_2_0", carCheckListRequest, responseType);
        } catch (Exception e) {
            // On any failure the stack trace is printed and response stays null, which is what
            // onPostExecute then receives.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarConditionResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
