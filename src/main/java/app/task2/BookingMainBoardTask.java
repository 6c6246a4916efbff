/*
 * Loads the booking main board. The request stored by setRequest is posted to "/booking/mainBoard"
 * through ApiClient with the caller's Activity. The reply is parsed into
 * ResponseResult<BookingMainBoardResult>. The listener is handed to BaseApiTask, and each
 * lifecycle override here only calls the matching super method.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BookingMainBoardRequest;
import com.jalvonex.supercarstore.model.BookingMainBoardResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 预约主看板
 */
public class BookingMainBoardTask extends BaseApiTask<BookingMainBoardResult> {
    private Activity activity;
    /**
     * This is the request body. It is null until setRequest runs, and doInBackground posts
     * whatever it holds at that moment.
     */
    private BookingMainBoardRequest request;

    public BookingMainBoardTask(Activity activity, TaskListener<ResponseResult<BookingMainBoardResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }

    /**
     * Call this before the task runs, because the request is read only inside doInBackground.
     */
    public void setRequest(BookingMainBoardRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public void setListener(TaskListener<ResponseResult<BookingMainBoardResult>> taskListener) {
        super.setListener(taskListener);
    }

    @Override
    protected ResponseResult<BookingMainBoardResult> doInBackground(String... strings) {
        // The string arguments go to the base class and are not read anywhere else here.
        super.doInBackground(strings);
        ResponseResult<BookingMainBoardResult> responseResult = null;
        try {
            // TypeToken records ResponseResult together with its type argument so that Gson can
            // deserialize the nested BookingMainBoardResult.
            Type tType = new TypeToken<ResponseResult<BookingMainBoardResult>>() {
            }.getType();

            responseResult = ApiClient.post(activity, "/booking/mainBoard", request, tType);

        } catch (Exception e) {

            // Exceptions are only printed, so responseResult stays null and null is returned.
            e.printStackTrace();
        }

        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<BookingMainBoardResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
