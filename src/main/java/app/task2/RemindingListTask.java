/*
 * Posts the RemindingListRequest given to setRequest to /reminding/listMoreV5_4_0 and parses the
 * reply as ResponseResult<List<CarInfo>>. The request must be set before the task runs, because
 * doInBackground reads the field at post time. doInBackground first calls the superclass method.
 * Any exception is printed and the result becomes null. The other lifecycle overrides only forward
 * to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.RemindingListRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class RemindingListTask extends BaseApiTask<List<CarInfo>> {
    private RemindingListRequest request;
    private Activity activity;

    public RemindingListTask(Activity activity, TaskListener<ResponseResult<List<CarInfo>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Stores the body for the next run. Without it the post sends null.
     */
    public void setRequest(RemindingListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<CarInfo>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<CarInfo>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<CarInfo>> result = null;
        try {
            // TypeToken keeps List<CarInfo> so each element of the reply is parsed as a CarInfo.
            Type responseType = new TypeToken<ResponseResult<List<CarInfo>>>() {
            }.getType();
            result = ApiClient.post(activity, "/reminding/listMoreV5_4_0", request, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<CarInfo>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
