/*
 * Returns inventory to the store room by posting a ReturnStoreRoomRequest to the inventory-out
 * endpoint and returns the parsed ResponseResult, whose payload type is Void. The request must be
 * set before the task runs, because doInBackground reads the field and not its params.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ReturnStoreRoomRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ReturnStoreRoomTask extends BaseApiTask<Void> {
    /**
     * Posted exactly as set; it is null if setRequest was never called.
     */
    private ReturnStoreRoomRequest returnStoreRoomRequest;
    private Activity activity;

    public ReturnStoreRoomTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ReturnStoreRoomRequest returnStoreRoomRequest) {
        this.returnStoreRoomRequest = returnStoreRoomRequest;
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
        ResponseResult<Void> responseResult = null;
        try {
            // The TypeToken still spells out ResponseResult<Void>, so the wrapper is parsed with
            // its type argument even though the payload type is Void.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/inventoryOut/returnStoreRoomInventory", returnStoreRoomRequest, type);
        } catch (Exception e) {
            // Failures are printed and swallowed, leaving null as the return value.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
