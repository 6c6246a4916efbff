/*
 * Queries the booking settings by posting to the booking query endpoint in the background step.
 * The reply is returned decoded as a ResponseResult of BookingSetting. The task reads none of its
 * string params.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @see 查询预约设置
 */
public class BookingSettingTask extends BaseApiTask<BookingSetting> {
    private BookingSetting setting;
    private Activity activity;

    /**
     * Passes the Activity and listener to the base class and keeps the Activity as the context
     * argument for ApiClient.post.
     */
    public BookingSettingTask(Activity activity, TaskListener<ResponseResult<BookingSetting>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BookingSetting>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BookingSetting> doInBackground(String... params) {
        super.doInBackground(params);
        // Stays null when the post throws; the exception is only printed and the null is returned
        // as the task's result.
        ResponseResult<BookingSetting> response = null;
        try {
            // The anonymous TypeToken subclass captures the full generic type
            // ResponseResult<BookingSetting>, which a plain class literal cannot express because
            // of type erasure.
            Type type = new TypeToken<ResponseResult<BookingSetting>>() {
            }.getType();
            response = ApiClient.post(activity, "/booking/querySetting", setting, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<BookingSetting> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
