/*
 * Fetches a list of booking bills from the booking list endpoint in the background. The caller
 * supplies the filter through setBookingListRequest before running the task, and the params passed
 * at run time are not read. The reply is typed as a CommonRowsResult of BookingBill wrapped in a
 * ResponseResult.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.BookingBillListRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 预约列表
 */
public class BookingListTask extends BaseApiTask<CommonRowsResult<BookingBill>> {
    private Activity activity;
    /**
     * Null until setBookingListRequest is called; whatever it holds when doInBackground runs is
     * posted as is.
     */
    private BookingBillListRequest bookingListRequest;

    public BookingListTask(Activity activity, TaskListener<ResponseResult<CommonRowsResult<BookingBill>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setBookingListRequest(BookingBillListRequest bookingListRequest) {
        this.bookingListRequest = bookingListRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<BookingBill>>> listener) {
        super.setListener(listener);
    }


    @Override
    protected ResponseResult<CommonRowsResult<BookingBill>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<BookingBill>> ret = null;
        try {
            // The anonymous TypeToken subclass keeps the nested generic type at runtime, which
            // erasure would otherwise drop, so ApiClient can read the reply into
            // CommonRowsResult<BookingBill>.
            Type resultType = new TypeToken<ResponseResult<CommonRowsResult<BookingBill>>>() {
            }.getType();
            ret = ApiClient.post(activity, "/booking/list", bookingListRequest, resultType);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<BookingBill>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

}
