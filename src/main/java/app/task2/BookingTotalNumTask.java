/*
 * Asks for booking-list totals by posting a caller-built BookingListTotalNumRequest to
 * /booking/listTotalNum. The request must be set with setRequest before the task runs, because
 * doInBackground reads the field and not its string params. The reply is parsed into
 * ResponseResult<BookingListTotalNumResult> and passed to onPostExecute. The other lifecycle
 * overrides only defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingListTotalNumRequest;
import com.jalvonex.supercarstore.model.BookingListTotalNumResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 预约单总数
 */
public class BookingTotalNumTask extends BaseApiTask<BookingListTotalNumResult> {
    private Activity activity;
    /**
     * Stays null until setRequest is called; if the task runs first, null is what ApiClient.post
     * receives.
     */
    private BookingListTotalNumRequest request;

    public BookingTotalNumTask(final Activity activity, TaskListener<ResponseResult<BookingListTotalNumResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BookingListTotalNumRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BookingListTotalNumResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BookingListTotalNumResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<BookingListTotalNumResult> responseResult = null;
        try {
            // The anonymous TypeToken subclass keeps the generic arguments that erasure would
            // drop, so the full nested type, BookingListTotalNumResult inside ResponseResult,
            // reaches ApiClient.post.
            Type type = new TypeToken<ResponseResult<BookingListTotalNumResult>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/booking/listTotalNum", request, type);
        } catch (Exception ex) {
            // On failure the stack trace is printed and the method returns null.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<BookingListTotalNumResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
