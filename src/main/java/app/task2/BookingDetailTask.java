/*
 * Loads the detail of one booking record. The BookingRequest stored by setRequest is posted in
 * doInBackground, and the reply is parsed into ResponseResult<BookingDetail>. setRequest must run
 * before the task executes, because the field is read only when doInBackground runs. Any Exception
 * from the post is printed and yields null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * @Description (预约记录详情)
 */
public class BookingDetailTask extends BaseApiTask<BookingDetail> {
    /**
     * The query body, held by reference. It is null until setRequest is called, and a null body is
     * then passed on as is.
     */
    private BookingRequest request;
    private Activity activity;

    public BookingDetailTask(Activity activity, TaskListener<ResponseResult<BookingDetail>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setRequest(BookingRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BookingDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BookingDetail> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<BookingDetail> result = null;
        try {
            // Subclassing TypeToken preserves ResponseResult<BookingDetail> past erasure, so Gson
            // knows to create a BookingDetail for the payload.
            Type type = new TypeToken<ResponseResult<BookingDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/booking/queryDetail", request, type);
        } catch (Exception e) {
            // The error is not rethrown; the method returns the still-null result instead.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BookingDetail> bookingInfoResponseResult) {
        super.onPostExecute(bookingInfoResponseResult);

    }

    @Override
    protected void onProgressUpdate(String... types) {
        super.onProgressUpdate(types);
    }
}
