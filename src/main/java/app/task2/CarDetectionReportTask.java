/*
 * Sends a car detection report by posting a CarCheckRequest on a background thread. The reply is
 * typed ResponseResult<Void>, so callers get only the envelope and no data object. Set the request
 * with setCarCheckRequest before execution; the listener is supplied through the constructor.
 * Exceptions during the post are printed and become a null result passed to the base
 * onPostExecute.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarCheckRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CarDetectionReportTask extends BaseApiTask<Void> {

    /**
     * Written by the setter and read in doInBackground. If the setter is skipped, a null body is
     * posted.
     */
    private CarCheckRequest carCheckRequest;

    private Activity activity;


    public CarDetectionReportTask(Activity context, TaskListener<ResponseResult<Void>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setCarCheckRequest(CarCheckRequest carCheckRequest){
        this.carCheckRequest = carCheckRequest;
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
        ResponseResult<Void> response = null;

        try {
            // The TypeToken records ResponseResult<Void> as the full generic type for
            // deserialization.
            Type responseType = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            response = ApiClient.post(activity, "/car/sendCarDetectionReport", carCheckRequest, responseType);
        } catch (Exception e) {
            // A failure leaves response null rather than propagating.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
