/*
 * Fetches the detail of one store room: setRequest stores a StoreRoomDetailRequest, and
 * doInBackground posts it to the store-room detail path through ApiClient and returns
 * ResponseResult<StoreRoomDetail>, or null if the post throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.StoreRoomDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class StoreRoomDetailTask extends BaseApiTask<StoreRoomDetail> {
    public StoreRoomDetailTask(Activity activity,
                               TaskListener<ResponseResult<StoreRoomDetail>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<StoreRoomDetail>> listener) {
        super.setListener(listener);
    }

    /**
     * Null until the constructor body runs, then the constructor's Activity; it is the first
     * argument of ApiClient.post.
     */
    private Activity activity = null;
    private StoreRoomDetailRequest request;

    /**
     * Must be called before execution; the request is posted as stored and is not checked for
     * null.
     */
    public void setRequest(StoreRoomDetailRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<StoreRoomDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<StoreRoomDetail> result = null;

        try {
            Type type = new TypeToken<ResponseResult<StoreRoomDetail>>() {
            }.getType();
            result = ApiClient.post(activity,"/storeRoom/queryDetailV7_4_1", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<StoreRoomDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
