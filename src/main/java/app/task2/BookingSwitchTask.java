/*
 * Queries the booking switch settings and returns them as a ResponseResult wrapping an ArrayList
 * of BookingSwitchSetting. The BookingRequest set via setRequest is the only input and is posted
 * unchanged. The url varargs given to doInBackground are passed to the base class but are not used
 * to build the path. onPreExecute, setListener, onPostExecute and onProgressUpdate simply defer to
 * the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.BookingSwitchSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 查询预约开关设置
 */
public class BookingSwitchTask extends BaseApiTask<ArrayList<BookingSwitchSetting>> {
    private Activity activity;
    /**
     * Query parameters for the settings lookup; left null if setRequest is skipped.
     */
    private BookingRequest request;
    public BookingSwitchTask(Activity context, TaskListener<ResponseResult<ArrayList<BookingSwitchSetting>>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(BookingRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<BookingSwitchSetting>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<BookingSwitchSetting>> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<ArrayList<BookingSwitchSetting>> result = null;
        try {
            // The full generic type is captured here, so the list element type reaches
            // ApiClient.post along with the outer wrapper.
            Type type = new TypeToken<ResponseResult<ArrayList<BookingSwitchSetting>>>() {
            }.getType();
            result = ApiClient.post(activity, "/booking/querySwitchSetting", request, type);
        } catch (Exception e) {
            // Exceptions are printed and swallowed, leaving null as the result.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<ArrayList<BookingSwitchSetting>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
