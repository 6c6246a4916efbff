/*
 * Fetches the list of booking service types as State entries by posting a BookingRequest, and
 * returns them inside a ResponseResult. The request lives in a field set through setRequest, and
 * doInBackground reads that field when it runs, so the request must be set first. The Activity
 * captured in the constructor is the context for ApiClient.post.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.net.ApiClient;

/**
 * @类名:BookingServiceTypesTask.java
 * @描述: 预约服务项目
 */
public class BookingServiceTypesTask extends BaseApiTask<ArrayList<State>>{
    /**
     * Context for ApiClient.post; the same Activity is also handed to the base constructor.
     */
    private Activity activity;
    private BookingRequest request;

    public BookingServiceTypesTask(Activity activity, TaskListener<ResponseResult<ArrayList<State>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BookingRequest request){
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<State>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<State>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ArrayList<State>> result = null;
        try {
            // Gson needs the full ResponseResult<ArrayList<State>> type, kept here by the
            // anonymous TypeToken, to build State elements instead of generic maps.
            Type listType = new TypeToken<ResponseResult<ArrayList<State>>>(){}.getType();
            result = ApiClient.post(activity, "/booking/listBookingServiceTypes", request, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<State>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
