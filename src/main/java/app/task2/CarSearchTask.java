/*
 * Searches vehicles by keyword. The caller supplies a QueryByKeyRequest through setRequest, and
 * the background step posts it to the car list-by-key endpoint. The reply comes back as a
 * ResponseResult of CarListItem. The field is read only when doInBackground runs, so setRequest
 * has to come before the task starts.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @see 根据关键字查询车辆
 */
public class CarSearchTask extends
        BaseApiTask<CarListItem> {
    /**
     * Holds the search filter set by setRequest and posted unchanged. If it is never set, null is
     * passed as the body.
     */
    private QueryByKeyRequest request;
    private Activity activity;

    public CarSearchTask(Activity activity, TaskListener<ResponseResult<CarListItem>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryByKeyRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CarListItem>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CarListItem> doInBackground(String... params) {
        super.doInBackground(params);
        // Null is returned if the post or the decoding throws; the exception is printed and not
        // rethrown.
        ResponseResult<CarListItem> response = null;
        try {
            // Gson needs the generic result type at runtime. This anonymous TypeToken subclass
            // carries ResponseResult<CarListItem> to ApiClient.post.
            Type type = new TypeToken<ResponseResult<CarListItem>>() {
            }.getType();
            response = ApiClient.post(activity, "/car/listByKey", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<CarListItem> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        super.onProgressUpdate(params);
    }
}
